/*
 * Handles bottom navigation taps. The menu item id is used as an index into the activity's bottom
 * navigation items, and a content fragment is shown for that item's click URL. If no item exists
 * at that index, the id is logged and false is returned, so the tap is not shown as selected.
 */
package nu.bi.coreapp;

import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class BottomNavListener implements BottomNavigationView.OnNavigationItemSelectedListener {
		public final BinuActivity activity;
		public BottomNavListener(BinuActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			int index = item.getItemId();
			if (activity.bottomNav.getMenuItemAt(index) != null) {
				String url = activity.bottomNav.getMenuItemAt(index).getClickUrl();
				activity.showContentFragment(url);
				return true;
			} else Log.e("BinuActivity", "onNavigationItemSelected: Can't find the menuItemNode id:" + index);
      return false;
		}
	}
