package androidx.webkit.internal;

import android.webkit.WebView;

import androidx.webkit.WebViewRenderProcess;
import androidx.webkit.WebViewRenderProcessClient;

public final class RenderProcessClientCall implements Runnable {
    public final int tag;
    public final WebViewRenderProcessClient client;
    public final WebView webView;
    public final WebViewRenderProcess renderProcess;

    public RenderProcessClientCall(WebViewRenderProcessClient client, WebView webView, WebViewRenderProcessImpl renderProcess, int tag) {
        this.tag = tag;
        this.client = client;
        this.webView = webView;
        this.renderProcess = renderProcess;
    }

    @Override
    public final void run() {
        // Tag 0 reports the renderer as responsive; any other tag reports it as unresponsive.
        switch (this.tag) {
            case 0:
                this.client.onRenderProcessResponsive(this.webView, this.renderProcess);
                return;
            default:
                this.client.onRenderProcessUnresponsive(this.webView, this.renderProcess);
                return;
        }
    }
}
