/*
 * An HttpDelete that hands its success result, with the eTag, to another HttpDelete's onSuccess,
 * so the result of this new request reaches the delegate's handler.
 */
package nu.bi.binuproxy.http;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Response;

public final class DelegatingHttpDelete extends HttpDelete {

  public final HttpDelete delegate;

  public DelegatingHttpDelete(HttpDelete delegate, String url, HashMap<String, String> headers, RequestBody body) {
    super(url, headers, body);
    this.delegate = delegate;
  }

  @Override
  public final void onSuccess(Response response, String eTag) {
    delegate.onSuccess(response, eTag);
  }

}
