package nu.bi.coreapp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import nu.bi.coreapp.layoutnodes.TabNode;

/**
 * One content page per tab item, titled with the item's text.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    public final TabNode mTab;

    public TabPagerAdapter(FragmentManager fragmentManager, Context context, TabNode node) {
        super(fragmentManager);
        mTab = node;
    }

    @Override
    public int getCount() {
        return mTab.getCount();
    }

    @Override
    public Fragment getItem(int pos) {
        return ContentFragment.newInstance(mTab.getMenuItemAt(pos).getClickUrl());
    }

    // A refreshed page is built again.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return mTab.getMenuItemAt(pos).getText();
    }
}
