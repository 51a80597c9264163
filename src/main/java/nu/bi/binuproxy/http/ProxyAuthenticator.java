/*
 * OkHttp proxy authenticator that answers a proxy challenge once with Basic credentials: the Binu
 * app id is the user name and the device's ANDROID_ID is the password, sent together with fresh
 * Binu headers.
 */
package nu.bi.binuproxy.http;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;

import nu.bi.binuproxy.BinuProxy;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class ProxyAuthenticator implements Authenticator {

  public final String androidId;

  public ProxyAuthenticator(Context context) {
    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  @Override
  public final Request authenticate(Route route, Response response) {
    if (response.request().header("Proxy-Authorization") != null) {
      return null; // Give up, we've already attempted to authenticate.
    }
    String credential = Credentials.basic(Integer.toString(BinuProxy.getBinuAppId()), androidId);
    HashMap<String, String> requestHeaders = BinuHeaders.buildHeaders(true, 512);
    requestHeaders.put("Proxy-Authorization", credential);
    // headers() replaces all of the original request's headers with the Binu set plus
    // Proxy-Authorization, so headers from the first attempt are not resent.
    return response.request().newBuilder().headers(Headers.of(requestHeaders)).build();
  }

}
