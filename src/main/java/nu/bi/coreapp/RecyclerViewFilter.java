/*
 * Filters the adapter's item list with three kinds of text. Empty text or "#ALL" keeps every item.
 * "#SELECTED" keeps items whose id has a saved string set in the adapter's preferences. Any other
 * text is treated as a tag. publishResults then replaces the adapter's visible items, hides the
 * filter row and notifies the adapter.
 */
package nu.bi.coreapp;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import nu.bi.coreapp.layoutnodes.ItemNode;

public final class RecyclerViewFilter extends Filter {
    public final RecyclerViewAdapter adapter;

    public RecyclerViewFilter(RecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence filter) {
        FilterResults result = new FilterResults();
        List<ItemNode> list = new ArrayList<>();
        // The two keywords are matched case-insensitively. For a tag like "news", items tagged
        // "news" are kept along with items that have no tags.
        if (filter.length() >= 1 && !filter.toString().equalsIgnoreCase("#ALL")) {
            if (!filter.toString().equalsIgnoreCase("#SELECTED")) {
                List<ItemNode> items = adapter.items;
                for (ItemNode node : items) {
                    Set<String> itemTags = node.getItemTags();
                    // The tag match is case-sensitive, unlike the keywords.
                    if ((itemTags.isEmpty() || itemTags.contains(filter.toString()))) {
                        list.add(node);
                    }
                }
            } else {
                List<ItemNode> items = adapter.items;
                for (ItemNode node : items) {
                    String id = node.getItemId();
                    // items without an id are always kept
                    if ((id == null || (adapter.preferences != null && adapter.preferences.getStringSet(id, null) != null))) {
                        list.add(node);
                    }
                }
            }
        } else {
            list.addAll(adapter.items);
        }

        // A new list is returned each time, so the adapter's items list itself is never changed
        // here.
        result.values = list;
        result.count = list.size();
        return result;
    }

    @Override
    public final void publishResults(CharSequence filter, FilterResults results) {
        // The cast holds because performFiltering always stores an ArrayList.
        adapter.visibleItems = (ArrayList<ItemNode>) results.values;
        adapter.showFilter = false;
        adapter.notifyDataSetChanged();
    }
}
