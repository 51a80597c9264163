package nu.bi.coreapp;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * Loads the welcome page on screen again: a page inside the welcome pager is built anew by its
 * adapter (the listener's fragment may be an off-screen neighbour); any other drops its views and
 * doc and loads again.
 */
public final class WelcomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WelcomeFragment fragment;

    public WelcomeRefreshListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        View content = fragment.getView();
        if (content != null && content.getParent() instanceof ViewPager) {
            ((ViewPager) content.getParent()).getAdapter().notifyDataSetChanged();
        } else {
            if (fragment.contentGroup != null) {
                fragment.contentGroup.removeAllViews();
            }
            fragment.doc = null;
            fragment.onActivityCreated(null);
        }
        fragment.swipeRefresh.setRefreshing(false);
    }
}
