/*
 * Gives page JavaScript a set of methods: two hooks that do nothing, a resize that sets the
 * WebView height, and a save that writes a base64 data URL into the public Downloads folder.
 * JavaScript calls arrive on a background thread, so resize posts its layout change to the view
 * instead of applying it directly.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BinuJsInterface {
		public final BinuWebView webView;
		public final Context context;

		public BinuJsInterface(final BinuWebView wv, final Context context) {
			this.webView = wv;
			this.context = context;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void jsLog(String inData) {}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void showAd() {}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void resize(final float height) {
			// CSS pixels become device pixels, rounded: with density 2.0, a height of 150.3 gives
			// 300.6 + 0.5 = 301.1, which is cast to 301.
			webView.post(() -> webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							(int) (context.getResources().getDisplayMetrics().density * height + 0.5f))));
		}

  @JavascriptInterface
  @SuppressWarnings("unused")
  public void saveBlobData(String data, String fileName) {
    File storedDir = Environment.getExternalStoragePublicDirectory(
      Environment.DIRECTORY_DOWNLOADS);
    // only the last path component, so the page cannot write outside the downloads folder
    File storedFile = new File(storedDir, new File(fileName).getName());
    // false overwrites any existing download that has the same name; the file is closed on failure too.
    try (FileOutputStream output = new FileOutputStream(storedFile, false)) {
      // Decoding starts right after the first "base64," marker; for the prefix
      // "data:text/plain;base64," the payload starts at index 23.
      int base64Start = data.indexOf("base64,") + 7;
      System.out.println("base64data: " + data);
      output.write(Base64.decode(data.substring(base64Start), Base64.DEFAULT));
      output.close();
      // The toast shows the fileName as the page passed it, not the trimmed name used on disk.
      Toast.makeText(context.getApplicationContext(), context.getString(R.string.download_done, fileName), Toast.LENGTH_SHORT).show();
    } catch (IOException e) { e.printStackTrace(); }
  }
	}
