/*
 * Used by HttpPut's retry: constructing it sends a new PUT at once, and a success is passed with
 * its eTag to the original HttpPut's onSuccess.
 */
package nu.bi.binuproxy.http;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Response;

public final class DelegatingHttpPut extends HttpPut {

  public final HttpPut delegate;

  public DelegatingHttpPut(HttpPut delegate, String url, String accept, HashMap<String, String> headers, RequestBody body) {
    super(url, accept, headers, body);
    this.delegate = delegate;
  }

  @Override
  public final void onSuccess(Response response, String eTag) {
    delegate.onSuccess(response, eTag);
  }

}
