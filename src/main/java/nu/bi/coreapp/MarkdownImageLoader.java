package nu.bi.coreapp;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.http.Http;

/**
 * Picasso target that swaps a placeholder ImageSpan for the loaded bitmap. Loaders run one at a
 * time, and each starts the next one when it succeeds or fails.
 */
public class MarkdownImageLoader implements Target {
    public final int maxWidth;
    public ArrayList loaders;
    public MarkdownView view;
    public SpannableStringBuilder text;
    public int index;
    public ImageSpan span;
    public Uri uri;

    public MarkdownImageLoader(ImageSpan span, Uri uri, int maxWidth, int maxHeight) {
        this.span = span;
        this.uri = uri;
        // Negative limits are clamped to 0.
        this.maxWidth = Math.max(0, maxWidth);
    }

    public void loadInto(MarkdownView view, SpannableStringBuilder text, ArrayList<MarkdownImageLoader> loaders, int index) {
        this.view = view;
        this.text = text;
        this.loaders = loaders;
        this.index = index;

        // Optimize the image url, then load it
        HashMap<String, Integer> dimensions = new HashMap<String, Integer>();
        // optimize writes the target size into dimensions as "dw" and "dh". The bitmap is resized
        // only when "dw" is positive.
        uri = Uri.parse(ImageOptimizer.optimize(maxWidth, 0,
                uri.toString(), this.view.getStyle().getImgOpt(), null, dimensions));
        if(dimensions.get("dw") > 0) {
            Http.mPicasso.load(uri).resize(dimensions.get("dw"), dimensions.get("dh")).into(this);
        } else {
            Http.mPicasso.load(uri).into(this);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap loaded, Picasso.LoadedFrom from) {
        // The span's current position is read so the new span covers the same object character.
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);

        ImageSpan newSpan = new ImageSpan(view.getContext(), loaded);
        // The old span must be removed before setting the new one, or both would draw over the
        // same character.
        text.removeSpan(span);
        span = newSpan;
        text.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Replace next image
        if (index < loaders.size() - 1) {
            ((MarkdownImageLoader) loaders.get(index + 1)).loadInto(view, text, loaders, index + 1);
        } else {
            // this was last image, update view
            view.setText(text);
            view.postInvalidate();
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        // The placeholder stays; the next image is loaded, or the view shows the ones loaded
        if (index < loaders.size() - 1) {
            ((MarkdownImageLoader) loaders.get(index + 1)).loadInto(view, text, loaders, index + 1);
        } else {
            view.setText(text);
            view.postInvalidate();
        }
    }
}
