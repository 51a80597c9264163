package nu.bi.binuproxy;

@SuppressWarnings("unused")

/**
 * Environment URL configuration.
 *
 * <p>Defines auxiliary server URLs for different stage of deployment.
 */
public enum Deployment {
    /**
     * Image server values carry no scheme; BinuProxy prepends the protocol from the settings
     * extras.
     */
    PRODUCTION("http://gateway.example", "https://settings.example",
            "media.example", "http://redirect.example/", "http://promo.example",
            "https://stats.example/"),

    SANDBOX("http://gateway-staging.example",
            "https://settings-staging.example", "media.example",
            "http://redirect-staging.example/", "http://promo.example", "https://stats.example/"),

    SYSTEST("https://gateway-qa.example:443",
            "https://settings-qa.example",
            "media-qa.example", "http://redirect-qa.example/",
            "http://promo-qa.example", "https://metrics-qa.example/");

    /**
     * Proxy URL.
     */
    public final String mProxy;

    /**
     * Additional proxy is currently not supported.
     */
    public final String[] mSecondaryProxies = new String[0];

    /**
     * Default image manipulation URL.
     */
    public final String mImageServer;

    /**
     * Config server URL.
     */
    public final String mConfigServerUrl;

    /**
     * URL encoder that is residing in advertisement server to process ad
     * requests.
     */
    public final String mUrlEncoder;

    /**
     * Tracking server URL.
     */
    public final String mPiwikServer;

    /**
     * Ad-server configuration URL.
     */
    public final String mAdServerUrl;

    /**
     * Arguments come in the order proxy, config server, image server, URL encoder, ad server,
     * tracking. This differs from the field order, and new constants must follow it.
     */
    Deployment(String proxy, String conf, String imgSvr, String encSvr,
               String adSvr, String tracking) {
        mProxy = proxy;
        mImageServer = imgSvr;
        mUrlEncoder = encSvr;
        mAdServerUrl = adSvr;
        mPiwikServer = tracking;
        mConfigServerUrl = conf;
    }
}
