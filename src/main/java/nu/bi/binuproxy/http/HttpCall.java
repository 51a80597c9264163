package nu.bi.binuproxy.http;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the proxy requests. mHeaders starts with the X-Binu headers; the caller's headers are
 * added over them. A 2xx reply goes to onSuccess with its body text, any other to onFailure.
 */
public abstract class HttpCall implements Callback<ResponseBody> {
  public final String mUrl;
  public final Map<String, String> mHeaders;

  public HttpCall(String url, Map<String, String> headers, boolean sendContext) {
    mUrl = url;
    mHeaders = BinuHeaders.buildHeaders(sendContext, 0x200);
    if (headers != null) {
      mHeaders.putAll(headers);
    }
  }

  @Override
  public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
    if (!response.isSuccessful()) {
      onFailure(call, response);
      return;
    }
    String body;
    try {
      body = response.body() == null ? "" : response.body().string();
    } catch (IOException ie) {
      onNetworkingProblem(call, ie);
      return;
    }
    onSuccess(response, body);
  }

  public abstract void onFailure(Call<ResponseBody> call, Response<ResponseBody> response);

  public void onSuccess(Response<ResponseBody> response, String body) {
  }

  public void onNetworkingProblem(Call<ResponseBody> call, Throwable tr) {
    Log.e("HttpCall", "onNetworkingProblem: " + mUrl, tr);
  }
}
