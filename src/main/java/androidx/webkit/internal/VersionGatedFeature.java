package androidx.webkit.internal;

import android.content.pm.PackageInfo;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.webkit.WebViewCompat;

public final class VersionGatedFeature extends ApiFeature.NoFramework {
    public VersionGatedFeature(String str, String str2) {
        super(str, str2);
    }

    @Override
    public final boolean isSupportedByWebView() {
        PackageInfo currentLoadedWebViewPackage;
        // Support needs three things: base support, a loaded WebView package, and a version code
        // of at least 636700000. A null package means unsupported.
        if (!super.isSupportedByWebView() || (currentLoadedWebViewPackage = WebViewCompat.getCurrentLoadedWebViewPackage()) == null || PackageInfoCompat.getLongVersionCode(currentLoadedWebViewPackage) < 636700000L) {
            return false;
        }
        return true;
    }
}
