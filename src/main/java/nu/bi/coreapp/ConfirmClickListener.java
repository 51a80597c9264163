/*
 * A dialog click handler that only sets loadPending to true on its BinuWebView, whichever button
 * was pressed.
 */
package nu.bi.coreapp;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
  public final BinuWebView webView;

  public ConfirmClickListener(BinuWebView webView) { this.webView = webView; }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    webView.loadPending = true;
  }
}
