/*
 * Extends WebView so each view routes its page loads by a proxy mode. NATIVE loads go through a
 * proxy host built from the app id, EXTERNAL loads open in a Custom Tab, and the other modes build
 * no proxy rule. setData configures a view from a layout node, appends optional identifiers to the
 * URL, applies the proxy, then renders HTML or loads the URL. loadUrl may first show a
 * confirmation dialog before leaving free browsing. setProxyMode writes the JVM proxy system
 * properties, which are process-wide and shared by every instance. It then either prepares a
 * WebView proxy override or pushes a proxy-change intent into the app's registered receivers.
 */
package nu.bi.coreapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.BinuHeaders;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.session.AppConfig;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.WebviewNode;

public class BinuWebView extends WebView
{

	public enum ProxyMode
	{
		NATIVE, URLPROXY, DIRECT, INAPP, EXTERNAL
	}
	/**
	 * Starts as NATIVE in initWebView. setData replaces it, using EXTERNAL whenever the node
	 * targets the browser.
	 */
	protected ProxyMode mProxyMode;

	protected String mUrl;
	protected String mTargetUrl;

	/**
	 * Regex lists taken from the layout node; setData overwrites both on every call, and the
	 * constructors start mACL as null.
	 */
	protected ArrayList<Pattern> mExtDomains;
	protected ArrayList<Pattern> mACL;
	public enum ContentMode
	{
		FULL,
		LIMITED
	}
	protected boolean mIsBinuInternal = false;
	/**
	 * Records that setBinuInternal was called at all, which tells an explicit false apart from the
	 * default.
	 */
	protected boolean mIsBinuInternalDefined = false;
	protected ContentMode mContentMode;
	protected Context mContext;
	/**
	 * Set only when setData loads a URL rather than inline HTML.
	 */
	protected boolean mReload = false;

	/**
	 * Filled in initWebView by passing raw resource text to the app config. cclExitText is the
	 * message loadUrl shows in its confirmation dialog.
	 */
	public String cclExitText;
	public String cclBlockedText;

	protected AppConfig mAppConfig;

	/**
	 * The dialog branches of loadUrl need this to be true. Each of them clears it, so the load
	 * after a prompt is not prompted again unless the flag is set back to true.
	 */
	public boolean loadPending = true;
	public boolean clearHistory = false;
	/**
	 * Static, so one value is shared by every instance; setData overwrites it on each URL load.
	 */
	public static boolean externalProxyActive = false;

	/**
	 * Filled by setProxyMode. proxyConfig is the rule loadUrl applies through ProxyController.
	 * proxyOverrideApplied becomes true once either the override path or the reflective path
	 * succeeds.
	 */
	public ProxyConfig proxyConfig;
	public boolean proxyOverrideApplied = false;
	public boolean proxyOverrideSupported = false;

	public BinuWebView(Context context)
	{
		super(context);

		mContext = context;
		mACL = null;
		// isInEditMode is true in layout previews, where the session and proxy lookups of
		// initWebView are skipped.
		if (!isInEditMode())
			initWebView(context);
	}

	public BinuWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mContext = context;
		mACL = null;
		if (!isInEditMode())
			initWebView(context);
	}

	public void setProgressBar(@NonNull final ProgressBar progressBar)
	{
	}

	public void clearHistoryOnLoad(boolean flag)
	{
		clearHistory = flag;
	}

	public ProxyMode getProxyMode()
	{
		return mProxyMode;
	}

	/**
	 * Requires the context to be an AppCompatActivity, or the cast throws ClassCastException.
	 * Before pushing the new fragment into R.id.main_content it pops one back stack entry when any
	 * exist, so the previous pushed entry is replaced rather than stacked on.
	 */
	public void loadBinu(String url)
	{
		final ContentFragment contentFragment = ContentFragment.newInstance(url);
		final AppCompatActivity activity = (AppCompatActivity) getContext();
		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0)
			fragmentManager.popBackStack();
		fragmentManager.beginTransaction()
				.replace(R.id.main_content, contentFragment)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack())
		{
			if (canGoBack())
			{
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static version of the non-NATIVE branch of setProxyMode. It clears the JVM proxy properties
	 * and, where supported, removes the WebView proxy override, running the callback on executor.
	 */
	public static void resetProxy(final Executor executor)
	{
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE))
			ProxyController.getInstance().clearProxyOverride(executor, new BinuWebViewRunnable());
	}

	public void setACL(@NonNull ArrayList<Pattern> acl)
	{
		mACL = acl;
	}

	public void setBinuInternal(boolean flag)
	{
		mIsBinuInternal = flag;
		mIsBinuInternalDefined = true;
	}

	public void setContentMode(@NonNull ContentMode contentMode)
	{
		mContentMode = contentMode;
	}

	public void setData(WebviewNode webviewNode)
	{
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(webviewNode.IsEnableJS());

		// Browser targets are opened externally
		mProxyMode = (webviewNode.getTargetView() == WebviewNode.TargetView.BROWSER) ?
				ProxyMode.EXTERNAL : webviewNode.getProxyMode();

		// Example: with useGaid on and gaid "abc", a click URL with no query gains
		// "?x-binu-gaid=abc", or "&x-binu-gaid=abc" if it already has one. Empty identifiers are
		// skipped even when enabled.
		Uri url = Uri.parse(webviewNode.getClickUrl());
		BinuAppAttributes appAttributes = BinuActivity.getAppAttributes();
		if (appAttributes != null && (appAttributes.useGaid || appAttributes.useDid))
		{
			Uri.Builder builder = url.buildUpon();
			if (appAttributes.useGaid && !appAttributes.gaid.isEmpty())
				builder.appendQueryParameter(BinuAppAttributes.QUERY_PARAM_GAID, appAttributes.gaid);
			if (appAttributes.useDid && !appAttributes.did.isEmpty())
				builder.appendQueryParameter(BinuAppAttributes.QUERY_PARAM_DID, appAttributes.did);
			url = builder.build();
		}
		mTargetUrl = mUrl = url.toString();
		// In URLPROXY mode the click URL itself is the base for inline HTML, so relative links
		// resolve against it; other modes use the node's base URL.
		String baseUrl = (mProxyMode == ProxyMode.URLPROXY) ? mUrl : webviewNode.getBaseUrl();

		String html = webviewNode.getText();

		// url regexp patterns
		mACL = webviewNode.getACL();
        mExtDomains = webviewNode.getExtDomains();
        setContentMode(webviewNode.getContentMode());

		// The proxy has to be set before either load below, because loadUrl reads proxyConfig and
		// proxyOverrideApplied.
		if (!setProxyMode(mProxyMode, null))
			System.out.println("Failed to set proxy to mode " + webviewNode.getProxyMode());
		// only an internal site overrides the ?binuxml check of its links
		if (webviewNode.isInternalSite()) setBinuInternal(true);

		// Missing or empty HTML means the node is a link, and the URL goes through this class's
		// loadUrl so the prompt and proxy routing apply. Otherwise the HTML is rendered in place,
		// with baseUrl also used as the history URL.
		if (html == null || html.isEmpty())
		{
			externalProxyActive = mProxyMode == ProxyMode.EXTERNAL;
			mReload = true;
			loadUrl(mUrl, null);
		}
		else
		{
			loadDataWithBaseURL(baseUrl, html, "text/html", null, baseUrl);
		}
	}

	/**
	 * Returns true when a proxy path is ready. With override support it returns true at once,
	 * because the rule is only applied later by loadUrl. Without it, true comes only from finding
	 * and calling a framework proxy receiver. For NATIVE, app id 42 gives the host "42." followed
	 * by the proxy address's host name, on port 80.
	 */
	public boolean setProxyMode(@NonNull final ProxyMode proxyMode, final @Nullable String nonProxyHosts)
	{
		mProxyMode = proxyMode;
		if (proxyMode == ProxyMode.NATIVE)
		{
			InetSocketAddress address = Http.getProxySocketAddress();
			String host = BinuProxy.getBinuAppId() + "." + address.getHostName();
			int port = 80;

			System.setProperty("http.proxyHost", host);
			System.setProperty("http.proxyPort", Integer.toString(port));
			if (nonProxyHosts != null)
			{
				System.setProperty("http.nonProxyHosts", nonProxyHosts);
				System.setProperty("https.nonProxyHosts", nonProxyHosts);
			}
		}
		else
		{
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// Read back from the properties so both paths use the same values; after the clear above,
		// host is null in every non-NATIVE mode.
		String host = System.getProperty("http.proxyHost");
		int port = nu.bi.binuproxy.Util.getIntValue(System.getProperty("http.proxyPort"), 80);

		proxyOverrideSupported = WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE);
		proxyOverrideApplied = false;

		// First try the WebView proxy override
		if (proxyOverrideSupported)
		{
			// no proxy host (the other modes) builds no rule, so their loads stay direct
			proxyConfig = host == null ? null : new ProxyConfig.Builder()
					.addProxyRule(host + ':' + port)
					.build();
			proxyOverrideApplied = true;
			return true;
		}

		// No override supported. Apply manually configured proxy through reflection.
		final Context context = getContext().getApplicationContext();
		try
		{
			final Class appClass = Class.forName("android.app.Application");
			final Field mLoadedApk = appClass.getField("mLoadedApk");
			mLoadedApk.setAccessible(true);
			final Object loadedApk = mLoadedApk.get(context);
			final Class loadedApkClass = Class.forName("android.app.LoadedApk");

			final Field mReceivers = loadedApkClass.getDeclaredField("mReceivers");
			mReceivers.setAccessible(true);
			ArrayMap receivers = (ArrayMap) mReceivers.get(loadedApk);
			for (Object receiverMap : receivers.values())
			{
				for (Object rec : ((ArrayMap) receiverMap).keySet())
				{
					Class clazz = rec.getClass();
					if (clazz.getName().endsWith("ProxyChangeListener$ProxyReceiver"))
					{
						Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
						Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
						Bundle bundle = new Bundle();
						ArrayList<String> hosts = new ArrayList<String>();
						if (nonProxyHosts != null) hosts.add(nonProxyHosts);
						ProxyInfo pi = ProxyInfo.buildDirectProxy(host, port, hosts);
						bundle.putParcelable("android.intent.extra.PROXY_INFO", pi);
						intent.putExtras(bundle);
						onReceiveMethod.invoke(rec, context, intent);
						proxyOverrideApplied = true;
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.e("BinuWebView", "setWebviewProxy: ", e);
		}
		return false;
	}

	public static void noOp() {}

	@SuppressLint("RequiresFeature")
	@Override
	public void loadUrl(String url, Map<String, String> headers)
	{
		// Ask for confirmation before leaving the free proxy
		if (loadPending || (mProxyMode != ProxyMode.NATIVE || BinuProxy.FREE_STATUS != BinuProxy.FreeStatus.FREE))
		{
			// A DIRECT or EXTERNAL load prompts only while free or always-free, only for a URL
			// that BinuProxy does not list as datafree, and only while loadPending is set. The yes
			// action receives the url and headers.
			if ((mProxyMode == ProxyMode.DIRECT || mProxyMode == ProxyMode.EXTERNAL) &&
					(BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE || BinuProxy.getSettings().isAlwaysFree()))
			{
				if (!BinuProxy.isDatafreeSite(url) && loadPending)
				{
					final Context ctx = getContext();
					ProxyLinkClickListener yesAction = new ProxyLinkClickListener(this, false, ctx, url, headers);
					ConfirmClickListener noAction = new ConfirmClickListener(this);
					Util.showMessageDialog(ctx, cclExitText, yesAction, noAction);
					loadPending = false;
					return;
				}
			}
			else
			{
				// A NATIVE load also prompts while free when setProxyMode could not apply the
				// proxy.
				if (mProxyMode == ProxyMode.NATIVE && !proxyOverrideApplied && loadPending && BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE)
				{
					final Context ctx = getContext();
					ProxyLinkClickListener yesAction = new ProxyLinkClickListener(this, false, ctx, url, headers);
					ConfirmClickListener noAction = new ConfirmClickListener(this);
					Util.showMessageDialog(ctx, cclExitText, yesAction, noAction);
					loadPending = false;
					return;
				}
			}
		}

		if (mProxyMode == ProxyMode.EXTERNAL)
		{
			final Context context = getContext();

			CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
					.addDefaultShareMenuItem()
					.enableUrlBarHiding()
					.setShowTitle(true)
					.build();

			customTabsIntent.launchUrl(context, Uri.parse(url));
		}
		else
		{
			// The request carries the common proxy headers, with any caller headers added on top.
			Map<String, String> allHeaders = BinuHeaders.getHeaders(true);
			if (headers != null)
				allHeaders.putAll(headers);

			// Setting the override is asynchronous, so the load runs only in the callback on the
			// main executor. It goes through loadUrlDirect so it does not pass through this
			// method's checks a second time.
			if (proxyConfig != null && proxyOverrideSupported)
			{
				Executor executor = ContextCompat.getMainExecutor(getContext().getApplicationContext());
				ProxyController.getInstance().setProxyOverride(proxyConfig, executor,
						() -> loadUrlDirect(url, allHeaders));
				return;
			}

			super.loadUrl(url, allHeaders);
		}
	}

	/**
	 * Calls WebView's own loadUrl directly. This skips the prompt, the Custom Tab, the proxy
	 * override and the common headers.
	 */
	public final void loadUrlDirect(String url)
	{
		super.loadUrl(url);
	}

	/**
	 * Static entry to the two-argument loadUrlDirect, which also bypasses this class's checks.
	 */
	public static void superLoadUrl(BinuWebView webView, String url, Map<String, String> headers)
	{
		webView.loadUrlDirect(url, headers);
	}

	public final void loadUrlDirect(String url, Map<String, String> headers)
	{
		super.loadUrl(url, headers);
	}

	/**
	 * Routes plain loads through the two-argument loadUrl so they get the same checks and headers.
	 */
	@Override
	public void loadUrl(String url)
	{
		loadUrl(url, null);
	}

	/**
	 * Sets NATIVE mode, LIMITED content and the WebView settings. The user agent gains " binu/<app
	 * id> (<device id>)", so app id 42 with device id d1 appends " binu/42 (d1)".
	 */
	public final void initWebView(Context context)
	{
		mProxyMode = ProxyMode.NATIVE;
		mContentMode = ContentMode.LIMITED;
		mAppConfig = SessionManager.getAppConfig();

		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		String ua = settings.getUserAgentString()+" binu/"+BinuProxy.getBinuAppId() + " (" + SessionManager.getDeviceId()+')';
		settings.setUserAgentString(ua);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowContentAccess(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// File access is switched off explicitly only up to Android 10; later versions keep the
		// platform default, which is off.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			settings.setAllowFileAccess(false);
		}

		BinuAppAttributes appAttributes = BinuActivity.getAppAttributes();
		// Remote debugging is enabled only when app attributes exist and request it, and the
		// static call affects every WebView in the process.
		if (appAttributes != null && appAttributes.dynamicDebugging)
		{
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// Pages reach this bridge as window.binu. It is registered before any load, because
		// injected objects only appear after the next page load.
		addJavascriptInterface(new BinuJsInterface(this, mContext), "binu");
		setWebViewClient(new BinuWebViewClient());

		// Init error messages
		cclExitText = mAppConfig.getCCLExitText(Util.readRawFile(context, R.raw.ccl_exit_msg));
		cclBlockedText = mAppConfig.getCCLBlockedText(Util.readRawFile(context, R.raw.ccl_blocked_msg));
		mAppConfig.getErrorText("");
	}

}
