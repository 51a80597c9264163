/*
 * Value holder pairing a context with a URL, tagged with the Marker interface.
 */
package nu.bi.coreapp;

import android.content.Context;

public final class UrlLinkTarget implements Marker{
  public final Context context;
  public final String url;

  public UrlLinkTarget(Context ctx, String url) {
    context = ctx;
    this.url = url;
  }
}
