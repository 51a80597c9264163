/*
 * Lets GET requests accept stale cached responses when the device is offline or the URL carries a
 * binuTag query parameter. The tag's value sets the staleness limit in days and is removed from
 * the URL. Without a tag, the limit comes from the proxy settings, in hours.
 */
package nu.bi.binuproxy.http;

import android.net.NetworkInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import nu.bi.binuproxy.Util;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class CacheStaleInterceptor implements Interceptor {

  @Override
  public final Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    HttpUrl url = request.url();
    String query = url.query();
    boolean hasBinuTag = query != null && query.contains("binuTag");
    NetworkInfo networkInfo = Http.connectivityManager.getActiveNetworkInfo();
    // Non-GET requests always pass through unchanged, and a null NetworkInfo counts as offline.
    if ((networkInfo == null || !networkInfo.isConnected() || hasBinuTag) && request.method().equalsIgnoreCase("GET")) {
      // The limit is in hours, so binuTag=3 gives 3 * 24 = 72 hours of allowed staleness.
      int maxStale = hasBinuTag ?
              Util.getIntValue(request.url().queryParameter("binuTag"), 2) * 24 :
              Http.proxySettings.getCacheMaxStaleHours();
      // Strip binuTag so the cache lookup uses the untagged URL. Example: "?a=1&binuTag=3" becomes
      // "?a=1", and "?binuTag=3&a=1" becomes "?a=1".
      HttpUrl modUrl = url.newBuilder().removeAllQueryParameters("binuTag").build();
      String.format("intercept: url=%s maxStale=%d", modUrl.toString(), maxStale);
      // maxStale lets the cache answer with a response up to this many hours past its freshness
      // lifetime.
      CacheControl cacheControl = new CacheControl.Builder().maxStale(maxStale, TimeUnit.HOURS).build();
      request = request.newBuilder().url(modUrl).cacheControl(cacheControl).build();
    }
    return chain.proceed(request);
  }

}
