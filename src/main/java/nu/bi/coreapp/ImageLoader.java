/*
 * Wraps the shared Picasso instance in Http.mPicasso with a small builder that records the URL,
 * placeholder, size, tag and network policy. into() turns those values into a Picasso request with
 * an ImageLoadCallback. download() asks ImageOptimizer for an optimized URL and display size, then
 * configures a fresh loader. load() returns a new loader carrying only the URL, so settings must
 * be applied after load(), as download() does. The Target callbacks do nothing.
 */
package nu.bi.coreapp;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashMap;

import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.http.Http;
import nu.bi.coreapp.layoutnodes.ImageNode;

public class ImageLoader implements Target {

    public String url;
    public int placeholderRes;
    public int height;
    public int width;
    public boolean fit = false;
    public boolean centerInside = false;
    public NetworkPolicy policy;
    public Object tag;
    public ImageView imageViewTarget;

    public ImageLoader() {
    }

    /** Causes the requests with the given tag to pause. */
    public static void pauseTag(Object tag) {
        Http.mPicasso.pauseTag(tag);
    }

    /** starts the processing of deferred requests associated with the given tag. */
    public static void resumeTag(Object tag) {
        Http.mPicasso.resumeTag(tag);
    }

    /** Toggle whether to display the indicators. */
    public static void setIndicatorsEnabled(boolean enabled) {
        Http.mPicasso.setIndicatorsEnabled(enabled);
    }

    public ImageLoader centerInside() {
        this.centerInside = true;
        return this;
    }

    /** Downloads the picture and sets onClickListener. */
    public void download(ImageView view, ImageNode node, int displayWidth, int displayHeight) {
        // ImageOptimizer fills this map with the display width and height under "dw" and "dh".
        HashMap<String, Integer> dimensions = new HashMap<>();
        String url = ImageOptimizer.optimize(displayWidth, displayHeight, node.getUrl(),
                null, node.getBinuImgOpt(), dimensions);
        // The optimizer's display size is stored on this loader and copied onto the new request
        // when either value is nonzero.
        resize(dimensions.get("dw"), dimensions.get("dh"));

        // load() starts from a fresh loader, so this loader's tag has to be passed on explicitly.
        ImageLoader image = new ImageLoader().load(url).
                tag(tag);
        if (width != 0 || height != 0) {
            image.resize(width, height);
        }

        if (fit) {
            image.fit();
        }
        if (centerInside) {
            image.centerInside();
        }

        // Images in immediate mode, or images with a click URL, load right away with the no-image
        // placeholder.
        if (ImageNode.mModeMap.get(node.getMode()) == ImageNode.Mode.IMMEDIATE || node.getClickUrl() != null)
            image.placeholder(R.drawable.no_image);
        else {
            // Any other image becomes a tap-to-load tile with a light background, padding in
            // pixels and a gray tint.
            view.setBackground(new ColorDrawable(Color.parseColor("#f6f6f6")));
            view.setPadding(30, 50, 30, 50);
            int[][] stateList = new int[][]{new int[0]};
            int lightGray = -2039584;
            int[] colors = new int[]{lightGray};
            ColorStateList tintList = new ColorStateList(stateList, colors);
            ImageViewCompat.setImageTintList(view, tintList);

            // The OFFLINE policy loads only from cache. When nothing is cached, the download icon
            // stays until the click listener, given this loader, the URL and the dimensions,
            // handles a tap.
            image.networkPolicy(NetworkPolicy.OFFLINE)
                    .placeholder(R.drawable.ic_file_download_black_24dp)
                    .fit().centerInside();
            view.setClickable(true);
            view.setOnClickListener(new ImageClickListener(this, url, dimensions, view));
        }
        image.into(view);
    }

    public ImageLoader fit() {
        this.fit = true;
        return this;
    }

    /** load and set picture in ImageView. */
    public void into(ImageView target) {
        this.imageViewTarget = target;
        Http.IMAGE_REQUEST_RESEND = false;
        RequestCreator request = Http.mPicasso.load(url);
        // A value of 0 means no placeholder was set.
        if (placeholderRes != 0) request.placeholder(placeholderRes);
        if (tag != null) request.tag(tag);
        // Only the width reaches Picasso, and a height of 0 keeps the aspect ratio. For example,
        // resize(200, 150) becomes resize(200, 0).
        if (width > 0 || height > 0) request.resize(width, 0);
        if (policy != null) request.networkPolicy(policy);
        // The callback receives this loader and the target view.
        request.into(imageViewTarget, new ImageLoadCallback(this, target));
    }

    public ImageLoader load(String url) {
        ImageLoader imageLoad = new ImageLoader();
        imageLoad.url = url;
        return imageLoad;
    }

    /** Sets the network policy; additional policies are ignored. */
    public ImageLoader networkPolicy(NetworkPolicy policy, NetworkPolicy... additional) {
        this.policy = policy;
        return this;
    }

    /**Set a placeholder until loaded */
    public ImageLoader placeholder(int placeholderRes) {
        this.placeholderRes = placeholderRes;
        return this;
    }

    /** Priority is ignored. */
    public ImageLoader priority(Picasso.Priority priority) {
        return this;
    }

    /**Resize the image to the specified size in pixels*/
    public ImageLoader resize(int width, int height) {
        // Negative sizes are clamped to 0, so resize(-1, 80) gives width 0 and height 80.
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
        return this;
    }

    /**Associate to a specific tag, flag */
    public ImageLoader tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /* Target callbacks, no-ops */
    @Override
    public void onBitmapFailed(Exception e, Drawable d) { }
    @Override
    public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom f) { }
    @Override
    public void onPrepareLoad(Drawable d) { }
}
