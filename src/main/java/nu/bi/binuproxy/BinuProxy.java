package nu.bi.binuproxy;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.android.installreferrer.api.InstallReferrerClient;

import java.security.Security;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import nu.bi.binuproxy.session.NetworkChangeReceiver;

import org.conscrypt.Conscrypt;

import referrer.ReferrerStateListener;

/**
 * Every field below is static, so all instances and callers share one app id, settings object,
 * listener and status.
 */
@SuppressWarnings("unused")
public class BinuProxy
{
	public enum Event
	{ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY}

	/** Free status enumeration. */
	public enum FreeStatus
	{FREE, PAID, WIFI, UNKNOWN}

	/** Network status enumeration. */
	public enum NetStatus
	{OFFLINE, ONLINE, WIFI, UNKNOWN}

	/** Callback interface for network status change.
     *
     * <p>Implement this interface and register to BinuProxy using
     * {@link #setOnNetworkChangeListener(OnNetworkChangeListener)} to be notified
     * for network and datafree status change.
     */
	public interface OnNetworkChangeListener
	{
		/** Network status change callback implementation.
		 * @param connectivity status of connectivity.
		 */
        void onConnectivityChange(@NonNull NetStatus connectivity);

		/** Datafree status change callback implementation.
         *
         * @param status datafree status.
         */
        void onFreeStatusChanged(@NonNull FreeStatus status);
	}

	public interface OnInitFinishedListener
	{
        void onSuccess();

        void onFailure();
	}


	/**
	 * Preference tag for shared preferences data persistence.
	 */
	public static final String BINU_PREF_NAME = "BinuProxy";

    public static final int NETWORK_CONNECTIVITY_CHANGE = 1;

    public static final int NETWORK_STATUS_CHANGE = 2;

    public static BinuProxy instance;

    public static volatile int binuAppId = -1;

    public static OnInitFinishedListener initFinishedListener;

    public static OnNetworkChangeListener networkChangeListener;

    public static NetworkChangeReceiver networkReceiver;

    public static ProxySettings settings;

    public static FreeStatus FREE_STATUS = FreeStatus.UNKNOWN;

    public static NetStatus NET_STATUS = NetStatus.UNKNOWN;

    public static boolean isInitialised = false;

	public static ArrayList<Pattern> datafreePatterns;

	/**
	 * BinuProxy entry point. 
	 * Initialises the instance, registers {@link android.app.Activity} callback and 
	 * retrieve attribution data for reporting. 
	 * 
	 * @param context running Activity.
	 * @param appId application ID.
	 * @param settings settings to be used for proxy and analytics.
	 * @param listener callback for initialisation status.
	 */
	public BinuProxy(final Context context, int appId,  final ProxySettings settings, 
			final OnInitFinishedListener listener)
	{
		// Each construction replaces the process-wide app id, settings and listener used by every
		// caller.
		this.binuAppId = appId;
		this.settings = settings;
		this.initFinishedListener = listener;

		System.out.printf("BinuProxy: version=%s %d\n", BuildConfig.VERSION_TAG, binuAppId);

		// Puts Conscrypt at position 1, ahead of the platform providers, so it is chosen first for
		// security algorithms in this process.
		Security.insertProviderAt(Conscrypt.newProvider(), 1);

		((Activity) context)
				.getApplication()
				.registerActivityLifecycleCallbacks(new ProxyActivityCallbacks(context));

		Context appContext = context.getApplicationContext();
		// Drops the receiver left by an earlier construction so connectivity broadcasts are not
		// delivered to two registrations. Both calls go through the application context.
		if (networkReceiver != null)
		{
			appContext.unregisterReceiver(networkReceiver);
		}

		// Register broadcast receiver
		final IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = NetworkChangeReceiver.getInstance();
		appContext.registerReceiver(networkReceiver, filter);

		SharedPreferences pref = context.getSharedPreferences(BINU_PREF_NAME,
				Context.MODE_PRIVATE);

		// A missing key reads as 3. Only a positive stored value starts an install referrer query,
		// and that value is passed on to the listener.
		int referrerTries = pref.getInt("install_referrer", 3);
		if (referrerTries > 0)
		{
			InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
			referrerClient.startConnection(new ReferrerStateListener(referrerClient, pref, referrerTries));
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getSettings().mExtras.get(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL))
				.append("://").append(getSettings().mDeployment.mImageServer);

		ImageOptimizer.displayMetrics = context.getResources().getDisplayMetrics();
		ImageOptimizer.imageUrlPrefix = sb.append(context.getResources().getString(R.string
				.binu_img_optimizer_str)).toString();
		String[] dataFree = context.getResources().getStringArray(R.array.datafree_domain);
		ArrayList<Pattern> patterns = new ArrayList<>();

		if (dataFree.length > 0)
		{
			for (String domain : dataFree)
			{
				Pattern pattern;
				try {
					// Turns a wildcard domain into a regex: "*.example" becomes ".*\.example",
					// which matches "media.example" but not "example". Entries that still fail to
					// compile are skipped.
					pattern = Pattern.compile(domain.replace(".", "\\.").replace("*", ".*"), Pattern.CASE_INSENSITIVE);
					patterns.add(pattern);
				} catch (PatternSyntaxException ex) {
					continue;
				} catch (Exception ex) {
					String exStr = ex.getMessage();
				}
			}
		}
		// The list is replaced whole, so patterns from an earlier construction do not linger.
		datafreePatterns = patterns;
		// Started last, after all the statics above are assigned.
		new InitTask().execute(context);
	}

	/**
	 * @return Binu application ID assigned during API login process.
	 */
	public static int getBinuAppId()
	{
		return binuAppId;
	}

	@Deprecated
	public static synchronized BinuProxy getInstance(final @NonNull Context context,
													 int appId, final @NonNull String binuToken,
													 final @NonNull ProxySettings settings,
													 final @NonNull OnInitFinishedListener listener)
	{
		settings.mExtras.put(ProxySettings.BINU_KEY_APP_ID, Integer.toString(appId));
		settings.mExtras.put(ProxySettings.BINU_KEY_TOKEN, binuToken);
		// Reuses the existing instance only for the same app id. Each reuse still registers
		// another set of lifecycle callbacks and reports success at once.
		if(instance != null && binuAppId == appId)
		{
			initFinishedListener = listener;
			((Activity) context).getApplication()
					.registerActivityLifecycleCallbacks(new ProxyActivityCallbacks(context));

			initFinishedListener.onSuccess();
			binuAppId = appId;
			BinuProxy.settings = settings;
		}
		else
		{
			instance = new BinuProxy(context, appId, settings,  listener);
		}
		return instance;
	}

	public static ProxySettings getSettings() {
		return settings;
	}

    public static String getVersion()
	{
		return BuildConfig.VERSION_TAG;
	}

	/**
	 * Check if the domain of the given URL matches the datafree domain list.
	 *
	 * @param url source URL.
	 * @return true when domain matched.
	 */
	public static boolean isDatafreeSite(@NonNull String url)
	{
		String site = Util.getDomain(url);
		boolean ret = false;

		// datafreePatterns is null until a BinuProxy has been constructed, so this must not run
		// before that.
		for (Pattern re : datafreePatterns)
		{
			// matches() needs the whole domain to match, not a substring.
			if (re.matcher(site).matches())
			{
				ret = true;
				break;
			}
		}

		System.out.printf("isDatafreeSite: %s (%s)\n", ret, site);
		return ret;
	}

	/**
	 * Callback implementation or network status (datafree, connectivity)
     *
     * <p>Registered callback, if any, shall be called using this entry point.
     *
     * @param msg callback entry point.
     * @param arg message for the callback to process.
     */
	public static void onNetworkChange(int msg, Object arg)
	{
		// Unknown message codes are ignored.
		switch (msg)
		{
			case NETWORK_CONNECTIVITY_CHANGE:
				System.out.printf("net status change %s->%s\n", NET_STATUS, arg);
				// arg must be a NetStatus here, or the cast throws.
				NET_STATUS = (NetStatus) arg;
                if (networkChangeListener != null)
                    networkChangeListener.onConnectivityChange(NET_STATUS);
				break;
			case NETWORK_STATUS_CHANGE:
                // A null arg keeps the previous FREE_STATUS, but the listener is still called with
                // it.
                if (arg != null)
				{
					System.out.printf("datafree status change %s->%s\n", FREE_STATUS, arg);
					FREE_STATUS = (FreeStatus) arg;
				}

                if (networkChangeListener!= null)
                    networkChangeListener.onFreeStatusChanged(FREE_STATUS);
				break;
		}
	}

	public static void setOnNetworkChangeListener(@NonNull OnNetworkChangeListener listener)
	{
		networkChangeListener = listener;
	}

	/**
	 * Takes the app id from the settings' extras instead of a parameter.
	 */
	public static synchronized BinuProxy getInstance(final @NonNull Context context, final
	@NonNull ProxySettings settings, final @NonNull OnInitFinishedListener listener)
	{
		int appId = Util.getIntValue(settings.mExtras.get(ProxySettings.BINU_KEY_APP_ID), -1);
		String binuToken = Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_TOKEN,
				"X");
		if(instance != null && binuAppId == appId && settings.mDeployment == BinuProxy.settings
				.mDeployment)
		{
			initFinishedListener = listener;
			((Activity) context).getApplication()
					.registerActivityLifecycleCallbacks(new ProxyActivityCallbacks(context));

			initFinishedListener.onSuccess();
			binuAppId = appId;
			BinuProxy.settings = settings;
		}
		else
		{
			instance = new BinuProxy(context, appId, settings, listener);
		}
		return instance;
	}
}
