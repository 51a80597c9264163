/*
 * Holds the preference key names shared across the app, plus a static Config that other classes
 * read through Constants.mConfig. Config is built from an activity's resources and its
 * "MainActivity" preferences file, and it reads each value once in its constructor. Settings saved
 * later, such as those from the settings dialog, therefore change these fields only when a new
 * Config is built. Code such as the bookmark listener dereferences mConfig directly, so mConfig
 * must be assigned before that code runs.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

public class Constants {
    public static final String PREF_KEY_IMAGE_CACHE_INDICATOR = "sc_imagecacheindicator";
    public static final String PREF_KEY_SHOW_IMAGE = "sc_showimage";
    public static final String PREF_KEY_STARTURL = "sc_starturl";
    public static final String PREF_KEY_CACHE_SIZE = "sc_cachesize";
    public static final String PREF_KEY_FIRST_RUN = "sc_firstrun";
    public static final String PREF_KEY_MSG_NODE_ID = "msg_node_id";
    public static final String PREF_KEY_MSG_NODE_DATE = "msg_node_date";
    public static final String PREF_KEY_NAV_COUNT = "nav_count";
    public static final String PREF_KEY_RATED_APP = "rated_app";
    public static final String PREF_KEY_DECLINED_RATE_APP = "declined_rate_app";
    public static final String PREF_KEY_SHARED_APP = "shared_app";
    public static final String PREF_KEY_DECLINED_SHARE_APP = "declined_share_app";
    public static final String PREF_KEY_ALWAYS_FREE = "always_free";

    /**
     * This static field is null until assigned and is shared by every reader.
     */
    public static Constants.Config mConfig;

    public static final String BOOKMARK_URL_TAG = "binuTag";

    public Constants() {
    }

    public static class Config {
        public final boolean mUseDevMenu;
        public final String mStartUrl;
        public final int mCacheSize;
        public final int mCacheMaxAgeSeconds;
        public final int mCacheMaxStaleHours;
        public final int mConnectTimeout;
        public final int mReadTimeout;
        public final boolean mImageCacheIndicator;
        public final String mBaseUrl;
        public final int mAppIconTintColor;
        public final float mScreenDensity;
        public final int mScreenWidth;
        public final boolean mUseHttpInterceptor;
        public final boolean mUseOptTrace;
        public final boolean mFirstRun;
        public final int mMsgNodeDate;
        public final String mMsgNodeId;
        public final String mErrorTextTemplate;
        public final String mRestrictedTextTemplate;
        public final int mBookmarkLimit;
        public final boolean mDisableEMT;
        public final int mRateAtCount;
        public final String mBuildId;
        /**
         * Unlike the other fields, this one is not final and can be changed after construction.
         */
        public boolean mDisablePiwik;

        /**
         * Reads every setting from resources, from the "MainActivity" preferences and from the app
         * attributes. Several numeric values are clamped to a minimum.
         */
        public Config(BinuActivity mainActivity) {
            Resources resources = mainActivity.getResources();
            mUseDevMenu = resources.getBoolean(R.bool.includeDevMenu);

            // When the dev-menu resource is true, the start URL, cache size, cache indicator and
            // show-image flag come from saved preferences, with resource defaults. Otherwise only
            // resources are used, the indicator is off and show-image is left untouched.
            if(mUseDevMenu) {
                SharedPreferences preferences = mainActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
                mStartUrl = preferences.getString(Constants.PREF_KEY_STARTURL, mainActivity.getString(R.string.startUrl));
                // The cache size is clamped to at least 10, so a stored 0 becomes 10.
                mCacheSize = Math.max(preferences.getInt(Constants.PREF_KEY_CACHE_SIZE, resources.getInteger(R.integer.cacheSizeBytes)), 10);
                mImageCacheIndicator = preferences.getBoolean(Constants.PREF_KEY_IMAGE_CACHE_INDICATOR, false);
                Util.setShowImage(preferences.getBoolean(Constants.PREF_KEY_SHOW_IMAGE, true));
            } else {
                mStartUrl = mainActivity.getString(R.string.startUrl);
                mCacheSize = Math.max(resources.getInteger(R.integer.cacheSizeBytes), 10);
                mImageCacheIndicator = false;
            }

            // The floors are 10 for max age, 2 for stale hours and 3 for each timeout. A timeout
            // resource of 1 becomes 3.
            mCacheMaxAgeSeconds = Math.max(resources.getInteger(R.integer.cacheMaxAgeSeconds), 10);
            mCacheMaxStaleHours = Math.max(resources.getInteger(R.integer.cacheMaxStaleHours), 2);
            mConnectTimeout = Math.max(resources.getInteger(R.integer.connectTimeoutSecs), 3);
            mReadTimeout = Math.max(resources.getInteger(R.integer.readTimeoutSecs), 3);

            BinuAppAttributes appAttrib = BinuActivity.getAppAttributes();
            // The app node URL has every occurrence of the start URL's path replaced by "/". When
            // that path ends the node URL, this leaves the site root. Without app attributes the
            // base is just "/".
            mBaseUrl = appAttrib != null ? appAttrib.appNodeUrl.replace(Uri.parse(mStartUrl).getPath(), "/") : "/";

            // Action bar icons are tinted white unless the app attributes ask for dark icons.
            int color = android.R.color.white;
            if (appAttrib != null) {
                if (appAttrib.darkActionBarIcon) {
                    color = android.R.color.black;
                }
            }
            mAppIconTintColor = resources.getColor(color);
            mScreenDensity = resources.getDisplayMetrics().density;
            mScreenWidth = resources.getDisplayMetrics().widthPixels;
            mUseHttpInterceptor = resources.getBoolean(R.bool.useHttpInterceptor);

            mUseOptTrace = resources.getBoolean(R.bool.useOptTrace);

            // These values are read from the same preferences whether or not the dev menu is on.
            // First run defaults to true and the message date to 0.
            SharedPreferences preferences = mainActivity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            mFirstRun = preferences.getBoolean(Constants.PREF_KEY_FIRST_RUN, true);
            mMsgNodeDate = preferences.getInt(Constants.PREF_KEY_MSG_NODE_DATE, 0);
            mMsgNodeId = preferences.getString(Constants.PREF_KEY_MSG_NODE_ID, "");

            // Both error page templates are loaded from raw resources into memory once.
            mErrorTextTemplate = Util.readRawFile(mainActivity, R.raw.network_error_page);
            mRestrictedTextTemplate = Util.readRawFile(mainActivity, R.raw.restricted_error_page);
            mBookmarkLimit = resources.getInteger(R.integer.bookmarkLimit);
            mDisableEMT = resources.getBoolean(R.bool.disableEMT);
            mDisablePiwik = resources.getBoolean(R.bool.disablePiwik);
            mRateAtCount = resources.getInteger(R.integer.rateMsgAtCount);
            // The build id is kept as a decimal string.
            mBuildId = Integer.toString(resources.getInteger(R.integer.build_id));
        }
    }
}
