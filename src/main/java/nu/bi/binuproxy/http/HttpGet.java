/*
 * GET request sent as soon as it is constructed, with the query string moved into a parameter map
 * and results delivered to this object. Construction does nothing if Http is not initialised. A
 * 500 response with reason EAGAIN and flag 0x010000 is handed to a new DelegatingHttpGet with
 * rebuilt Binu headers; other failures are logged.
 */
package nu.bi.binuproxy.http;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public abstract class HttpGet extends HttpCall {
  public final String acceptType;


  public HttpGet(final String url, final String acceptType, final Map<String, String> headers) {
    super(url, headers, true);
  
    // A null accept type asks for any content.
    this.acceptType = (acceptType == null) ? "*/*" :  acceptType;
    if (!Http.isInitialized()) {
      // No request is sent, so no callback will follow.
      return;
    }
    
    Uri uri= Uri.parse(url).normalizeScheme();
  
    Map<String, String> queryParams = new HashMap<>();
    String value;
    for (String name : uri.getQueryParameterNames()) {
      value = uri.getQueryParameter(name);
      // A name repeated in the query keeps only its first value, and a name without a value maps
      // to an empty string.
      queryParams.put(name, value == null ? "" : value);
    }

    Http.retrofit.create(Service.class)
            .get(url.replaceAll("\\?.*", ""), this.acceptType, mHeaders, queryParams)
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
              // Stale Binu headers are removed so that the copy below cannot overwrite the rebuilt
              // ones.
              mHeaders.remove("X-Binu");
              mHeaders.remove("X-Binu-Context");
              flags |= flags & 0x020000;
              final HashMap<String, String> headers = BinuHeaders.buildHeaders(true, flags);

              // The remaining caller headers overwrite any built header with the same name.
              for (String key : this.mHeaders.keySet()) {
                headers.put(key, this.mHeaders.get(key));
              }
              new DelegatingHttpGet(this, this.mUrl, acceptType, headers);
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
    @GET
    Call<ResponseBody> get(@Url String url,
                           @Header("Accept") String acceptType,
                           @HeaderMap Map<String, String> headerMap,
                           @QueryMap Map<String, String> queryParams);
  }
}
