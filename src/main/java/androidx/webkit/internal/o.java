package androidx.webkit.internal;

import android.webkit.WebView;

import androidx.webkit.WebViewRenderProcess;
import androidx.webkit.WebViewRenderProcessClient;

public final class o implements Runnable {
    public final int a;
    public final WebViewRenderProcessClient b;
    public final WebView c;
    public final WebViewRenderProcess d;

    public o(WebViewRenderProcessClient webViewRenderProcessClient, WebView webView, WebViewRenderProcessImpl webViewRenderProcessImpl, int i) {
        this.a = i;
        this.b = webViewRenderProcessClient;
        this.c = webView;
        this.d = webViewRenderProcessImpl;
    }

    @Override
    public final void run() {
        // Tag 0 reports the renderer as responsive; any other tag reports it as unresponsive.
        switch (this.a) {
            case 0:
                this.b.onRenderProcessResponsive(this.c, this.d);
                return;
            default:
                this.b.onRenderProcessUnresponsive(this.c, this.d);
                return;
        }
    }
}
