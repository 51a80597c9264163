/*
 * Fetches a remote image through the shared Picasso instance and sets it as a menu item's icon,
 * with this object acting as its own Picasso Target. loadIcon requests an image sized to 48 dp
 * square via ImageOptimizer, tags the request "menuItemIcon" and uses low priority unless another
 * is given. onBitmapLoaded wraps the bitmap in a BitmapDrawable; the failure and prepare callbacks
 * do nothing, so the item keeps whatever icon it had.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.http.Http;

public class MenuItemIconLoader implements Target
{
  public final static int iconWidth = Util.dpToPixel(48);
  public final static int iconHeight = Util.dpToPixel(48);
  public final String url;
  public final Context context;
  public final MenuItem menuItem;


  public MenuItemIconLoader(Context context, MenuItem menuItem, String url) {
    this.context = context;
    this.menuItem = menuItem;
    this.url = url;
  }

  public void loadIcon() {
    loadIcon(Picasso.Priority.LOW);
  }

  @Override
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
    Drawable bitDraw = new BitmapDrawable(context.getResources(), bitmap);
    menuItem.setIcon(bitDraw);
  }
  @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {}
  @Override public void onPrepareLoad(Drawable placeHolderDrawable) {}

  public void loadIcon(Picasso.Priority priority) {
    // A null or empty URL starts no request, and the item's icon stays as it is.
    if (url == null || url.isEmpty()) return;
    String imgUrl = ImageOptimizer.optimize(iconWidth, iconHeight, url, null);
    Http.mPicasso.load(imgUrl).noPlaceholder().tag("menuItemIcon").priority(priority).into(this);
  }
}
