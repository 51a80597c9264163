/*
 * Keeps the welcome fragment in step with its pager. It records the selected position and
 * re-expands the app bar. It turns pull-to-refresh off while a page is dragged or settling. On the
 * last page it hides Skip and relabels Next as FINISH.
 */
package nu.bi.coreapp;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import nu.bi.coreapp.layoutnodes.TabNode;

/**
 * Listener for when selected page in Tab changes.
 */
public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    public final TabNode tabNode;
    public final ViewPager pager;
    public final WelcomeFragment fragment;

    public TabPageChangeListener(WelcomeFragment fragment, TabNode node, ViewPager vp) {
        this.fragment = fragment;
        tabNode = node;
        pager = vp;
    }

    @Override
    public void onPageScrolled(int state, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is only enabled while the pager is idle
        fragment.swipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentPosition = position;
        ((AppBarLayout) fragment.getView().getRootView().findViewById(R.id.appBar)).setExpanded(true);
        // The buttons exist only once createTabView has bound them; until then their labels are
        // left alone.
        if (fragment.nextButton != null) {
            int pageCount = pager.getAdapter().getCount();
            // With 4 pages, selecting position 3 shows FINISH; going back to 2 restores Skip and
            // NEXT.
            if (position == pageCount -1) {
                fragment.skipButton.setVisibility(View.INVISIBLE);
                fragment.nextButton.setText("FINISH");
            } else {
                fragment.skipButton.setVisibility(View.VISIBLE);
                fragment.nextButton.setText("NEXT");
            }
        }
    }

}
