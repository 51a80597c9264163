package nu.bi.binuapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "wsb.wrap.client";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "standard";
    public static final String PROXY_NAME = "production";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1";
    public static final long BUILD_TIMESTAMP = 1786534101202L;
    public static final String VERSION_TAG = "4.0.23";
    public static final String CONFIG_URL = "https://config.service.example";
}
