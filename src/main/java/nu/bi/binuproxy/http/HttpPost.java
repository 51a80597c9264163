/*
 * POST request with a body, sent through Retrofit on construction to the full URL with the given
 * accept type and headers, with results coming back to this object. A 500 response with reason
 * EAGAIN and flag 0x010000 is handed to a new DelegatingHttpPost with rebuilt Binu headers and the
 * same body; other codes are logged.
 */
package nu.bi.binuproxy.http;

import android.util.Log;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public abstract  class HttpPost extends HttpCall {
  public final RequestBody body;
  public final String acceptType;
  
  
  public HttpPost(String url, String acceptType, Map<String, String> headers, RequestBody body) {
    super(url, headers, true);

    // A null accept type asks for any content.
    this.acceptType = (acceptType == null) ? "*/*" :  acceptType;
    this.body = body;

    // Unlike HttpGet, there is no initialisation check, so Http.retrofit must already be built.
    Http.retrofit.create(Service.class)
            .post(url, this.acceptType, mHeaders, body)
            .enqueue(this);
  }
  
  
  @Override
  public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable tr) {
    onNetworkingProblem(call, tr);
  }
  
  
  @Override
  public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response) {
    int flags = 0;
    
    int code = response.code();
    flags = BinuHeaders.parseFlags(response.headers().get("X-Binu"));
    Http.ReasonCode reason = Http.parseReasonCode(response.message());
    String.format("onFailure: code=%s flag=%08X", reason, flags);
    
    switch (code) {
      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        switch (reason) {
          case EAGAIN:
            if ((flags & 0x010000) == 0x010000) {
              // Stale Binu headers are removed so that putAll below cannot overwrite the rebuilt
              // ones.
              mHeaders.remove("X-Binu");
              mHeaders.remove("X-Binu-Context");
              flags |= flags & 0x020000;
              HashMap<String, String> headers = BinuHeaders.buildHeaders(true, flags);
              headers.putAll(mHeaders);
              new DelegatingHttpPost(this, this.mUrl, acceptType, headers, body);
            }
        }
        break;

      default:
        // Codes other than 500 are logged; a 500 that is not resent returns without logging.
        Log.e("HttpCall", String.format("onFailure: [%d:%s]\nUnable to %s %s", response.code(), response.message(), call.request().method(), mUrl));
        break;
    }
  }


  public interface Service {
    /**
     * The url is used as given, query string included.
     */
    @POST
    Call<ResponseBody> post(@Url String url,
                            @Header("Accept") String acceptType,
                            @HeaderMap Map<String, String> headers,
                            @Body RequestBody body);
  }
}
