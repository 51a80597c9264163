/*
 * A dialog button handler that clears the WebView's loadPending flag, dismisses the dialog and
 * then opens url. In external proxy mode, or when built as external, the URL opens in a Custom Tab
 * with a share item and title. Otherwise it loads inside the WebView through superLoadUrl, with
 * the Binu headers plus any extra headers.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.Map;

import nu.bi.binuproxy.http.BinuHeaders;

public final class ProxyLinkClickListener implements DialogInterface.OnClickListener {
	public final BinuWebView webView;
	public final boolean external;
	public final Context context;
	public final String url;
	public final Map header;

  public ProxyLinkClickListener(BinuWebView webView, boolean external, Context context, String url, Map header) {
    this.webView = webView;
    this.external = external;
    this.context = context;
    this.url = url;
    this.header = header;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    webView.loadPending = false;
    dialog.dismiss();
    if (webView.mProxyMode == BinuWebView.ProxyMode.EXTERNAL || external) {
      CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
        .addDefaultShareMenuItem().enableUrlBarHiding().setShowTitle(true).build();
      customTabsIntent.launchUrl(context, Uri.parse(url));
    }
    else {
      Map<String, String> headers = BinuHeaders.getHeaders(true);
      // The extra headers are applied after the defaults, so a key that appears in both takes the
      // extra header's value.
      if (header != null) headers.putAll(header);
      BinuWebView.superLoadUrl(webView, url, headers);
    }
  }
}
