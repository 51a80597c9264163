/*
 * Turns parsed markdown element trees into one SpannableStringBuilder for a MarkdownView.
 * renderElement recurses depth-first: it renders an element's children first, then writes the
 * element's prefix, its own text, the children and a trailing separator, and applies the style's
 * spans to the result. Numbers for ordered lists are kept in orderCounters, keyed by the list
 * element, while that list's children render. Each image becomes a placeholder character with a
 * no_image ImageSpan, and a MarkdownImageLoader is added to the shared loaders list in document
 * order, for the view to load one image after another.
 */
package nu.bi.coreapp;

import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.styles.MarkdownStyle;

public class MarkdownRenderer {
    /**
     * Shared with the owning view, which starts these loaders after rendering; the constructor
     * clears it so a new render does not keep loaders for spans from an earlier text.
     */
    public final ArrayList loaders;
    public final MarkdownStyle style;
    public final MarkdownView view;
    public final String baseUrl;
    /**
     * Maps an ordered list element to the number its next item gets; an entry exists only while
     * that list's children render.
     */
    public final HashMap orderCounters = new HashMap();

    public MarkdownRenderer(MarkdownView view, MarkdownStyle style, ArrayList<MarkdownImageLoader> loaders, String baseUrl) {
        this.style = style;
        this.view = view;
        this.loaders = loaders;
        this.baseUrl = baseUrl;
        this.loaders.clear();
    }

    public SpannableStringBuilder render(MarkdownElement[] elements) {
        SpannableStringBuilder ss = new SpannableStringBuilder("");

        for (MarkdownElement element : elements) {
            MarkdownElement.Type nType = element.getType();
            // Top-level elements are never passed as last, so each one gets its trailing
            // separator; trailing newlines are stripped below.
            SpannableStringBuilder elementSpannable = renderElement(element, nType, false);
            ss.append(elementSpannable);
        }

        // Compensate the line spacing above a leading image
        if (ss.length() > 0 && ss.charAt(0) == '\uFFFC')  {
            // When the text starts with an image placeholder, the top padding is set to minus the
            // extra line spacing, e.g. an extra of 8 px gives a top padding of -8.
            int padLeft = view.getPaddingLeft();
            int padBottom = view.getPaddingBottom();
            float padTop = view.getLineSpacingExtra() * -1;
            view.setPadding(padLeft, (int) padTop, view.getPaddingRight(), padBottom);
        }

        // Remove trailing newlines
        int idx = ss.length() - 1;
        // E.g. "Hi\n\n" loses both newlines; the idx > -1 check stops the loop on empty or
        // all-newline text.
        while (idx > -1 && ss.charAt(idx) == '\n') {
            ss.delete(idx, idx + 1);
            idx--;
        }
        return ss;
    }

    /**
     * The last flag says whether el is the final child of its parent, and only decides whether a
     * trailing separator is added.
     */
    public final SpanReversingBuilder renderElement(MarkdownElement el, MarkdownElement.Type type, boolean last) {
        int childCount = el.noOfChldn();
        MarkdownElement parent = el.getParent();
        MarkdownElement.Type parentType = parent == null? null: parent.getType();

        // Render children first to get lengths
        boolean isOrdered = el.isOrdLs();
        // The counter starts at 1 before the children render, so the list items look up their
        // parent and number themselves 1, 2, 3 in order; a nested list has its own key and counts
        // on its own.
        if (isOrdered) this.orderCounters.put(el, 1);
        CharSequence[] children = new CharSequence[childCount];
        for (int i=0; i<childCount; i++) {
            MarkdownElement c = el.getChld(i);
            MarkdownElement.Type childType = c.getType();
            SpannableStringBuilder childSpannable = renderElement(c, childType, i == childCount - 1);
            children[i] = childSpannable;
        }
        if (isOrdered) this.orderCounters.remove(el);

        SpanReversingBuilder sb = new SpanReversingBuilder();

        // (Properly) add making before child SpannableStringBuilder
        switch (type) { // Make before children
            case LIST_ITEM:
                sb.append(" "); // Indent
                // Items of an ordered list get a prefix such as " 1.  ", and other items get " •
                // ".
                if (this.orderCounters.containsKey(parent)) {
                    int num = (Integer)this.orderCounters.get(parent);
                    sb.append(Integer.toString(num)).append('.');
                    orderCounters.put(parent, num + 1);
                } else {
                    sb.append('\u2022'); // Bullet
                }
                sb.append("  ");
                break;
            case HRULE:
                sb.append("-");
                break;
            case IMAGE:
                // The ImageSpan covers just this one placeholder character; MarkdownImageLoader
                // later swaps it for the loaded bitmap.
                sb.append('\uFFFC');
                final int start = sb.length();
                final ImageSpan span = new ImageSpan(this.view.getContext(), R.drawable.no_image);
                sb.setSpan(span, start - 1, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Add a loading image loader for later
                try {
                    DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
                    Uri uri = Uri.parse(el.getAttr("link"));

                    // The view is measured at the full screen size, so the image limit is screen
                    // width minus horizontal padding, e.g. 1080 - 16 - 16 = 1048 px.
                    view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));

                    int maxW = view.getMeasuredWidth() - view.getPaddingLeft() - view.getPaddingRight();
                    int maxH = view.getMeasuredHeight() - view.getPaddingTop() - view.getPaddingBottom();

                    MarkdownImageLoader imgLoader = new MarkdownImageLoader(span, Uri.parse(uri.toString()), maxW, maxH);
                    loaders.add(imgLoader);
                } catch (NullPointerException e) {
                    Log.e("MarkdownRenderer", "makeSpannable:" + e.toString());
                }
                break;
            case AUTOLINK:
                sb.append(el.getAttr("link"));
                break;
            case LINEBREAK:
                sb.append("\n");
                break;
            case LIST:
                if (parentType == MarkdownElement.Type.LIST_ITEM) {
                    sb.append("\n");
                }
                break;
        }

        String elementText = el.getText();
        // Leaf text of any non-root element has its newlines turned into spaces, except inside
        // code blocks, which keep their line breaks.
        if (childCount == 0 && parent != null && parentType != MarkdownElement.Type.BLOCK_CODE)
            elementText = elementText.replace('\n', ' ');

        Spanned s = new SpannableStringBuilder(elementText);
        if (childCount == 0 && parent != null && parentType == MarkdownElement.Type.BLOCK_HTML)
            s = Html.fromHtml(elementText);

        // The order is always prefix, own text, then the rendered children.
        sb.append(s)
                .append(TextUtils.concat(children));

        // Separators go only between siblings: one newline after a list item, a link, a block
        // inside a list item or a paragraph holding only an image, two after other blocks, none
        // after a heading or a list nested in a list item.
        if (!last) { // has next element
            if (type == MarkdownElement.Type.LIST_ITEM) {
                sb.append("\n");
            } else if (el.isBlk()) {
                if (type == MarkdownElement.Type.LIST) {
                    if (parentType != MarkdownElement.Type.LIST_ITEM) {
                        sb.append("\n");
                    }
                } else if (parentType == MarkdownElement.Type.LIST_ITEM) {
                    sb.append("\n");
                } else {
                    if (type == MarkdownElement.Type.PARAGRAPH && childCount == 1 && el.getChld(0).getType() == MarkdownElement.Type.IMAGE) {
                        // no double newlines, so images are on their own line
                        sb.append("\n");
                    } else if (type != MarkdownElement.Type.HEAD) {
                        sb.append("\n\n");
                    }
                }
            } else if (type == MarkdownElement.Type.LINK) {
                sb.append("\n");
            }
        }

        // The style is applied last, so its spans cover the prefix and the separators as well as
        // the text.
        style.apply(sb, el, null, this.baseUrl);
        return sb;
    }
}
