package nu.bi.coreapp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import nu.bi.coreapp.layoutnodes.MenuItemNode;
import nu.bi.coreapp.layoutnodes.TabNode;

/**
 * Listener for when selected page in Tab changes.
 */
public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final TabNode tabNode;
    public final ViewPager pager1;
    public final WelcomeFragment fragment;

    public TabPageChangeListener(WelcomeFragment fragment, TabNode node, ViewPager vp) {
        this.fragment = fragment;
        tabNode = node;
        pager1 = vp;
    }

    @Override
    public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is only enabled while the pager is idle
        fragment.swipeRefresh.setEnabled(state == 0);
    }

    @Override
    public void onPageSelected(int position) {
        MenuItemNode menuItem = tabNode.getMenuItemAt(position);
        // Kept only until the next createTabView, which overwrites it.
        fragment.currentPosition = position;
        String s2 =
                String.format("onPageSelected: cPos=%d title=[%s]",
                        position, tabNode.getTitle());
        View v = fragment.getView();
        View w = v.getRootView();
        View vAppbar = w.findViewById(R.id.appBar);
        AppBarLayout appBarLayout = (AppBarLayout) vAppbar;
        // Requires the fragment's view, and a view with id appBar that is an AppBarLayout.
        appBarLayout.setExpanded(true);
        // The buttons are null until createTabView has run.
        if (fragment.nextButton != null) {
            int nc = pager1.getAdapter().getCount();
            // On the last page, for example position 3 of 4, Skip becomes INVISIBLE but keeps its
            // space, and Next reads FINISH.
            if (position == nc -1) {
                fragment.skipButton.setVisibility(View.INVISIBLE);
                fragment.nextButton.setText("FINISH");
            } else {
                fragment.skipButton.setVisibility(View.VISIBLE);
                fragment.nextButton.setText("NEXT");
            }
        }
    }

}
