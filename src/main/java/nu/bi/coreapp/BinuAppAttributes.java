/*
 * Turns the launch Bundle into a set of app settings, using app resources or fixed values for any
 * key that is missing. All the logic is in the constructor. It first rejects a missing Bundle, app
 * id or node URL, then resolves each setting in turn. The string constants name the Bundle keys it
 * reads, plus the query and header names that other code uses when it adds identifiers to
 * requests. After construction every field except welcomeUrl is final.
 */
package nu.bi.coreapp;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;

import nu.bi.binuproxy.Deployment;

public final class BinuAppAttributes
{
	public static final String TAG = "BinuAppAttributes";
	public static final String DEFAULT_CONFIG_URL = "https://proxyconfig.example";

	public static final String INTENT_MODE = "mode";
	public static final String INTENT_DEPLOYMENT = "deployment";
	public static final String INTENT_ACTIONBAR_COLOR = "abColor";
	public static final String INTENT_STATUSBAR_COLOR = "sbColor";
	public static final String INTENT_CHANNEL = "channel";
	public static final String INTENT_BINU_APPID = "binuAppId";
	public static final String INTENT_APP_URL = "appNodeUrl";
	public static final String INTENT_SHOW_BANNER = "showBanner";
	public static final String INTENT_SHOW_SPLASH = "showSplash";
	public static final String INTENT_FULLSCREEN = "fullscreen";
	public static final String INTENT_OVERRIDE_TITLE = "overrideTitle";
	public static final String INTENT_WELCOME_URL = "welcomeUrl";
	public static final String INTENT_ACTIONBAR_ICON_DARK = "abDarkIcon";
	public static final String INTENT_SHOW_VIDEOAD = "showVideoAd";
	public static final String INTENT_USE_GAID = "useGaid";
	public static final String INTENT_GAID = "gaid";
	public static final String INTENT_USE_DID = "useDid";
	public static final String INTENT_DID = "did";
	public static final String INTENT_GAID_OPTOUT = "gaidOptOut";
	public static final String INTENT_USE_LOCATION = "useLocation";
	public static final String INTENT_USE_STORAGE = "useStorage";
	public static final String INTENT_IMAGE_SERVER_PROTOCOL = "imageServerProtocol";
	public static final String INTENT_PROXY_PROTOCOL = "proxyProtocol";
	public static final String INTENT_BUILD_ID = "buildId";

	public static final String INTENT_CONFIG_URL = "configUrl";
	public static final String INTENT_PRODUCT_CODE = "productCode";

	public static final String DYNAMIC_DEBUGGING = "dynamicDebugging";

	/**
	 * The web view appends these names to click URLs, but only when the matching use flag is on
	 * and the identifier is not empty.
	 */
	public static final String QUERY_PARAM_DID = "x-binu-did";
	public static final String QUERY_PARAM_GAID = "x-binu-gaid";
	public static final String VERSION_HEADER = "x-binu-version";

	/**
	 * Any mode string other than STANDALONE, compared without regard to case, resolves to
	 * EMBEDDED.
	 */
	public enum DeployMode
	{
		STANDALONE, EMBEDDED
	}

	public final String appNodeUrl;
	public final int appId;
	public final DeployMode deployMode;
	public final boolean showBanner;
	public final boolean showSplash;
	public final boolean fullScreen;
	public final boolean overrideTitle;
	public final int actionBarColor;
	public final boolean showVideoAd;
	public final boolean useGaid;
	public final String gaid;
	public final boolean useDid;
	public final String did;
	public final boolean darkActionBarIcon;
	public final String channel;
	public final Deployment deployment;
	public final String productCode;
	public final String configUrl;
	public final String proxyProtocol;
	public final String imageServerProtocol;
	public final int buildId;
	public final boolean dynamicDebugging;

	public final boolean includeDevMenu;
	/**
	 * Stays empty unless the mode is STANDALONE, and it is the only field that can still change
	 * after construction.
	 */
	public String welcomeUrl = "";
	
	/**
	 * Throws IllegalArgumentException with the invalid_app text when b is null, when binuAppId is
	 * absent (read as -1) or when appNodeUrl is absent. An id actually stored as -1 is rejected
	 * the same way.
	 */
	public BinuAppAttributes(BinuActivity binuActivity, Bundle b)
	{
		final Resources res = binuActivity.getResources();
		if (b == null)
			throw new IllegalArgumentException(binuActivity.getString(R.string.invalid_app));

		// binuAppId and nodeUrl are required
		appId = b.getInt(INTENT_BINU_APPID, -1);
		appNodeUrl = b.getString(INTENT_APP_URL);
		if (appId == -1 || appNodeUrl == null)
			throw new IllegalArgumentException(binuActivity.getString(R.string.invalid_app));

		// Upper-casing makes the match case-insensitive: "standalone" gives STANDALONE, while
		// "foo" or a missing key gives EMBEDDED.
		String modeValue = b.getString(INTENT_MODE, DeployMode.EMBEDDED.name()).toUpperCase();
		deployMode = modeValue.equals(DeployMode.STANDALONE.name()) ? DeployMode.STANDALONE : DeployMode.EMBEDDED;

		Deployment deployment;
		try
		{
			// valueOf throws IllegalArgumentException for a name that matches no Deployment
			// constant. That case falls back to SANDBOX, the same result as a missing key.
			deployment = Deployment.valueOf(b.getString(INTENT_DEPLOYMENT, Deployment.SANDBOX.name()).toUpperCase());
		}
		catch (IllegalArgumentException ex)
		{
			deployment = Deployment.SANDBOX;
		}
		this.deployment = deployment;
		// Channel, product code and build id come from the Bundle when present and otherwise from
		// the app's string and integer resources.
		channel = b.getString(INTENT_CHANNEL, res.getString(R.string.channel));
		productCode = b.getString(INTENT_PRODUCT_CODE, res.getString(R.string.productCode));
		buildId = b.getInt(INTENT_BUILD_ID, res.getInteger(R.integer.buildId));

		if (deployMode != DeployMode.EMBEDDED)
		{
			// if not embedded url welcomeUrl isn't used
			welcomeUrl = b.getString(INTENT_WELCOME_URL, "");
		}

		darkActionBarIcon = b.getBoolean(INTENT_ACTIONBAR_ICON_DARK, res.getBoolean(R.bool.useDarkActionBarIcons));
		String abColor = b.getString(INTENT_ACTIONBAR_COLOR);
		// Starts from the resource color and replaces it only when the Bundle holds a string that
		// Color.parseColor accepts, such as "#FF0000". A malformed string throws
		// IllegalArgumentException, which is swallowed, so the resource color stays.
		int color = res.getColor(R.color.actionBarColor);
		try
		{
			if (abColor != null)
				color = Color.parseColor(abColor);
		}
		catch (IllegalArgumentException ignore) {}
		actionBarColor = color;

		String sbColor = b.getString(INTENT_STATUSBAR_COLOR);
		color = res.getColor(R.color.statusBarColor);
		try
		{
			if (sbColor != null)
				color = Color.parseColor(sbColor);
		}
		catch (IllegalArgumentException ignore) {}

		showBanner = b.getBoolean(INTENT_SHOW_BANNER, res.getBoolean(R.bool.showBanner));
		showSplash = b.getBoolean(INTENT_SHOW_SPLASH, res.getBoolean(R.bool.useSplashScreen));
		fullScreen = b.getBoolean(INTENT_FULLSCREEN, res.getBoolean(R.bool.fullScreen));
		// Unless set explicitly, the title is overridden only in STANDALONE mode.
		overrideTitle = b.getBoolean(INTENT_OVERRIDE_TITLE, deployMode == DeployMode.STANDALONE);
		// The video ad and both identifier options default to off, and the identifiers default to
		// empty strings.
		showVideoAd = b.getBoolean(INTENT_SHOW_VIDEOAD, false);
		useGaid = b.getBoolean(INTENT_USE_GAID, false);
		gaid = b.getString(INTENT_GAID, "");
		useDid = b.getBoolean(INTENT_USE_DID, false);
		did = b.getString(INTENT_DID, "");

		dynamicDebugging = b.getBoolean(DYNAMIC_DEBUGGING, false);
		// Comes from resources only; no Bundle key can change it.
		includeDevMenu = res.getBoolean(R.bool.includeDevMenu);

		if (Util.isFastNetwork(binuActivity))
		{
			int delay = res.getInteger(R.integer.splashScreenDelayMillis);
		}

		// When absent, the config URL defaults to DEFAULT_CONFIG_URL and both protocols default to
		// "https".
		configUrl = b.getString(INTENT_CONFIG_URL, DEFAULT_CONFIG_URL);
		proxyProtocol = b.getString(INTENT_PROXY_PROTOCOL, "https");
		imageServerProtocol= b.getString(INTENT_IMAGE_SERVER_PROTOCOL, "https");
	}
}
