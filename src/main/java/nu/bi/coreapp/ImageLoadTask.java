/*
 * Posted to an image view so it runs after layout, then downloads the image node at the view's
 * width and the content group's measured height.
 */
package nu.bi.coreapp;

import android.widget.ImageView;

import nu.bi.coreapp.layoutnodes.ImageNode;

public final class ImageLoadTask implements Runnable {
    public final WelcomeFragment fragment;
    public final ImageView imageView;
    public final ImageNode node;

    public ImageLoadTask(WelcomeFragment fragment, ImageView v, ImageNode node) {
        this.fragment = fragment;
        imageView = v;
        this.node = node;
    }

    @Override
    public final void run() {
        int width = imageView.getWidth();
        int height = fragment.contentGroup.getMeasuredHeight();
        // A width of zero means the view has not been laid out yet, and no download starts.
        if (width > 0) {
            node.setMode("immediate");
            ImageLoader loader = new ImageLoader().tag("imageView");
            loader.download(imageView, node, width, height);
        }
    }
}
