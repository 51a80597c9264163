/*
 * Base class for view styles. Its constructor calls parse, which copies shared attributes from the
 * Stylesheet tree into fields that subclasses use in apply. Each typed getter turns its default
 * into a string and looks the key up under this style's name, then under "default.". It parses
 * whatever it finds and returns the default when parsing fails. Static maps translate stylesheet
 * words into spans and Gravity constants.
 */
package nu.bi.coreapp.styles;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;

import androidx.collection.SimpleArrayMap;

import org.json.JSONObject;

public abstract class Style implements Cloneable {

    protected String mName;
    protected JSONObject styleAttrs;

    /**
     * The values are shared template spans; MarkdownStyle compares them by identity and copies
     * them rather than attaching them.
     */
    protected static final SimpleArrayMap<String, Object> ftMap;
    protected static final SimpleArrayMap<String, Integer> taMap;
    protected static final SimpleArrayMap<String, Integer> gravityMap;

    /**
     * Field initialisers run before the constructor body calls parse, so these are the defaults
     * that parse passes to the getters.
     */
    protected int mColor = Color.parseColor("black");
    protected int mBGColor = Color.parseColor("lightgray");
    protected String mTextAlign = "left";
    protected int mMarginLeft = 8, mMarginRight = 8, mMarginTop = 8, mMarginBottom = 8;
    protected int mPaddingLeft = 8, mPaddingRight = 16, mPaddingTop = 8, mPaddingBottom = 8;
    protected int mFontSize = 8;
    protected int mHeight;
    protected int mWidth;
    protected Object mStyleSpan = null;
    protected String mFontFamily = "sans-serif";
    public String imgOpt = "c_limit,q_60";


    static {
        ftMap = new SimpleArrayMap<>();
        ftMap.put("normal", new StyleSpan(Typeface.NORMAL));
        ftMap.put("bold", new StyleSpan(Typeface.BOLD));
        ftMap.put("italic", new StyleSpan(Typeface.ITALIC));
        ftMap.put("bold-italic", new StyleSpan(Typeface.BOLD_ITALIC));
        ftMap.put("strike-through", new StrikethroughSpan());

        taMap = new SimpleArrayMap<>();
        taMap.put("left", Gravity.LEFT);
        taMap.put("center", Gravity.CENTER_HORIZONTAL);
        taMap.put("right", Gravity.RIGHT);

        gravityMap = new SimpleArrayMap<>();
        gravityMap.put("top", Gravity.TOP);
        gravityMap.put("center", Gravity.CENTER);
        gravityMap.put("center-vertical", Gravity.CENTER_VERTICAL);
        gravityMap.put("middle", Gravity.CENTER_VERTICAL);
        gravityMap.put("center-horizontal", Gravity.CENTER_HORIZONTAL);
        gravityMap.put("bottom", Gravity.BOTTOM);
    }


    /**
     * Base size in dp from which the margin and padding defaults and MarkdownStyle's tag sizes are
     * derived.
     */
    protected final static int mBaseTextSize = 8;

    public Style(String name) {
        parse(name);
    }

    /**
     * Any string that Color.parseColor rejects is logged, and defaultVal is returned unchanged.
     */
    public int getColor(String key, JSONObject data, int defaultVal) {
        try {
            return Color.parseColor(getString(key, data, String.format("#%06X", (0xFFFFFF & defaultVal))));
        }
        catch (Exception e) {
            Log.e("Style", "getColor: " + key + "\n" + e.toString());
            return defaultVal;
        }
    }

    public float getFloat(String key, JSONObject data, float defaultVal) {
        try {
            return Float.parseFloat(getString(key, data, Float.toString(defaultVal)));
        }
        catch (Exception e) {
            Log.e("Style", "getFloat: " + key + "\n" + e.toString());
            return defaultVal;
        }
    }

    /**
     * A value that is not a plain integer, such as "8dp", fails parseInt, is logged, and falls
     * back to defaultVal.
     */
    public int getInt(String key, JSONObject data, int defaultVal) {
        int r = 0;

        try {
            r = Integer.parseInt(getString(key, data, Integer.toString(defaultVal)));
        }
        catch (Exception e) {
            Log.e("Style", "getInt: " + key + "\n" + e.toString());
            r = defaultVal;
        }
        return r;
    }

    /**
     * Looks up mName + "." + key: for mName "md.x" and key "h1.color" it tries "md.x.h1.color",
     * then "default.h1.color", then returns defaultVal.
     */
    public String getString(String key, JSONObject styles, String defaultVal) {
        String r = Stylesheet.getString(mName + "." + key);
        if (r == null)
            r = Stylesheet.getString("default." + key);
        return r == null ? defaultVal : r;
    }

    public void parse(String name) {
        // replaceAll takes a regex, so '.' matches any character: "md.default" becomes "md", and
        // any single character just before "default" is removed along with it.
        mName = name.replaceAll(".default","");
        styleAttrs = Stylesheet.getJSONObject(mName);

        mWidth = getInt("width", styleAttrs, mWidth);
        mHeight = getInt("height", styleAttrs, mHeight);
        mColor = getColor("color", styleAttrs, mColor);
        mBGColor = getColor("background-color", styleAttrs, mBGColor);
        mTextAlign = getString("text-align", styleAttrs, "left");

        // Example: "margin: 4" together with "margin-top: 12" gives 4 for left, right and bottom
        // and 12 for top. The shorthand itself defaults to mBaseTextSize, which is 8.
        int margin = getInt("margin", styleAttrs, mBaseTextSize * 1);
        mMarginBottom = mMarginTop = mMarginRight = mMarginLeft = margin;
        mMarginLeft = getInt("margin-left", styleAttrs, margin);
        mMarginRight = getInt("margin-right", styleAttrs, mMarginRight);
        mMarginTop = getInt("margin-top", styleAttrs, mMarginTop);
        mMarginBottom = getInt("margin-bottom", styleAttrs, mMarginBottom);

        int padding = getInt("padding", styleAttrs, mBaseTextSize * 1);
        mPaddingBottom = mPaddingTop = mPaddingRight = mPaddingLeft = padding;
        mPaddingLeft = getInt("padding-left", styleAttrs, padding);
        mPaddingRight = getInt("padding-right", styleAttrs, mPaddingRight);
        mPaddingTop = getInt("padding-top", styleAttrs, mPaddingTop);
        mPaddingBottom = getInt("padding-bottom", styleAttrs, mPaddingBottom);

        mFontSize = getInt("font-size", styleAttrs, mFontSize);
        // An unknown font-style name leaves mStyleSpan null.
        mStyleSpan = ftMap.get(getString("font-style", styleAttrs, "normal"));
        mFontFamily = getString("font-family", styleAttrs, mFontFamily);

        imgOpt = getString("binuImgOpt", styleAttrs, imgOpt);
    }

    public String getImgOpt() { return imgOpt; }
}
