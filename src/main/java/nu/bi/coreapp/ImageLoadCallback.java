/*
 * Picasso callback for one ImageLoader request. On success it strips the placeholder styling from
 * the ImageView; on failure it retries the load once through the shared Http.mPicasso, unless the
 * loader was in offline mode.
 */
package nu.bi.coreapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;

import nu.bi.binuproxy.http.Http;

public final class ImageLoadCallback implements Callback {
    public final ImageLoader loader;
    public final ImageView imageView;
    public ImageLoadCallback(ImageLoader loader, ImageView imageView) {
        this.loader = loader;
        this.imageView = imageView;
    }

    @Override
    public void onSuccess() {
        // we clear the background to allow the TRANSPARENT (00000000) to
        // be replaced with ARGB image colour channels
        imageView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        // Padding and tint are removed so the loaded image fills the view in its own colours.
        imageView.setPadding(0,0,0,0);
        ImageViewCompat.setImageTintList(imageView, null);
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        // An OFFLINE request is not retried; otherwise the same URL and size are requested again
        // into the loader's imageViewTarget.
        if (loader.policy != NetworkPolicy.OFFLINE) {
            // The flag is set before the retry request is queued.
            Http.IMAGE_REQUEST_RESEND = true;
            Http.mPicasso.load(loader.url)
                    .placeholder(R.drawable.no_image)
                    .resize(loader.width, loader.height)
                    .into(loader.imageViewTarget);
        }
    }
}
