package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.Map;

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
        MenuAction b = MenuAction.BOOKMARK;
        Context ctx = activity;
        SharedPreferences prefs = ctx.getSharedPreferences(b.getStore(), 0);
        NavigationView navigationView = activity.navigationView;
        Menu menu = navigationView.getMenu();
        MenuItem mi = menu.findItem(b.getId());
        if (mi != null) {
            Map<String, ?> m = prefs.getAll();
            boolean hasBookmarks = m.size() > 0;
            mi.setEnabled(hasBookmarks).setVisible(hasBookmarks);
        }
    }
}
