package androidx.activity;

import nu.bi.coreapp.ContentFragment;

public final class PageRefreshRunnable implements Runnable {
    public final int tag;
    public final Object target;

    public PageRefreshRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void run() {
        // Tag 18 is a content page's timed refresh.
        switch (this.tag) {
            case 18:
                ((ContentFragment) this.target).refreshPage();
                return;
        }
    }
}
