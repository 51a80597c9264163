/*
 * Holds the process-wide HTTP state: Retrofit, the Picasso image loader, OkHttp clients routed
 * through the proxy, the response cache and the error page templates. init must run before
 * requests are made. It picks the proxy address, builds one base client and derives variants from
 * it, then loads the templates. Other classes read these static fields and the two resend switches
 * directly.
 */
package nu.bi.binuproxy.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.R;
import nu.bi.binuproxy.Util;

import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class Http {
  /**
   * Names matched against the HTTP reason phrase of a failed response.
   */
  public enum ReasonCode {
    EAGAIN,
    ETIMEDOUT,
    ENOENT,
    EPERM,
    ENOSPC,
    UNKNOWN
  }
  
  public static ReasonCode parseReasonCode(final String name) {
    try {
      // Matching ignores case, so "eagain" gives EAGAIN. Any other text gives UNKNOWN, while a
      // null name throws NullPointerException.
      return ReasonCode.valueOf(name.toUpperCase());
    }
    catch (IllegalArgumentException iae) {
      return ReasonCode.UNKNOWN;
    }
  }
  
  /**
   * Read by BinuHeaders: while IMAGE_REQUEST_RESEND is true or APP_NET_CHANGE_SENT is false, every
   * header build sends the context.
   */
  public static boolean IMAGE_REQUEST_RESEND = false;
  public static boolean APP_NET_CHANGE_SENT = false;
  
  public static Retrofit retrofit;
  public static Picasso mPicasso;
  public static OkHttpClient client, binuHeaderClient;
  public static Cache responseCache;
  public static File cacheDir;
  public static ConnectivityManager connectivityManager;
  public static ProxyAddressPicker proxyAddressPicker;
  public static ProxySettings proxySettings;

  public static String clientIp = "0";

  /**
   * Templates loaded from raw resources in init and used as format strings by HttpBinuGet; a
   * resource that cannot be read leaves its template empty.
   */
  public static String netErrorPage;
  public static String restrictedErrorPage;
  
  public static void init(Context context) {
    proxySettings = BinuProxy.getSettings();
    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  
    proxyAddressPicker = new ProxyAddressPicker();
    String endPoint = proxyAddressPicker.toUrlString();
    // Every request made by the built clients goes through this HTTP proxy.
    Proxy binuProxy= new Proxy(Proxy.Type.HTTP, proxyAddressPicker.proxyAddress);
  
    String proxyProtocol = BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_PROXY_PROTOCOL);
  
    final Retrofit.Builder rBuilder = new Retrofit.Builder();
    File cacheDir = context.getCacheDir();
    if (cacheDir == null) {
      // Without a cache directory no proxied client is built, and Retrofit and Picasso fall back
      // to their own default clients.
      client = null;
    } else {
      Http.cacheDir = new File(cacheDir, "HttpResponseCache");
      CookieManager cookieManager = new CookieManager();
      // The cache lives in HttpResponseCache under the app cache directory and is sized from the
      // settings.
      responseCache = new Cache(Http.cacheDir, proxySettings.getCacheSize());
      cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
      try {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(binuProxy)
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .connectTimeout(proxySettings.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(proxySettings.getReadTimeout(), TimeUnit.SECONDS)
                .addInterceptor(new CacheStaleInterceptor())
                .retryOnConnectionFailure(proxySettings.getRetryOnConnectionFailure())
                .proxyAuthenticator(new ProxyAuthenticator(context))
                .cache(responseCache);
      
        // For the https protocol, sockets come from the default SSL socket factory, and both TLS
        // and cleartext connection specs are allowed.
        if (Objects.equals(proxyProtocol, "https")) {
          builder.connectionSpecs(Arrays.asList(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                  .socketFactory(new DelegatingSocketFactory(SSLSocketFactory.getDefault()));
        }
        client = builder.build();
      }
      catch (Exception e) {
        e.printStackTrace();
        // A failure while building leaves client null, which takes the fallback branch below.
        client = null;
      }
    }

    if (client == null) {
      retrofit = rBuilder
              .baseUrl(endPoint)
              .build();
      // Picasso keeps its default downloader instead of the proxied client.
      mPicasso = new Picasso.Builder(context).build();
    } else {
      retrofit = rBuilder
              .client(client)
              .baseUrl(endPoint)
              .build();
    
      // Only binuHeaderClient gets BinuHeaderInterceptor, and only Picasso's client gets
      // ImageHeaderInterceptor. retrofit uses the bare client. newBuilder shares the pool and
      // cache.
      binuHeaderClient = client.newBuilder()
              .addInterceptor(new BinuHeaderInterceptor())
              .build();
    
      mPicasso = new Picasso.Builder(context)
              .downloader(new OkHttp3Downloader( client.newBuilder()
                      .addInterceptor(new ImageHeaderInterceptor())
                      .build()))
              .build();
    }

    mPicasso.setIndicatorsEnabled(proxySettings.showImageCacheIndicator());

    netErrorPage = Util.readRawFile(context, R.raw.net_error_t);
    restrictedErrorPage = Util.readRawFile(context, R.raw.restricted_error_t);
  }

  /**
   * True once init has assigned both retrofit and mPicasso, in either branch.
   */
  public static boolean isInitialized() {
    return retrofit != null && mPicasso != null;
  }

  public static boolean clearCache() {
    try {
      // Requires init to have built a response cache; an IOException is logged and reported as
      // false.
      responseCache.evictAll();
      return true;
    }
    catch (IOException ie) {
      Log.e("Http", "clearCache: ignored", ie);
      return false;
    }
  }
  
  public static String getClientIpAddr() {
    return clientIp;
  }
  
  public static @Nullable InetSocketAddress getProxySocketAddress() {
    // Null until init has created the picker.
    return proxyAddressPicker == null? null : proxyAddressPicker.proxyAddress;
  }
  
  public static String getProxyUrl() {
    if (proxyAddressPicker == null ) {
      // Before init, the configured deployment proxy string is returned instead.
      return BinuProxy.getSettings().mDeployment.mProxy;
    } else {
      return proxyAddressPicker.toUrlString();
    }
  }
}
