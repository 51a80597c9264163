/*
 * On click, loads the image at url again into imageView, with the no_image placeholder, the size
 * from the params entries "dw" and "dh", and the tag of the originating loader.
 */
package nu.bi.coreapp;

import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

public final class ImageClickListener implements View.OnClickListener {
    public final ImageLoader loader;
    public final String url;
    public final HashMap params;
    public final ImageView imageView;

    public ImageClickListener(ImageLoader loader, String url, HashMap<String, Integer> params, ImageView imageView) {
        this.loader = loader;
        this.url = url;
        this.params = params;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View view) {
        new ImageLoader()
                .load(url)
                .placeholder(R.drawable.no_image)
                .resize((Integer)params.get("dw"), (Integer)params.get("dh"))
                .tag(loader.tag)
                .into(imageView);
    }
}
