package androidx.webkit.internal;

import android.webkit.ValueCallback;

import androidx.webkit.PrerenderException;
import androidx.webkit.PrerenderOperationCallback;

public final class n implements ValueCallback {
    public final int a;
    public final PrerenderOperationCallback b;

    public n(PrerenderOperationCallback prerenderOperationCallback, int i) {
        this.a = i;
        this.b = prerenderOperationCallback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Tags 0 and 2 report activation and ignore the value. Tag 1 and any other tag cast the
        // value to Throwable, so it must be a Throwable or null.
        switch (this.a) {
            case 0:
                this.b.onPrerenderActivated();
                return;
            case 1:
                this.b.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                return;
            case 2:
                this.b.onPrerenderActivated();
                return;
            default:
                this.b.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                return;
        }
    }
}
