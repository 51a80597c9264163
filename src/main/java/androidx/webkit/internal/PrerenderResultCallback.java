package androidx.webkit.internal;

import android.webkit.ValueCallback;

import androidx.webkit.PrerenderException;
import androidx.webkit.PrerenderOperationCallback;

public final class PrerenderResultCallback implements ValueCallback {
    public final int tag;
    public final PrerenderOperationCallback callback;

    public PrerenderResultCallback(PrerenderOperationCallback callback, int tag) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Tags 0 and 2 report activation and ignore the value. Tag 1 and any other tag cast the
        // value to Throwable, so it must be a Throwable or null.
        switch (this.tag) {
            case 0:
                this.callback.onPrerenderActivated();
                return;
            case 1:
                this.callback.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                return;
            case 2:
                this.callback.onPrerenderActivated();
                return;
            default:
                this.callback.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                return;
        }
    }
}
