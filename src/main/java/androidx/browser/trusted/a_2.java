package androidx.browser.trusted;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import nu.bi.coreapp.ContentFragment;

public final class a_2 implements SwipeRefreshLayout.OnRefreshListener {
    public final int a;
    public final Object b;

    public a_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void onRefresh() {
        // Tag 11 is a content page's pull to refresh.
        switch (this.a) {
            case 11:
                ((ContentFragment) this.b).finishRefresh();
                return;
        }
    }
}
