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
import retrofit2.http.PUT;
import retrofit2.http.Url;

public abstract class HttpPut extends HttpCall {


  public interface Service {
    @PUT
    Call<ResponseBody> put(@Url String url, @Header("Accept") String accept, @HeaderMap Map<String, String> headers,
                                     @Body RequestBody body);
  }

  public final String accept;
  public final RequestBody body;


  /**
   * The request sends mHeaders as prepared by the HttpCall constructor, not the raw headers
   * argument.
   */
  public HttpPut(String url, String accept, Map<String, String> headers, RequestBody body) {
    super(url, headers, false);
    this.accept = (accept == null) ? "*/*" : accept;
    this.body = body;
    Service service = Http.retrofit.create(Service.class);
    Call<ResponseBody> call = service.put(url, this.accept, mHeaders, body);
    call.enqueue(this);
  }

  @Override
  public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
    onNetworkingProblem(call, t);
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response) {
    // The flag bits come from the X-Binu response header, and the reason from the HTTP status
    // message.
    int flag = BinuHeaders.parseFlags(response.headers().get("X-Binu"));
    Http.ReasonCode reason = Http.parseReasonCode(response.message());
    String.format("onFailure: code=%d reason=%s flag=0x%08X", response.code(), reason, flag);
    if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
      if (reason == Http.ReasonCode.EAGAIN && ((flag & 0x10000) == 0x10000)) {
        // Server asks for a retry: resend with fresh Binu headers
        mHeaders.remove("X-Binu");
        // Removing the old Binu headers first means putAll below cannot overwrite the freshly
        // built ones, while other caller headers are carried over.
        mHeaders.remove("X-Binu-Context");
        HashMap<String, String> requestHeaders = BinuHeaders.buildHeaders(true, (flag & 0x20000) | flag);
        requestHeaders.putAll(mHeaders);
        // The new object's constructor enqueues the retry itself; it inherits this onFailure, so a
        // further EAGAIN answer leads to another retry.
        new DelegatingHttpPut(this, mUrl, accept, requestHeaders, body);
      }
    } else {
      Log.e("HttpCall", String.format("onFailure: [%d:%s]\nUnable to %s %s", response.code(), response.message(), call.request().method(), mUrl));
    }
  }

}
