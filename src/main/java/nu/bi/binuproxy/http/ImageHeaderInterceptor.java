/*
 * Interceptor for image requests: it asks for any image type, sets a fixed Referer, and appends
 * the headers from BinuHeaders.buildHeaders(false, 1536).
 */
package nu.bi.binuproxy.http;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageHeaderInterceptor implements Interceptor {

  @Override
  public final Response intercept(Chain chain) throws IOException {
    Request.Builder requestBuilder = chain.request().newBuilder();
    requestBuilder.addHeader("Accept", "image/*");
    requestBuilder.addHeader("Referer", "http://image.cdn.example/");
    HashMap<String, String> requestHeaders = BinuHeaders.buildHeaders(false, 1536);
    for (String key : requestHeaders.keySet()) {
      requestBuilder.addHeader(key, requestHeaders.get(key));
    }
    return chain.proceed(requestBuilder.build());
  }

}
