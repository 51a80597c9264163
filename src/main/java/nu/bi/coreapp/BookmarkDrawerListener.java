/*
 * Keeps the drawer's bookmark menu item in step with stored bookmarks. On every drawer state
 * change it reads the bookmark preference store, and shows and enables the item only when that
 * store holds at least one entry. The slide, open and close callbacks do nothing.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public final class BookmarkDrawerListener implements DrawerLayout.DrawerListener {
    public final BinuActivity activity;
    public BookmarkDrawerListener(BinuActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerSlide(View v, float positionOffset) {
    }

    @Override
    public final void onDrawerOpened(View v) {
    }

    @Override
    public final void onDrawerClosed(View v) {
    }

    @Override
    public final void onDrawerStateChanged(int newState) {

        // Set the state of the bookmark menu according
        // to current preferences.
        MenuAction action = MenuAction.BOOKMARK;
        SharedPreferences prefs = activity.getSharedPreferences(action.getStore(), Context.MODE_PRIVATE);
        NavigationView navigationView = activity.navigationView;
        Menu menu = navigationView.getMenu();
        // findItem returns null when the menu has no bookmark item, and the check then skips the
        // update.
        MenuItem mi = menu.findItem(action.getId());
        if (mi != null) {
            boolean hasBookmarks = prefs.getAll().size() > 0;
            mi.setEnabled(hasBookmarks).setVisible(hasBookmarks);
        }
    }
}
