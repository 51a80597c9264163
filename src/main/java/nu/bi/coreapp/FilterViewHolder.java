/*
 * A ViewHolder for a filter spinner row that remembers the chosen option per filter node. The
 * position is saved in the "MainActivity" preferences under "filter." plus the node id and is
 * restored when the holder is built, falling back to the node's default position. Each selection
 * saves the new position and runs the Filter with the chosen option's value.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import nu.bi.coreapp.layoutnodes.FilterNode;
import nu.bi.coreapp.layoutnodes.OptionNode;

public final class FilterViewHolder extends RecyclerView.ViewHolder implements android.widget.AdapterView.OnItemSelectedListener {
    public final ViewGroup container;
    public final Filter filter;
    public final FilterNode node;
    public final SharedPreferences preferences;
    public final String prefKey;
    public int selectedPosition = 0;

    public FilterViewHolder(View view, Filter filter, FilterNode node) {
        super(view);
        container = (ViewGroup) view;
        this.filter = filter;
        this.node = node;
        prefKey = "filter." + node.getId();
        preferences = view.getContext().getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        // Without a saved value, the node's default option position is used.
        selectedPosition = preferences.getInt(prefKey, node.getDefaultOptionPosition());
    }

    @Override
    public final void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // The spinner's adapter must hold OptionNode items, or this cast fails.
        OptionNode option = (OptionNode) spinner.getItemAtPosition(position);
        selectedPosition = position;
        preferences.edit().putInt(prefKey, selectedPosition).apply();
        // Filter.filter works on a worker thread and publishes its result later on the UI thread.
        filter.filter(option.getValue());
    }

    /**
     * With nothing selected, the last saved position stays in place.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
