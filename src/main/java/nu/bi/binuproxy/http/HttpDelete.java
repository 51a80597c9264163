/*
 * DELETE request with a body, sent through Retrofit as soon as it is constructed, with results
 * delivered to this object. A 500 response with reason EAGAIN and flag 0x10000 set is handed to a
 * new DelegatingHttpDelete with freshly built Binu headers; other HTTP failures are logged.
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
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;

public abstract class HttpDelete extends HttpCall {
  public final RequestBody body;
  
  public interface Service {
    /**
     * The path is inserted unencoded, relative to Retrofit's base URL, and a body is allowed even
     * though the method is DELETE.
     */
    @HTTP(method = "DELETE", path = "{path}", hasBody = true)
    Call<ResponseBody> delete(@Path(value = "path", encoded = true) String path, @HeaderMap Map<String, String> headers, @Body RequestBody body);
  }
  
  public HttpDelete(String url, Map<String, String> headers, RequestBody body) {
    super(url, headers, false);
    
    this.body = body;

    // Requires Http.init to have built Retrofit; the request is enqueued during construction.
    Http.retrofit.create(Service.class).delete(url, mHeaders, body).enqueue(this);
  }
  
  @Override
  public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable tr) {
    // Transport errors such as timeouts go to onNetworkingProblem.
    onNetworkingProblem(call, tr);
  }
  
  @Override
  public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response) {
    int code = response.code();
    int flags = BinuHeaders.parseFlags(response.headers().get("X-Binu"));
    Http.ReasonCode reason = Http.parseReasonCode(response.message());
    String.format("onFailure: code=%d reason=%s flag=0x%08X", code, reason, flags);
    
    switch (code) {
      case HttpURLConnection.HTTP_INTERNAL_ERROR:
        switch (reason) {
          case EAGAIN:
            if ((flags & 0x10000) == 0x10000) {
              // Removed so that putAll below cannot overwrite the rebuilt headers with the stale
              // ones.
              mHeaders.remove("X-Binu");
              mHeaders.remove("X-Binu-Context");
              flags |= flags & 0x020000;
              HashMap<String, String> headers = BinuHeaders.buildHeaders(true, flags);
              // The remaining caller headers overwrite any built header with the same name.
              headers.putAll(mHeaders);
              new DelegatingHttpDelete(this, this.mUrl, headers, body);
            }
        }
        break;
      
      default:
        // Codes other than 500 are logged; a 500 that is not resent returns without logging.
        Log.e("HttpCall", String.format("onFailure: [%d:%s]\nUnable to %s %s", response.code(), response.message(), call.request().method(), mUrl));
        break;
    }
  }
}
