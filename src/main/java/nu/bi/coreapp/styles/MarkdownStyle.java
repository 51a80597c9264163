/*
 * Turns parsed markdown elements into Android text spans and styles the view that shows them. The
 * constructor first seeds built-in styles for each tag. When the stylesheet has an entry for this
 * style, it then rebuilds each tag's style from its overrides. apply(ssb, element, ...) runs once
 * per element and chooses a tag style by element type, while apply(Object) sets view-level colour,
 * padding, margins, gravity and line spacing.
 */
package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.collection.SimpleArrayMap;

import java.util.Arrays;
import java.util.regex.Pattern;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.MarkdownView;
import nu.bi.coreapp.Util;

/**
 * Style for markdown text under "md.<name>". spanStyles maps each tag in tagNames to a
 * TagSpanStyle, and applySpan reads its fields: the text size in dp, a span from ftMap, the font
 * family, the text colour and the background colour. lineSpace holds the tag's line-space.
 */
public class MarkdownStyle extends Style {

    /**
     * Each name must already have an entry in spanStyles before the override loop runs, because
     * the loop reads t's fields directly.
     */
    public final static String tagNames[] = {"h1", "h2", "h3", "h4", "h5", "h6", "p", "code", "em", "em2", "em3", "strike-through"};
    /**
     * 0 means no limit; apply calls setMaxLines only for non-zero values.
     */
    public int maxLines;
    public String verticalAlign;
    /**
     * Passed as the multiplier to setLineSpacing(0, lineSpace), so 1.0 keeps the font's normal
     * spacing.
     */
    public float lineSpace;
    final public SimpleArrayMap spanStyles;

    // Turns proxied links like http://host/binu-http:/path into binu-http://path
    public static final Pattern linkPattern = Pattern.compile("^http[s]?://[^/]+/(binu-http[s]?:/)(.+)$");

    /**
     * super("md." + name) runs Style.parse first, so styleAttrs is already set when it is checked
     * below.
     */
    public MarkdownStyle(String name) {
        super("md." + name);
        maxLines = 0;
        verticalAlign = "top";
        lineSpace = 1.0f;

        spanStyles = new SimpleArrayMap();
        TagSpanStyle p = new TagSpanStyle(-1, ftMap.get("normal"), null, -1, -1);
        p.lineSpace = -1.0f;
        spanStyles.put("p", p);
        // Header sizes scale the base size of 8 and truncate: h1 is (int)12.8 = 12, h2 11, h3 10,
        // h4 9, h5 8, and code below is (int)6.4 = 6. applySpan builds AbsoluteSizeSpan with
        // dip=true, so these are dp.
        spanStyles.put("h1", new TagSpanStyle((int) (mBaseTextSize * 1.6f), ftMap.get("bold"), null, Color.parseColor("blue"), -1));
        spanStyles.put("h2", new TagSpanStyle((int) (mBaseTextSize * 1.4f), ftMap.get("bold")));
        spanStyles.put("h3", new TagSpanStyle((int) (mBaseTextSize * 1.3f), ftMap.get("bold")));
        spanStyles.put("h4", new TagSpanStyle((int) (mBaseTextSize * 1.2f), ftMap.get("bold")));
        spanStyles.put("h5", new TagSpanStyle((int) (mBaseTextSize * 1.1f), ftMap.get("bold")));
        spanStyles.put("h6", new TagSpanStyle(mBaseTextSize, ftMap.get("bold-italic")));
        spanStyles.put("code", new TagSpanStyle((int)(mBaseTextSize * 0.8f), ftMap.get("normal"), "monospace", Color.parseColor("black"), Color.parseColor("lightgray")));
        spanStyles.put("em", new TagSpanStyle(mBaseTextSize, ftMap.get("italic")));
        spanStyles.put("em2", new TagSpanStyle(mBaseTextSize, ftMap.get("bold")));
        spanStyles.put("em3", new TagSpanStyle(mBaseTextSize, ftMap.get("bold-italic")));
        spanStyles.put("strike-through", new TagSpanStyle(mBaseTextSize, ftMap.get("strike-through")));

        // Without a stylesheet entry, the built-in tag styles and the defaults for maxLines,
        // verticalAlign and lineSpace stay as they are.
        if (styleAttrs == null)
            return;

        for (String tag : Arrays.asList(tagNames)) {
            TagSpanStyle t = (TagSpanStyle) spanStyles.get(tag);

            int tagSize = getInt(tag + ".font-size", styleAttrs, t.textSize);
            String fstyle = "normal";
            // Finds the current span's ftMap key by identity, so the default font-style string
            // matches the built-in one; each ftMap value is a distinct instance, so at most one
            // key matches.
            for (int f = 0; f < ftMap.size(); f++) {
                if (ftMap.valueAt(f) == t.span) {
                    fstyle = ftMap.keyAt(f);
                    break;
                }
            }
            // An unknown font-style name makes ftMap.get return null, and applySpan then adds no
            // style span for that tag.
            fstyle = getString(tag + ".font-style", styleAttrs, fstyle);
            String tagFF = getString(tag + ".font-family", styleAttrs, t.fontFamily);
            // getColor passes the default through "#RRGGBB", which drops alpha, so a default colour
            // must be opaque (or -1) to come back unchanged when no colour is set.
            int tagFC = getColor(tag + ".color", styleAttrs, t.textColor);
            int tagBGC = getColor(tag + ".background-color", styleAttrs, t.backgroundColor);
            float ls = getFloat(tag + ".line-space", styleAttrs, t.lineSpace);

            // The entry is replaced rather than mutated; each field with no override carries over
            // the value read from the old entry.
            TagSpanStyle te = new TagSpanStyle(tagSize, ftMap.get(fstyle), tagFF, tagFC, tagBGC);
            te.lineSpace = ls;
            spanStyles.put(tag, te);
        }

        maxLines = getInt("max-lines", styleAttrs, maxLines);
        verticalAlign = getString("vertical-align", styleAttrs, verticalAlign);
        lineSpace = getFloat("line-space", styleAttrs, lineSpace);
    }

    /**
     * Every span covers the whole builder, from 0 to its length, so the caller passes a builder
     * holding only this element's text. The style span is rebuilt from its template: a StyleSpan
     * is copied with its typeface style, and anything else becomes a new StrikethroughSpan. The
     * shared ftMap instances are therefore never attached to text.
     */
    public static void applySpan(SpannableStringBuilder ssb, TagSpanStyle style) {
        ssb.setSpan(new AbsoluteSizeSpan(style.textSize, true), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style.span != null)
            ssb.setSpan(style.span instanceof StyleSpan ? new StyleSpan(((StyleSpan) style.span).getStyle()) : new StrikethroughSpan(), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style.fontFamily != null)
            ssb.setSpan(new TypefaceSpan(style.fontFamily), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // -1 means no colour, so the view's text colour stays; likewise -1 means no background.
        // Opaque white "#FFFFFF" also parses to -1 and so adds none.
        if (style.textColor != -1)
            ssb.setSpan(new ForegroundColorSpan(style.textColor), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (style.backgroundColor != -1)
            ssb.setSpan(new BackgroundColorSpan(style.backgroundColor), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Only a MarkdownView is styled; any other object is ignored. Padding and margins are held in
     * dp and converted with Util.dpToPixel. Margins are set only for RelativeLayout or
     * LinearLayout params.
     */
    public void apply(Object obj) {
        if (obj instanceof MarkdownView) {
            MarkdownView v = (MarkdownView) obj;

            v.setTextColor(mColor);
            v.setBackgroundColor(mBGColor);
            v.setPadding(Util.dpToPixel(mPaddingLeft), Util.dpToPixel(mPaddingTop), Util.dpToPixel(mPaddingRight), Util.dpToPixel(mPaddingBottom));
            if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(Util.dpToPixel(mMarginLeft), Util.dpToPixel(mMarginTop), Util.dpToPixel(mMarginRight), Util.dpToPixel(mMarginBottom));
            else if (v.getLayoutParams() instanceof LinearLayout.LayoutParams)
                ((LinearLayout.LayoutParams) v.getLayoutParams()).setMargins(Util.dpToPixel(mMarginLeft), Util.dpToPixel(mMarginTop), Util.dpToPixel(mMarginRight), Util.dpToPixel(mMarginBottom));
            if (maxLines != 0)
                v.setMaxLines(maxLines);

            // mTextAlign must be a taMap key and verticalAlign a gravityMap key, because unboxing
            // a missing entry throws NullPointerException. Example: center with bottom gives
            // CENTER_HORIZONTAL | BOTTOM.
            v.setGravity((taMap.get(mTextAlign)) | gravityMap.get(verticalAlign));
            v.setLineSpacing(0, lineSpace);
        }
    }

    public void apply(SpannableStringBuilder ssb, MarkdownElement element, ImageSpan imageSpan, String server) {
        switch (element.getType()) {
            case PARAGRAPH:
            case LIST_ITEM:
                // A paragraph or list item that holds an image gets no paragraph span, so it keeps
                // its own sizing.
                if (ssb.getSpans(0, ssb.length(), ImageSpan.class).length > 0)
                    return;
                applySpan(ssb, (TagSpanStyle) spanStyles.get("p"));
                return;
            case HEADER:
                // The level must parse to 1 through 6 so that "h" + level names a spanStyles
                // entry.
                int level = Integer.parseInt(element.getAttr("level"));
                applySpan(ssb, (TagSpanStyle) (spanStyles.get("h" + Integer.toString(level))));
                return;
            case EMPHASIS:
                applySpan(ssb, (TagSpanStyle) spanStyles.get("em"));
                return;
            case DOUBLE_EMPHASIS:
                applySpan(ssb, (TagSpanStyle) spanStyles.get("em2"));
                return;
            case TRIPLE_EMPHASIS:
                applySpan(ssb, (TagSpanStyle) spanStyles.get("em3"));
                return;
            case STRIKETHROUGH:
                applySpan(ssb, (TagSpanStyle) spanStyles.get("strike-through"));
                return;
            case LINK:
                String url = linkPattern.matcher(element.getAttr("link")).replaceAll("$1/$2");
                element.getAttr("link");
                Object span;
                // A link is internal when it starts with the server prefix or with "binu-", which
                // includes rewritten proxy links. server must be non-null for startsWith.
                if (url.startsWith(server) || url.startsWith("binu-"))
                    span = new InternalURLSpan(url);
                else
                    span = new ExternalURLSpan(url);
                ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            case CODE_SPAN:
                applySpan(ssb, (TagSpanStyle) spanStyles.get("code"));
                return;
            case HRULE:
                // A rule element gets one HorizontalLineSpan over its whole text, built with
                // Color.GRAY and the pixel values for 1 dp and 8 dp.
                ssb.setSpan(new HorizontalLineSpan(Color.GRAY, Util.dpToPixel(1), Util.dpToPixel(8)), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            default:
                break;
        }
    }
}
