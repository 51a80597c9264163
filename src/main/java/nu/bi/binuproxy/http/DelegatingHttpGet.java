/*
 * An HttpGet that forwards its success result and eTag to another HttpGet's onSuccess instead of
 * handling it itself.
 */
package nu.bi.binuproxy.http;

import java.util.HashMap;

import retrofit2.Response;

public final class DelegatingHttpGet extends HttpGet {

  public final HttpGet delegate;

  public DelegatingHttpGet(HttpGet delegate, String url, String accept, HashMap<String, String> headers) {
    super(url, accept, headers);
    this.delegate = delegate;
  }

  @Override
  public final void onSuccess(Response response, String eTag) {
    delegate.onSuccess(response, eTag);
  }

}
