/*
 * Callback for the asynchronous context upload that only reports the outcome: a failure is logged
 * with its stack trace, and a response is printed as OK or with its code and message.
 */
package nu.bi.binuproxy.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ContextSendCallback implements Callback {

  @Override
  public final void onFailure(Call call, IOException e) {
    Log.e("HttpUtil", "onFailure: Sending binu context");
    e.printStackTrace();
  }

  @Override
  public final void onResponse(Call call, Response response) {
    System.out.println("Sending Context - "
            + (response.isSuccessful() ? "OK" : ("FAILED [" + response.code() + " " + response.message() + "]")));
    // Closing releases the connection; the body is never read.
    response.close();
  }

}
