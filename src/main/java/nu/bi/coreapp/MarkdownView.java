/*
 * A TextView that shows markdown. setText tidies the string, parses it with BinuMarkdown, renders
 * it through MarkdownRenderer and shows the spannable result. It then starts only the first image
 * loader, and each loader starts the next one when it finishes.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import nu.bi.binumarkdown.BinuMarkdown;
import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.styles.MarkdownStyle;

public class MarkdownView extends TextView {
    public SpannableStringBuilder rendered;
    /**
     * Reused on every setText; the renderer clears it and fills it with one loader per image.
     */
    public ArrayList imageLoaders;
    public MarkdownStyle style;

    public MarkdownView(Context context) {
        super(context);

        if (!isInEditMode()) {
            this.imageLoaders = new ArrayList();
            // A default style is set only by this constructor.
            this.style = new MarkdownStyle("default");
        }
    }


    public MarkdownStyle getStyle() {
        return this.style;
    }

    public void setStyle(MarkdownStyle style) {
        this.style = style;
    }

    public void setText(String md) {
        // Spaces before '!' are removed, e.g. "see  ![x](u)" becomes "see![x](u)", and spaces or
        // tabs at line ends are dropped before parsing.
        md = md.replaceAll(" +!", "!");
        md = md.replaceAll("[ \t]*\n", "\n");

        MarkdownElement[] elements = BinuMarkdown.parseMarkdown(md, Constants.mConfig.mBaseUrl);

        MarkdownRenderer renderer = new MarkdownRenderer(this, this.style, this.imageLoaders, Constants.mConfig.mBaseUrl);

        this.rendered = renderer.render(elements);
        Linkify.addLinks(this.rendered,  Linkify.EMAIL_ADDRESSES);
        super.setText(this.rendered, BufferType.SPANNABLE);
        // Images load one at a time, so only the first loader is started here.
        if (! this.imageLoaders.isEmpty()) {
            ((MarkdownImageLoader)this.imageLoaders.get(0)).loadInto(this, rendered, this.imageLoaders, 0);
        }
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            this.imageLoaders = new ArrayList();
        }
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            this.imageLoaders = new ArrayList();
        }
    }

}
