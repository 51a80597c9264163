/*
 * Handles a swipe-to-refresh gesture by reloading remote content into the activity, using the
 * saved state captured at construction.
 */
package nu.bi.coreapp;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class BinuRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final BinuActivity activity;
    public final Bundle savedState;
    public final SwipeRefreshLayout refreshLayout;

    public BinuRefreshListener(BinuActivity activity, Bundle savedInstanceState, SwipeRefreshLayout swiperefresh) {
        this.activity = activity;
        savedState = savedInstanceState;
        refreshLayout = swiperefresh;
    }

    @Override
    public final void onRefresh() {
        activity.loadRemoteContent(savedState);
        // The spinner is cleared as soon as loadRemoteContent returns.
        refreshLayout.setRefreshing(false);
    }
}
