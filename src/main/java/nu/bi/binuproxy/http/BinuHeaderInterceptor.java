/*
 * OkHttp interceptor that adds every header from BinuHeaders.buildHeaders(true, 512) to each
 * outgoing request, then passes the request down the chain.
 */
package nu.bi.binuproxy.http;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class BinuHeaderInterceptor implements Interceptor {

  @Override
  public final Response intercept(Chain chain) throws IOException {
    Request.Builder requestBuilder = chain.request().newBuilder();
    HashMap<String, String> requestHeaders = BinuHeaders.buildHeaders(true, 512);
    for (String key : requestHeaders.keySet()) {
      // addHeader appends rather than replaces, so a header name already on the request ends up
      // with two values.
      requestBuilder.addHeader(key, requestHeaders.get(key));
    }
    return chain.proceed(requestBuilder.build());
  }

}
