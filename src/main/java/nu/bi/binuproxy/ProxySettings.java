package nu.bi.binuproxy;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

@SuppressWarnings("unused")
public class ProxySettings
{
	/**
	 * Easy to use key for API ID.
	 */
	public static final String BINU_KEY_APP_ID = "binuAppId";
	/**
	 * Key for registered API provider key.
	 */
	public static final String BINU_KEY_TOKEN = "binuToken";
	/**
	 * Key for configuration server URL to override the predefined one.
	 */
	public static final String BINU_KEY_CONFIG_URL = "binuConfigUrl";
	/**
	 * Key for configuration server or client build ID.
	 */
	public static final String BINU_KEY_BUILD_ID = "buildId";
	/**
	 * Key for referrer tracking.
	 */
	public static final String BINU_KEY_REFERRAL = "referral";
	/**
	 * Key for client channel tracking, e.g. Google Play, Amazon AppStore, etc.
	 */
	public static final String BINU_KEY_CHANNEL = "channel";
	/**
	 * Key for product code registered.
	 */
	public static final String BINU_KEY_PRODUCT_CODE = "productCode";
	/**
	 * Key for default HTTP proxy URL to override predefined variable.
	 */
	public static final String BINU_KEY_PROXY_PROTOCOL = "proxyProtocol";
	/**
	 * Key for default HTTP image server URL to override predefined variable.
	 */
	public static final String BINU_KEY_IMAGE_SERVER_PROTOCOL = "imageServerProtocol";
	/**
	 * Key for configuration or client version tag.
	 */
	public static final String BINU_KEY_VERSION_TAG = "versionTag";

	/** 10 seconds. */
	public static final int CACHE_MAX_AGE_SECONDS_MIN = 10;

	/** 2 hours in hour unit. */
	public static final int CACHE_MAX_STALE_HOURS_MIN = 2;

	/** Minimum cache size in bytes. */
	public static final int CACHE_SIZE_BYTE_MIN = 1024;

	public static final int CONNECT_TIMEOUT_SECS_MIN = 3;

	public static final int READ_TIMEOUT_SECS_MIN = 3;

    /**
     * This is 60000 ms, one minute. getLogInterval returns its own fixed value and does not read
     * this.
     */
    public static final int LOG_PERIOD_MIN = 1000 * 60;

    /**
	 * Data in bytes unit to be cached on local storage.
	 */
	public long cacheSize = 10 * 1024 * 1024;

	/**
	 * Maximum cache age in seconds.
	 */
	public int cacheMaxAgeSeconds = 120;

	/**
	 * Network timeout for connection in seconds unit.
	 */
	public int connectTimeout = 10;

	/**
	 * Network timeout for read-in in seconds unit.
	 */
	public int readTimeout = 10;

	/**
	 * Hours unit of stale time.
	 */
	public int cacheMaxStaleHours = 48;

	/**
	 * Whether network requests are intercepted.
	 */
	public boolean useHttpInterceptor = false;

    /**
     * Timed-out requests should retry.
     */
    public boolean retryOnConnectionFailure = true;

	/**
	 * 10 * 1000 = 10000, returned unchanged by getPiwikDispatchInterval.
	 */
	public long piwikDispatchInterval = 10 * 1000;

	public boolean showImageCacheIndicator = false;

    public boolean useOptTrace = false;

	public boolean alwaysFree = false;

	/** URL and configuration server URL. */
	public final Deployment mDeployment;

    /**
     * Configuration and integration settings.
     *
     * <p>The following keys are defined:
     * <ul><li>{@link #BINU_KEY_APP_ID}
     * <li>{@link #BINU_KEY_TOKEN}
     * <li>{@link #BINU_KEY_CONFIG_URL}
     * <li>{@link #BINU_KEY_BUILD_ID}
     * <li>{@link #BINU_KEY_CHANNEL}
     * <li>{@link #BINU_KEY_PROXY_PROTOCOL}
     * <li>{@link #BINU_KEY_IMAGE_SERVER_PROTOCOL}
     * <li>{@link #BINU_KEY_REFERRAL}
     * <li>{@link #BINU_KEY_VERSION_TAG}
     * </ul>
     */
	public final Map<String, String> mExtras;

	public ProxySettings(@NonNull Deployment deployment,
			@NonNull Map<String, String> extras) throws IllegalArgumentException
	{
		// Only key presence is checked, so a key mapped to null passes. The message lists the
		// whole extras map.
		if (!extras.containsKey(BINU_KEY_APP_ID) || !extras.containsKey(BINU_KEY_TOKEN)
				|| !extras.containsKey(BINU_KEY_CONFIG_URL))
		{
			throw new IllegalArgumentException(new StringBuilder("BINU_APP_ID, ")
					.append("BINU_TOKEN and BINU_CONFIG_URL must be specified in ").append("extras.\nExtras=")
					.append(extras).toString());
		}
		this.mDeployment = deployment;
		// The map is kept by reference, and the deprecated BinuProxy.getInstance puts into it, so
		// it must be mutable there.
		this.mExtras = extras;
	}

	/**
	 * Always returns null; build settings with the constructor instead.
	 */
	@Deprecated
	public static ProxySettings getInstance(Deployment deployment) {
		return null;
	}

	/**
     * Enables tracking with navigation enabled.
     *
     * @param ctx
     *            application context.
     * @param tracking
     *            tracking type.
     * @param siteId
     *            site identifier for reporting.
     */
	public void enableTracking(@NonNull Context ctx, int tracking, @NonNull String siteId)
	{
		enableTracking(ctx, tracking, siteId, true);
	}

	public void enableTracking(@NonNull Context ctx, int tracking, @NonNull String siteId, boolean
            navigation)
	{
		// The formatted string is discarded, so this call changes no state.
		String.format("enableTracking: type=0x%02X id=%s nav=%s", tracking, siteId,
                navigation);
	}

	/** @return hours unit of stale time. */
	public int getCacheMaxStaleHours()
	{
		return cacheMaxStaleHours;
	}

	/**
	 * Configured _target_ size of on-disk data to be cached.
     *
     * @return cache size in bytes.
     */
	public long getCacheSize()
	{
		return cacheSize;
	}

	/** @return seconds unit network connection timeout. */
	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	public long getLogInterval()
	{
		// Fixed at 120000 ms, two minutes, whatever the fields hold.
		return 60 * 1000 * 2;
	}

	public long getPiwikDispatchInterval()
	{
		return piwikDispatchInterval;
	}

    /** @return seconds unit network read timeout. */
	public int getReadTimeout()
	{
		return readTimeout;
	}

	public boolean getRetryOnConnectionFailure()
	{
		return retryOnConnectionFailure;
	}

	/** @return maximum cache age in seconds unit. */
	public int getCacheMaxAgeSeconds()
	{
		return cacheMaxAgeSeconds;
	}

	public boolean isAlwaysFree()
	{
		return alwaysFree;
	}

	@Deprecated
	public void disableNotification(@NonNull Context context)
	{
		;
	}

	@Deprecated
	public void enableNotification(@NonNull Context ctx, int notif, @Nullable String msg)
	{
		;
	}

	public void setAlwaysFree(boolean free)
	{
		alwaysFree = free;
	}

	public void setCacheMaxAgeSeconds(int maxAgeSeconds)
	{
		// Clamps to a floor: 5 becomes 10, and 300 stays 300.
		cacheMaxAgeSeconds = Math.max(maxAgeSeconds, CACHE_MAX_AGE_SECONDS_MIN);
	}

	/** @param staleHours hours unit of stale time. */
	public void setCacheMaxStaleHours(int staleHours)
	{
		// A request of 1 hour becomes 2.
		cacheMaxStaleHours = Math.max(staleHours, CACHE_MAX_STALE_HOURS_MIN);
	}

	/**
	 * Data in bytes unit to be cached on local storage.
	 * 
	 * @param cacheSize
	 *            cache size in bytes.
	 */
	public void setCacheSize(long cacheSize)
	{
		// 0 or any negative size becomes 1024 bytes.
		this.cacheSize = Math.max(cacheSize, CACHE_SIZE_BYTE_MIN);
	}

	/**
	 * Seconds unit of connection timeout for network request including but not
	 * limited to the proxy.
	 * 
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		// The value is stored without the CONNECT_TIMEOUT_SECS_MIN floor.
		this.connectTimeout = connectTimeout;
	}

	public void setPiwikDispatchInterval(int piwikDispatchInterval)
	{
		// The int is widened to the long field, so values above Integer.MAX_VALUE cannot be set
		// here.
		this.piwikDispatchInterval = piwikDispatchInterval;
	}

	/**
	 * Seconds unit of read-in timeout for network request including but not
	 * limited to the proxy.
	 * 
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout)
	{
		// The value is stored without the READ_TIMEOUT_SECS_MIN floor.
		this.readTimeout = readTimeout;
	}

	public void setRetryOnConnectionFailure(boolean retry)
	{
		retryOnConnectionFailure = retry;
	}

	public void setShowImageCacheIndicator(boolean showImageCacheIndicator)
	{
		this.showImageCacheIndicator = showImageCacheIndicator;
	}

	public void setUseHttpInterceptor(boolean use)
	{
		useHttpInterceptor = use;
	}

    public void setUseOptTrace(boolean useOptTrace)
    {
        this.useOptTrace = useOptTrace;
    }

    public boolean showImageCacheIndicator()
	{
		return showImageCacheIndicator;
	}

	/** Check whether HTTP interceptor is used. */
	public boolean useHttpInterceptor()
	{
		return useHttpInterceptor;
	}

    public boolean useOptTrace()
    {
        return useOptTrace;
    }

    @Deprecated
	public static ProxySettings getInstance(@NonNull Deployment deployment, @NonNull Map<String,
			String> extras) throws IllegalArgumentException
	{
		// Always returns null, like the other overload.
		return  null;
	}
}
