/*
 * Records checkbox selections of list items in SharedPreferences. Checking stores the item's id
 * mapped to its tags, and unchecking removes that id. The owning ListNode's max-selected count
 * caps how many entries may be stored, and zero means no cap. A check past the cap is undone and a
 * toast is shown.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.layoutnodes.ListNode;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final RecyclerViewAdapter.ItemHolder holder;
    public final SharedPreferences preferences;
    public final CheckBox checkBox;
    public final Context context;
    public final ItemNode node;

    public CheckedChangeListener(RecyclerViewAdapter.ItemHolder holder, SharedPreferences preferences, CheckBox checkBox, Context context, ItemNode node) {
        this.holder = holder;
        this.preferences = preferences;
        this.checkBox = checkBox;
        this.context = context;
        this.node = node;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean on) {
        SharedPreferences.Editor editor = preferences.edit();
        if (buttonView.isChecked()) {
            // A holder without a node gives 0, so no cap applies.
            int maxSelected = holder.node != null ? ((ListNode)holder.node).getMaxSelected() : 0;

            // The cap counts every entry in the preferences file. With a max of 3 and 3 stored, a
            // fourth check is rejected.
            if (maxSelected == 0 || preferences.getAll().size() < maxSelected) {
                editor.putStringSet(node.getItemId(), node.getItemTags());
            } else {
                // Unchecking the box fires this listener again, which takes the removal branch for
                // an id that was never stored.
                checkBox.setChecked(false);
                Toast.makeText(context, "too many items have been selected", Toast.LENGTH_SHORT).show();
            }
        } else {
            editor.remove(node.getItemId());
        }
        // apply() writes asynchronously, so readers in the same process see the change at once.
        editor.apply();
    }
}
