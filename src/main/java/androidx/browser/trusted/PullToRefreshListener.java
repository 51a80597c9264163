package androidx.browser.trusted;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nu.bi.coreapp.ContentFragment;

public final class PullToRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final int tag;
    public final Object target;

    public PullToRefreshListener(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void onRefresh() {
        // Tag 11 is a content page's pull to refresh.
        switch (this.tag) {
            case 11:
                ((ContentFragment) this.target).finishRefresh();
                return;
        }
    }
}
