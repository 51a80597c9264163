/*
 * GET request whose failures, from an HTTP 500 or from the network, become an XML error page
 * delivered through onSuccess. The reason phrase selects the page, and EAGAIN or codes other than
 * 500 go to HttpGet's resend handling.
 */
package nu.bi.binuproxy.http;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An HttpBinuGet call does a GET request to the proxy and
 *  expects an XML response.
 */
public abstract class HttpBinuGet extends HttpGet {
  
  public final String netErrorFormat;
  public final String restrictedErrorFormat;
  
  public static final MediaType XML_MEDIA_TYPE = MediaType.parse("application/xml");
  
  public HttpBinuGet(String url) {
    this(url, null);
  }
  
  public HttpBinuGet(String url, Map<String, String> extraHeaders) {
    this(url, extraHeaders, Http.netErrorPage, Http.restrictedErrorPage);
  }
  
  /**
   * Each format must take one string argument; by default they are the templates Http.init loaded.
   */
  public HttpBinuGet(String url, Map<String, String> extraHeaders, String netErrorFormat, String restrictedErrorFormat) {
    super(url, XML_MEDIA_TYPE.toString(), extraHeaders);
    this.netErrorFormat = netErrorFormat;
    this.restrictedErrorFormat = restrictedErrorFormat;
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Response<ResponseBody> response) {
    Http.ReasonCode reason= Http.parseReasonCode(response.message());

    // EAGAIN is excluded so that HttpGet can resend the request.
    if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && reason != Http.ReasonCode.EAGAIN) {
      switch(reason) {
        case ENOSPC:
        case EPERM:
          // Storage and permission reasons use the restricted page with the raw reason phrase.
          onSuccess(response,
                  String.format(restrictedErrorFormat, response.message()));
          break;

        default:
          // A known reason is shown by name, so "etimedout" appears as ETIMEDOUT; unknown text
          // such as "Bad Gateway" is shown as received.
          String errMsg = (reason == Http.ReasonCode.UNKNOWN) ? response.message() : reason.toString();
          onSuccess(response, String.format(netErrorFormat, errMsg));
          break;
      }
    }
    else {
      super.onFailure(call, response);
    }
  }

  @Override
  public void onSuccess(Response<ResponseBody> response, String xmlText) {
    super.onSuccess(response, xmlText);
    
    // a networking problem reports its error page without a response
    if (response != null) {
      BinuHeaders.parseFlags(response.headers().get("X-Binu"));
    }
  }

  @Override
  public void onNetworkingProblem(Call<ResponseBody> call, Throwable tr) {
    // The response passed is null, which onSuccess allows for.
    onSuccess(null, String.format(netErrorFormat, "Network Error"));
  }
}
