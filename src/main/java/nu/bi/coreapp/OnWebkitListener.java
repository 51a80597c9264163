package nu.bi.coreapp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public interface OnWebkitListener
{
	void onFileChooserActivity(ValueCallback<Uri[]> filePathCallback, Intent intent, WebChromeClient.FileChooserParams params);

	void onWebkitGeolocationPermissionRequested(String origin, GeolocationPermissions.Callback callback);

	void onWebkitPermissionRequested(PermissionRequest request);
}
