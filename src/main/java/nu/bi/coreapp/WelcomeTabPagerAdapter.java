/*
 * Builds one WelcomeFragment per tab menu item. Each fragment loads that item's click URL, and the
 * final position is flagged as the last page.
 */
package nu.bi.coreapp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nu.bi.coreapp.layoutnodes.MenuItemNode;
import nu.bi.coreapp.layoutnodes.TabNode;

public class WelcomeTabPagerAdapter extends TabPagerAdapter {

    public WelcomeTabPagerAdapter(FragmentManager fragmentManager,
                                Context context, TabNode node) {
        super(fragmentManager, context, node);
    }

    @Override
    public Fragment getItem(int pos) {
        MenuItemNode menuItem = mTab.getMenuItemAt(pos);
        // With 3 items, pos 2 passes true.
        return WelcomeFragment.newInstance(menuItem.getClickUrl(), pos == getCount()-1);
    }

}
