/*
 * Serves as the WebViewClient for BinuWebView. It logs load errors and retries a failed reload
 * once, and it answers the proxy's HTTP auth challenge. For each sub-resource and each top-level
 * navigation it decides whether the WebView may load it, starting from classifyUrl and the
 * per-domain actions in the view's AppConfig. Resource interception and navigation both copy the
 * dfreeCustUid query parameter into customUid and uidChanged, then pass them to
 * HttpUtil.sendBinuContext. Navigation reads and writes the view's loadPending, mReload is cleared
 * in onPageFinished and onReceivedError, and URLs with a scheme other than http or https are
 * handed to other apps through intents.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.regex.Pattern;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.http.HttpUtil;
import nu.bi.binuproxy.session.AppConfig;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.BinuWebView.ProxyMode;

// Handle events affecting BinuWebView on the UI thread
final public class BinuWebViewClient extends WebViewClient {
    /**
     * matches() needs the whole scheme to fit, so "http" and "https" pass while "mailto", "tel" or
     * "ftp" do not.
     */
    public static final Pattern httpPattern = Pattern.compile("^http[s]*");

    /**
     * Whole-string match for a URL that has a .jpg, .jpeg, .png, .webp or .svg extension after at
     * least one character, with anything after it; lower case only, so "a/x.PNG" fails.
     */
    static final Pattern imageResourceAcceptPattern = Pattern.compile(".+\\.(jpg|jpeg|png|webp|svg).*");

    // staleness-detecting state for binu-context
    public String customUid;
    /**
     * Set true only when a non-empty dfreeCustUid differs from the stored customUid or none was
     * stored, e.g. stored "a" then "b" gives true and stores "b", a second "b" gives false, and a
     * URL without the parameter gives false and keeps "b".
     */
    public boolean uidChanged = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Only logs the status, reason, method and URL; the default handling then runs.
        Log.e("BinuWebViewClient", "onReceivedHttpError: " +
                String.format("code=%d reason=%s %s url=%s",
                errorResponse.getStatusCode(), errorResponse.getReasonPhrase(),
                request.getMethod(), request.getUrl()));

        super.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * The proxy's challenge (its host as BinuWebView.setProxyMode names it) is answered with the app
     * id as user name and the device id as password, whatever the realm; other hosts get the default.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        String url = view.getUrl();
        int appId = BinuProxy.getBinuAppId();
        String deviceId = SessionManager.getDeviceId();

        InetSocketAddress proxy = Http.getProxySocketAddress();
        // The challenge host must be the app id, a dot and the proxy host name, e.g. app id 42
        // with proxy host proxy.example needs host 42.proxy.example; with no proxy address, or any
        // other host, the default handling applies.
        if (proxy == null || !(appId + "." + proxy.getHostName()).equals(host)) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            return;
        }
        handler.proceed(appId + "", deviceId);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        Log.e("BinuWebViewClient", "onRenderProcessGone: \n" + detail.toString());
        // Returning false reports that the loss of the renderer was not handled, so the system
        // ends the app's process.
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (view instanceof BinuWebView) {
            BinuWebView binuWebView = (BinuWebView) view;
            // Once the page has finished, a later error is no longer treated as a failed reload
            // and is not retried.
            binuWebView.mReload = false;
            // History is cleared only after the flagged page finishes, so the back list starts at
            // the page that was just loaded; the flag is then reset so later loads keep their
            // history.
            if (binuWebView.clearHistory) {
                binuWebView.clearHistory();
                binuWebView.clearHistory = false;
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        BinuWebView binuWebView = (BinuWebView) view;
        Log.e("BinuWebViewClient", "onReceivedError: " +
                String.format("code=%d desc=%s reload=%s url=%s",
                errorCode, description, binuWebView.mReload, failingUrl));

        // retry once when reloading the current URL failed
        if ((errorCode == ERROR_UNKNOWN || errorCode == ERROR_FAILED_SSL_HANDSHAKE) && binuWebView.mReload && failingUrl.equals(binuWebView.mUrl)) {
            // mReload is cleared before reload() so a second failure of the same URL goes to the
            // default handling instead of looping; stopLoading ends the failing load first.
            binuWebView.mReload = false;
            binuWebView.stopLoading();
            binuWebView.reload();
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Newer form of the error callback, with the same single-retry rule; the code comes from error
     * and the URL from request.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        BinuWebView binuWebView = (BinuWebView) view;
        int errorCode = error.getErrorCode();
        String url = request.getUrl().toString();
        Log.e("BinuWebViewClient", "onReceivedError: " +
                String.format("code=%d desc=%s %s reload=%s url=%s",
                errorCode, error.getDescription(), request.getMethod(), binuWebView.mReload, url));

        // retry once when reloading the current URL failed
        if ((errorCode == ERROR_UNKNOWN || errorCode == ERROR_FAILED_SSL_HANDSHAKE) && binuWebView.mReload && url.equals(binuWebView.mUrl)) {
            binuWebView.mReload = false;
            binuWebView.stopLoading();
            binuWebView.reload();
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Returns null to let the WebView fetch the resource itself, or a local response that stands
     * in for it. Only a CCL_CURRENT URL whose domain RESOURCE action is ALLOW is fetched; that
     * path also refreshes the customer-uid state and sends the binu context.
     */
    public WebResourceResponse interceptResource(BinuWebView view, String url) {
        AppConfig.DomainAction resourceAction = view.mAppConfig.getCCLDomainActions(nu.bi.binuproxy.Util.getDomain(url)).get(AppConfig.DomainActionType.RESOURCE);

        int classifyResult = classifyUrl(url, view.mProxyMode, view.mACL);
        if (classifyResult == CCL_CURRENT && resourceAction == AppConfig.DomainAction.ALLOW) {
            try {
                Uri uri = Uri.parse(url).normalizeScheme();
                String customUid = uri.getQueryParameter("dfreeCustUid");
                if (customUid != null && !customUid.isEmpty()) {
                    // Same uid rule as in shouldOverrideUrlLoading, so both paths keep one shared
                    // customUid and uidChanged.
                    uidChanged = this.customUid == null || !this.customUid.equals(customUid);
                    this.customUid = customUid;
                } else {
                    uidChanged = false;
                }
            } catch (IllegalArgumentException e) {
                // On a parse failure uidChanged keeps its previous value and the context is still
                // sent.
                Log.e("BinuWebViewClient", "processRequest: ", e);
            }

            HttpUtil.sendBinuContext(uidChanged, this.customUid);
        } else {
            // Answered locally with status 205 (HTTP_RESET), reason "Content Blocked" and no body,
            // so the WebView makes no network request for it.
            return new WebResourceResponse("text/html", "utf-8",
                    HttpURLConnection.HTTP_RESET,
                    "Content Blocked", null, null);
        }
        return null;
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Both overloads reduce the request to its URL string and share interceptResource; the
        // cast requires the client to be attached to a BinuWebView.
        return interceptResource((BinuWebView) view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();

        return interceptResource((BinuWebView) view, url);
    }

    public final static int CCL_CURRENT = 1;
    public final static int CCL_EXTERNAL = 2;
    public final static int CCL_EXIT = 3;
    public final static int CCL_BLOCKED = 4;

    /**
     * NATIVE, EXTERNAL and DIRECT always give CCL_CURRENT, as does any URL that
     * BinuProxy.isDatafreeSite accepts and, in URLPROXY, a URL starting with the deployment's
     * mUrlEncoder. Otherwise URLPROXY or INAPP with no ACL gives CCL_EXTERNAL, and the ACL decides
     * the rest. CCL_EXIT is never returned here.
     */
    public static int classifyUrl(String url, ProxyMode proxyMode, ArrayList<Pattern> acl) {
        int classify = 0;
        if ((proxyMode == ProxyMode.URLPROXY) &&
                url.startsWith(BinuProxy.getSettings().mDeployment.mUrlEncoder)
                || proxyMode == ProxyMode.NATIVE || BinuProxy.isDatafreeSite(url)
                || (proxyMode == ProxyMode.EXTERNAL
                || proxyMode == ProxyMode.DIRECT))
            classify = CCL_CURRENT;
        else if ((proxyMode == ProxyMode.URLPROXY
                || proxyMode == ProxyMode.INAPP) && (acl == null))
            classify = CCL_EXTERNAL;
        else if (acl == null || !acl.isEmpty()) {
            // A null ACL allows every domain, while an empty one blocks every domain; otherwise
            // the URL's domain must fully match one pattern.
            boolean found = false;
            if (acl != null) {
                String domain = nu.bi.binuproxy.Util.getDomain(url);
                for (Pattern p : acl)
                    if ((found = p.matcher(domain).matches()))
                        break;
            }
            // E.g. INAPP with ACL [news\..*]: domain news.example gives CCL_EXTERNAL, shop.example
            // gives CCL_BLOCKED.
            classify = acl == null || found ? CCL_EXTERNAL : CCL_BLOCKED;
        } else classify = CCL_BLOCKED;

        return classify;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // The request overload keeps only the URL and follows the same path as the string
        // overload.
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {
        Context context = view.getContext();
        Uri uri;

        try {
            // Parsing and the uid update come first, so the uid state is current even for URLs
            // later handed to another app.
            uri = Uri.parse(url).normalizeScheme();
            // see if this is one of the magic cross-platform links
            String scheme = uri.getScheme();
            // opaque links such as mailto: or tel: have no query
            String customUid = uri.isHierarchical() ? uri.getQueryParameter("dfreeCustUid") : null;
            if (customUid != null && !customUid.isEmpty()) {
                uidChanged = this.customUid == null || !this.customUid.equals(customUid);
                this.customUid = customUid;
            } else {
                uidChanged = false;
            }

            PackageManager pm = context.getPackageManager();
            // http and https go on to the navigation checks below; every other scheme is handled
            // by an intent, and the method returns true so the WebView never loads it.
            if (httpPattern.matcher(scheme).matches()) {
            } else {
                try {
                    // valueOf throws IllegalArgumentException when the upper-cased scheme names no
                    // ShareTarget constant, which skips to the generic intent below.
                    ShareTarget target = ShareTarget.valueOf(scheme.toUpperCase());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        // Throws NameNotFoundException when the target app is not installed; the
                        // user is told, and the same intent is retried with the original URI and
                        // no package.
                        pm.getPackageInfo(target.packageName, 0);
                        intent.setPackage(target.packageName);
                        intent.setData(target.toShareUri(uri));
                        context.startActivity(intent);
                        return true;
                    } catch (PackageManager.NameNotFoundException e) {
                        Toast.makeText(context.getApplicationContext(), target.packageName + " not installed", Toast.LENGTH_SHORT).show();
                    }

                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    if (intent.resolveActivity(pm) != null)
                        context.startActivity(intent);
                    else
                        Toast.makeText(context.getApplicationContext(), "cannot handle " + uri.toString(), Toast.LENGTH_SHORT).show();
                    // Returns true whether or not an app was found, so the WebView never tries the
                    // share-target URL itself.
                    return true;
                } catch (IllegalArgumentException ignored) {
                }

                // Any other scheme, e.g. mailto or tel, goes to whichever browsable activity can
                // view it; if none can, a toast is shown.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                if (intent.resolveActivity(pm) != null)
                    context.startActivity(intent);
                else
                    Toast.makeText(context.getApplicationContext(), "cannot handle " + uri.toString(), Toast.LENGTH_SHORT).show();
                return true;
            }
        } catch (IllegalArgumentException e) {
            // An unparsable URL is left to the WebView (false), after the binu context is sent
            // with no uid arguments.
            Log.e("BinuWebViewClient", "shouldOverrideUrlLoading: ", e);

            HttpUtil.sendBinuContext();
            return false;
        }

        // Only http and https navigations reach here; each is recorded with SessionManager before
        // any blocking or redirection below.
        BinuWebView webView = (BinuWebView) view;
        // user navigation
        SessionManager.onNavigate(view.getContext(), url, webView.getTitle());

        // find out if we should be opening this URL as binuxml
        boolean isBinuxmlRequest;
        // A flag set explicitly on the view overrides the URL; otherwise the presence of a binuxml
        // query parameter decides.
        if (webView.mIsBinuInternalDefined) {
            isBinuxmlRequest = webView.mIsBinuInternal;
        } else {
            if (!httpPattern.matcher(uri.getScheme().toLowerCase()).matches()) {
                HttpUtil.sendBinuContext(uidChanged, customUid);
                return false;
            }
            isBinuxmlRequest = uri.getQueryParameterNames().contains("binuxml");
        }

        if (isBinuxmlRequest) {
            // binuxml content is loaded through loadBinu, and returning true stops the WebView
            // from loading the URL directly.
            webView.loadBinu(url);
            return true;
        }

        ProxyMode proxyMode = webView.mProxyMode;
        int classify = classifyUrl(url, proxyMode, webView.mACL);

        switch (classify) {
            case CCL_BLOCKED: {
                Util.showInfoDialog(webView.getContext(), null, webView.cclBlockedText, null, null);

                return true;
            }

            case CCL_EXIT:
            default:
                // The WebView loads the URL itself, without the exit confirmation.
                return false;

            case CCL_EXTERNAL:
                HttpUtil.sendBinuContext(uidChanged, customUid);
                // In URLPROXY mode the URL goes through webView.loadUrl and the navigation is
                // consumed; other modes let the WebView load it.
                if (proxyMode == ProxyMode.URLPROXY) {
                    webView.loadUrl(url);
                    return true;
                }
                return false;

            case CCL_CURRENT: {
                HttpUtil.sendBinuContext(uidChanged, customUid);

                // check for CCL actions
                final AppConfig.DomainAction action = webView.mAppConfig.getCCLDomainActions(nu.bi.binuproxy.Util.getDomain(url)).get(AppConfig.DomainActionType.NAVIGATION);
                // Read before this navigation can change it: true means an earlier CURRENT
                // navigation in a non-DIRECT mode went through without being reset by the exit
                // dialog.
                boolean loadPending = webView.loadPending;

                // a native app leaves for its external domains
                boolean inExtDomains = false;
                // Full-match domain test against the view's mExtDomains, done only in NATIVE mode.
                if (proxyMode == ProxyMode.NATIVE && webView.mExtDomains != null) {
                    String domain = nu.bi.binuproxy.Util.getDomain(url);
                    for (Pattern p : webView.mExtDomains)
                        if ((inExtDomains = p.matcher(domain).matches()))
                            break;
                }

                // Each break leaves the switch for the exit confirmation below. E.g. in EXTERNAL
                // while FREE, the first navigation to a non-datafree site passes and sets
                // loadPending; the next one, with loadPending now true, asks for confirmation.
                if ((proxyMode == ProxyMode.DIRECT || proxyMode == ProxyMode.EXTERNAL) &&
                        (BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE ||
                                BinuProxy.getSettings().isAlwaysFree()) &&
                        !BinuProxy.isDatafreeSite(url) &&
                        loadPending)
                    break;
                else if (proxyMode == ProxyMode.NATIVE && inExtDomains)
                    break;
                else if (action == AppConfig.DomainAction.EXIT)
                    break;
                else if (action == AppConfig.DomainAction.BLOCKED) {
                    Util.showInfoDialog(webView.getContext(), null, webView.cclBlockedText, null, null);
                    return true;
                }
            }

            // DIRECT never sets loadPending, so the free-status condition above only uses what
            // EXTERNAL navigations have left there.
            if (proxyMode != ProxyMode.DIRECT) {
                webView.loadPending = true;
            }

            // give navigation back to WebView
            return false;
        }

        // Reached only through a break in the CCL_CURRENT case; the dialog's listeners carry the
        // URL, so any later load is driven by them.
        Context ctx = webView.getContext();
        Util.showMessageDialog(ctx,
                webView.cclExitText,
                new ProxyLinkClickListener(webView,
                        true, ctx, url, null),
                new ConfirmClickListener(webView));

        // Reset so the next CURRENT navigation starts without a pending load.
        webView.loadPending = false;

        // keep the WebView from loading while showing navigation confirmation
        return true;
    }
}
