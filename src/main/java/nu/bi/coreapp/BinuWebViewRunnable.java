/*
 * A Runnable whose run method only calls the static BinuWebView.noOp.
 */
package nu.bi.coreapp;

public final class BinuWebViewRunnable implements Runnable {
  @Override
  public void run() {
    BinuWebView.noOp();
  }
}
