/*
 * Reads "webview.<name>" flags and sets JavaScript on a WebView; without a stylesheet entry,
 * JavaScript stays off.
 */
package nu.bi.coreapp.styles;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebviewStyle extends Style {

    public int jsEnabled;
    public int internalOnly;

    public WebviewStyle(String name) {
        super("webview." + name);
        jsEnabled = 0;
        internalOnly = 0;
        if (styleAttrs == null)
            return;

        // "disable-js: 1" gives jsEnabled 0, and an absent key gives 1.
        jsEnabled = 1 - getInt("disable-js", styleAttrs, 0);
        internalOnly = getInt("internal-only", styleAttrs, 0);
    }

    public void apply(Object view) {
        if (view instanceof WebView) {
            WebSettings webSettings = ((WebView)view).getSettings();
            webSettings.setJavaScriptEnabled(jsEnabled == 1);
        }
    }

    public boolean isInternalOnly() { return internalOnly == 1; }
}
