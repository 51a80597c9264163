package nu.bi.coreapp;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Drops the welcome page's views and doc and loads the page again.
 */
public final class WelcomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final WelcomeFragment fragment;

    public WelcomeRefreshListener(WelcomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        if (fragment.contentGroup != null) {
            fragment.contentGroup.removeAllViews();
        }
        fragment.doc = null;
        fragment.onActivityCreated(null);
        fragment.swipeRefresh.setRefreshing(false);
    }
}
