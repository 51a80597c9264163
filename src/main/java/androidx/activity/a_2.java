package androidx.activity;

import nu.bi.coreapp.ContentFragment;

public final class a_2 implements Runnable {
    public final int a;
    public final Object b;

    public a_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final void run() {
        // Tag 18 is a content page's timed refresh.
        switch (this.a) {
            case 18:
                ((ContentFragment) this.b).refreshPage();
                return;
        }
    }
}
