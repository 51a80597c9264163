/*
 * Lets the user swipe a bookmark row left to delete it: the row's click URL is removed as a key
 * from the bookmark SharedPreferences store, then the adapter drops the item. Up and down drags
 * are declared, but onMove refuses every move, so rows never reorder.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class BookmarkSwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final ContentFragment fragment;
    public final RecyclerView recyclerView;

    public BookmarkSwipeCallback(ContentFragment fragment, RecyclerView recyclerView) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT);
        this.fragment = fragment;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        int position = viewHolder.getAdapterPosition();
        RecyclerViewAdapter adapter = (RecyclerViewAdapter) recyclerView.getAdapter();
        Context context = fragment.getContext();
        SharedPreferences sp = context.getSharedPreferences(MenuAction.BOOKMARK.getStore(), Context.MODE_PRIVATE);
        // The preference key is removed before the adapter is told, while position still points at
        // the swiped item; apply() writes asynchronously.
        sp.edit().remove(adapter.getItem(position).getClickUrl()).apply();
        adapter.onItemRemoved(position);
    }
}
