/*
 * Toggles a bookmark from an options-menu item, storing each bookmark as one key in the given
 * SharedPreferences. A tap on a bookmarked item removes the key, and a tap on an unbookmarked item
 * adds the node's thumbnail URL, title and valid days. A new bookmark is refused with a toast when
 * the file already holds the configured limit. After a change, the icon is swapped and the
 * activity's options menu is invalidated so it is rebuilt.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nu.bi.coreapp.layoutnodes.BookmarkNode;

public final class BookmarkMenuItemClickListener implements android.view.MenuItem.OnMenuItemClickListener {
    public final boolean bookmarked;
    public final SharedPreferences preferences;
    public final String key;
    public final Context context;
    public final MenuAction action;
    public final BookmarkNode node;

    public BookmarkMenuItemClickListener(boolean bookmarked, SharedPreferences preferences, String key, Context context, MenuAction action, BookmarkNode node) {
        this.bookmarked = bookmarked;
        this.preferences = preferences;
        this.key = key;
        this.context = context;
        this.action = action;
        this.node = node;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (bookmarked) {
            // commit() writes synchronously, so the removal is on disk before the menu is rebuilt.
            preferences.edit().remove(key).commit();
            item.setIcon(Util.tintIcon(context, action.getIconResAlt(), Constants.mConfig.mAppIconTintColor));
            ((AppCompatActivity) context).invalidateOptionsMenu();
        } else if (preferences.getAll().size() >= Constants.mConfig.mBookmarkLimit) {
            // The limit counts every entry in this preferences file. With a limit of 10 and 10
            // keys stored, this toast shows " (10)" after the message. The number is concatenated
            // into the format string, which gets no arguments.
            Toast.makeText(context, context.getString(R.string.bookmark_limit_exceeded) +
                    String.format(Locale.US, " (" + Constants.mConfig.mBookmarkLimit + ")", new Object[0]), Toast.LENGTH_SHORT).show();
        } else {
            // A HashSet keeps no order, so each value carries a name prefix that tells the fields
            // apart.
            Set<String> values = new HashSet<>();
            values.add("thumbUrl=" + node.getThumbURL());
            values.add("title=" + node.getTitle());
            values.add("days=" + node.getValidDays());
            preferences.edit().putStringSet(key, values).commit();
            item.setIcon(Util.tintIcon(context, action.getIconRes(), Constants.mConfig.mAppIconTintColor));
            ((AppCompatActivity) context).invalidateOptionsMenu();

        }
        // Every branch consumes the click, including the refused one.
        return true;
    }
}
