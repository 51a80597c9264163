/*
 * Static helpers for the Binu proxy. sGet does a blocking GET and retries up to twice when the
 * server answers 500 with EAGAIN. sendBinuContext PUTs the Binu headers to the proxy's /client
 * endpoint at most once every eight minutes unless forced. getAbsoluteUrl resolves a link against
 * a page URL. Both network helpers return early when Http is not initialized.
 */
package nu.bi.binuproxy.http;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class HttpUtil {

  public static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

  // Time the Binu context was last sent to the server
  public static long lastContextSent = 0;


  public interface GetService {
    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);
  }

  /**
   * Returns null when Http is uninitialized or an IOException occurs; otherwise it returns the
   * last response, which may still be an error.
   */
  public static Response<ResponseBody> sGet(String url, @Nullable Map<String, String> args) {

    if (!Http.isInitialized()) {
      return null;
    }
    int retry = 0;
    System.out.println("HttpUtil: url=" + url);
    Map<String, String> headers = BinuHeaders.buildHeaders(false, 512);
    if (args != null && !args.isEmpty()) {
      // Extra args are sent as request headers and override Binu headers with the same name.
      headers.putAll(args);
    }
    Uri uri = Uri.parse(url).normalizeScheme();
    Map<String, String> params = new HashMap<>();
    // getQueryParameter returns the first value, so a repeated parameter name keeps only one
    // value.
    for (String name : uri.getQueryParameterNames()) {
      params.put(name, uri.getQueryParameter(name));
    }
    GetService service = Http.retrofit.create(GetService.class);
    Call<ResponseBody> call = service.get(url.replaceAll("\\?.*", ""), headers, params);
    Response<ResponseBody> response = null;
    try {
      for ( ; ; ) {
        System.out.println("HttpUtil"+"retry="+retry);
        response = call.execute();
        int flag = BinuHeaders.parseFlags(response.headers().get("X-Binu"));
        Http.ReasonCode reason = Http.parseReasonCode(response.message());

        // retry is only incremented for a 500, and values 1 and 2 allow a resend. When the third
        // 500 takes retry to 3, the loop breaks and returns that response, giving at most three
        // executions.
        if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && ++retry < 3 && reason == Http.ReasonCode.EAGAIN && ((flag & 0x10000) == 0x10000)) {
          // Server asks for a retry: resend with fresh Binu headers
          headers.remove("X-Binu");
          headers.remove("X-Binu-Context");
          // Only the server's 0x20000 bit is kept, combined with 0x200.
          Map<String, String> requestHeaders = BinuHeaders.buildHeaders(true, (flag & 0x20000) | 0x200);
          requestHeaders.putAll(headers);
          for (String key : headers.keySet())
          {
            requestHeaders.put(key, headers.get(key));
          }
          // A new Call is built because a Retrofit Call can be executed only once.
          call = service.get(url.replaceAll("\\?.*", ""), requestHeaders, params);
        } else {
          break;
        }
      }
    } catch (IOException e) {
      Log.e("HttpUtil", "sGet: ", e);
      return null;
    }
    return response;
  }


  public static void sendBinuContext() {
    sendBinuContext(false);
  }
  public static void sendBinuContext(boolean force) {
    sendBinuContext(force, null);
  }

  public String getAbsoluteUrl(String url, String origin)
  {
    String base;
    if (url.matches("http[s]*://.*"))
    {
      return url;
    }
    if (url.substring(0, 1).equals("/"))
    {
      // its a slash-URL
      int pos = origin.indexOf('/', 8);
      if (pos >= 8)
      {
        base = origin.substring(0, pos);
      }
      else
      {
        base = origin;
      }
    }
    else
    {
      int pos = origin.lastIndexOf('/');
      if (pos >= 8)
      {
        base = origin.substring(0, pos + 1);
      }
      else
      {
        base = origin + '/';
      }
    }
    return base + url;
  }



  /**
   * customUid is appended to the X-Binu header only when that header exists.
   */
  public static void sendBinuContext(boolean force, final String customUid)
  {
    final long now = System.currentTimeMillis();
    if (!Http.isInitialized()) {
      return;
    }

    // 480000 ms is eight minutes.
    if (lastContextSent+480000 < now || force)
    {
      // OkHttp requires a body for PUT, so an empty text/plain body is sent.
      RequestBody requestBody = RequestBody.create("", TEXT_PLAIN);
      String url = Http.getProxyUrl() + "/client";
      Map<String, String> headers = BinuHeaders.getHeaders(true);
      if (customUid != null && headers.containsKey("X-Binu"))
      {
        headers.put("X-Binu",
                headers.get("X-Binu") +
                        ", custUid=" + customUid);
      }
      Request request = new Request.Builder()
              .url(url)
              .headers(Headers.of(headers))
              .put(requestBody)
              .build();
      // A new default OkHttpClient is used, not Http.retrofit, so none of the interceptors shown
      // here apply.
      OkHttpClient client = new OkHttpClient.Builder().build();
      client.newCall(request)
              .enqueue(new ContextSendCallback());
      // The timestamp is set when the call is enqueued, not on success, so a failed send still
      // suppresses the next one for eight minutes.
      lastContextSent = now;
    }
  }
}
