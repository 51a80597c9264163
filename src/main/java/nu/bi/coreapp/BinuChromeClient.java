/*
 * Connects WebView chrome events to a ContentFragment. Geolocation and permission prompts are
 * forwarded to the fragment, and page progress drives a progress bar that is set from outside. A
 * file input becomes an Intent for the fragment. Image and audio accept types add capture intents,
 * and a camera intent writes into a new temporary JPEG shared through a FileProvider URI. The
 * final intent is a system chooser that offers the capture intents first, or a single capture
 * intent, or the plain picker limited to the collected MIME types.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
	* Chrome client handling page progress, permission prompts and file choosers
	*/
public final class BinuChromeClient extends WebChromeClient {

  /**
   * Prefix for the diagnostic lines printed to standard output.
   */
  private static final String TAG = "BinuWebChromeClient";
  public final ContentFragment fragment;
  /**
   * Assigned from outside; while it is null, progress events are ignored.
   */
  public ProgressBar progressBar;

  public BinuChromeClient(ContentFragment fragment) { this.fragment = fragment; }

  /**
   * Webkit : browser asking geolocation
   *
   * @see WebChromeClient#onGeolocationPermissionsShowPrompt(String, GeolocationPermissions.Callback)
   */
  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    fragment.onWebkitGeolocationPermissionRequested(origin, callback);
  }

  /**
   * Webkit : Some content needs a permission like <code>RESOURCE_VIDEO_CAPTURE</code>
   *
   * @see WebChromeClient#onPermissionRequest(android.webkit.PermissionRequest)
   */
  @Override
  public void onPermissionRequest(final PermissionRequest request) {
    fragment.onWebkitPermissionRequested(request);
  }

  @Override
  public void onProgressChanged(final WebView view, final int newProgress)  {
    if (progressBar == null) return;
    if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
      progressBar.setVisibility(View.VISIBLE);
    }
    progressBar.setProgress(newProgress);
    // For example, progress 35 sets the bar to 35 and keeps it visible, and 100 hides it again.
    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
  }

  /**
   * Called when the HTML specifies &lt;input type='file' accept="xxx/*"&gt;.
   *
   * @param filePathCallback the new callback handler
   *
   * @param fileChooserParams the parameters passed to this function.
   *
   *
   */
  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                   FileChooserParams fileChooserParams) {
    Intent intent = null;
    List<Intent> camIntents = new ArrayList<>();
    Uri photoUri = null;
    List<String> mimeTypes = new ArrayList<>();
    String mediaType = "";
    final String normalizedPrefixAudio = "audio/";
    final String normalizedPrefixImage = "image/";
    String actionImage = MediaStore.ACTION_IMAGE_CAPTURE;
    String actionAudio = MediaStore.Audio.Media.RECORD_SOUND_ACTION;
    // Capture-only mode needs exactly one accept type and capture enabled; with several types,
    // capture intents are offered next to the picker instead.
    final int numAcceptedTypes = fileChooserParams.getAcceptTypes().length;
    // set when a single capture type asks for the capture intent to be used directly
    boolean captureOnly = false;
    for (String t: fileChooserParams.getAcceptTypes()) {
      // Normalizing trims the type, drops parameters and lowercases it, so "Image/JPEG" becomes
      // "image/jpeg" and matches the prefix checks.
      mediaType = Intent.normalizeMimeType(t);
      System.out.printf("%s: mediaType=[%s]\n", TAG, mediaType);
      assert mediaType != null;
      if (mediaType.startsWith(normalizedPrefixImage)) {
        Context ctx = webView.getContext();
        intent = new Intent(actionImage);
        File photoFile = null;
        try {
          // If the file cannot be created, the error is only printed and the camera intent goes
          // out without an output URI.
          photoFile = createImageFile(ctx);
        } catch (IOException e) { e.printStackTrace(); }
        if (photoFile != null) {
          intent.putExtra(MediaStore.EXTRA_OUTPUT,
                          FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", photoFile));
        }
        // Breaking leaves intent as the bare capture intent and camIntents empty, so no chooser
        // wraps it below.
        if (fileChooserParams.isCaptureEnabled() && numAcceptedTypes == 1) { captureOnly = true; break; }
        // Each image type creates its own temporary file, and only the URI from the last image
        // type is kept.
        photoUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        camIntents.add(intent);
      } else if (mediaType.startsWith(normalizedPrefixAudio)) {
        intent = new Intent(actionAudio);
        if (fileChooserParams.isCaptureEnabled() && numAcceptedTypes == 1) { captureOnly = true; break; }
        camIntents.add(intent);
      }
      // Every non-empty type is collected, including types that are neither image nor audio.
      if (!mediaType.isEmpty()) mimeTypes.add(mediaType);
    }
    Intent chooser = fileChooserParams.createIntent();
    if (!camIntents.isEmpty()) {
      intent = new Intent(Intent.ACTION_CHOOSER);
      intent.putExtra(Intent.EXTRA_INTENT, chooser);
      intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, camIntents.toArray(new Intent[0]));
      // The extra is null when no photo file could be created.
      intent.putExtra("PHOTO_URI", photoUri);
    } else if (!captureOnly) {
      // This clears the type that createIntent set, so filtering comes only from EXTRA_MIME_TYPES
      // when any type was collected.
      chooser.setType(null);
      if (mimeTypes.size() > 0) {
        chooser.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toArray(new String[0]));
      }
      intent = chooser;
    }
    // intent is set on every path here: as a wrapped chooser, as the plain picker, or as the
    // single capture intent.
    System.out.printf("%s: ShowFileChooser: intent action=[%s] categories=[%s] type=[%s] capture=[%s]%n\n",
                         TAG,   intent.getAction(),       intent.getCategories(), intent.getType(), fileChooserParams.isCaptureEnabled());
    fragment.onFileChooserActivity(filePathCallback, intent, fileChooserParams);
    // Returning true tells WebView that this client owns filePathCallback, which the fragment must
    // call later.
    return (true);
  }

  /**
   * Create an empty image file for the camera
   * @param context the activity context
   * @return the created file
   * @throws IOException
   */
  public static File createImageFile(Context context) throws IOException {
    // Create an image file name
    String imageFileName = "CAP_" + new SimpleDateFormat(
      "yyyyMMdd_HHmmss").format(new Date()) + "_";
    // createTempFile adds a generated part between the prefix and ".jpg", so two captures in the
    // same second still get distinct files.
    File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    File imageFile = File.createTempFile(imageFileName,  /* prefix */
                                         ".jpg",         /* suffix */
                                         storageDir      /* directory */
                                        );
    return (imageFile);
  }
}
