/*
 * Parses a CSS-like text resource into nested JSONObjects under the static root and answers
 * dotted-name lookups against that tree. init clears root and the style cache before parsing,
 * because parseStyleSheet merges into any root that already exists. getStyle builds and caches
 * Style subclasses by type and name, and their constructors read attributes back through
 * getJSONObject and getString. All state is static and shared.
 */
package nu.bi.coreapp.styles;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nu.bi.coreapp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Stylesheet {

    public static JSONObject root;
    /**
     * Group 1 is the rule's dotted base key, group 2 its whitespace-separated selectors, and group
     * 3 the declaration body inside the braces.
     */
    public static final Pattern rulePattern = Pattern.compile("[.]?([\\w+.]+)\\s*([\\w+\\s]+)\\s*[{]([^}]+)[}]");
    public static final Pattern selectorPattern = Pattern.compile("([\\w+|.]+)");
    /**
     * A declaration is "name: value" with an optional semicolon. Spaces are not allowed in values,
     * so a value is cut at its first space.
     */
    public static final Pattern declarationPattern = Pattern.compile("([\\w|-]+)\\s*:\\s*([\\w|\\-|#|,|:|.]+)[;]?");
    /**
     * '.' is not in the character class, so names split at dots: "md.x.p" yields md, x and p.
     */
    public static final Pattern namePattern = Pattern.compile("([\\w|-]+)");
    public static final Pattern parentPattern = Pattern.compile("([\\w|-]+)[.]");
    public static final HashMap styleCache = new HashMap();

    /**
     * Walks down from root one segment at a time, stops at the first missing segment, and returns
     * the deepest object reached. A name whose first segment is absent yields root itself; null
     * comes back only when root is null.
     */
    public static JSONObject getJSONObject(String name) {
        if (root == null)
            return null;

        Matcher matcher = namePattern.matcher(name.trim());
        JSONObject o = root;
        String nameSpace = "";

        while (matcher.find()) {
            nameSpace = matcher.group(1);
            if (o != null && o.has(nameSpace)) {
                try {
                    o = o.getJSONObject(nameSpace);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
                break;
        }

        return o;
    }

    /**
     * The cache key is name + "." + styleName even when the fallback was used, so later calls get
     * the fallback instance directly. An unrecognised type name returns null.
     */
    public static Style getStyle(String name, String styleName, String fallBack) {
        if (root == null)
            return null;

        Style style = (Style)styleCache.get(name + "." + styleName);
        if (style == null) {
            switch (name.toLowerCase()) {
                case "md":
                    style = new MarkdownStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new MarkdownStyle(fallBack);
                    break;
                case "list":
                    style = new ListStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new ListStyle(fallBack);
                    break;
                case "item":
                    style = new ItemStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new ItemStyle(fallBack);
                    break;
                case "tabs":
                    style = new TabStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new TabStyle(fallBack);
                    break;
                case "cards":
                    style = new CardStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new CardStyle(fallBack);
                    break;
                case "webview":
                    style = new WebviewStyle(styleName);
                    if (style.styleAttrs == null)
                        style = new WebviewStyle(fallBack);
                    break;
            }
            styleCache.put(name + "." + styleName, style);
        }

        return style;
    }

    /**
     * Clearing root and styleCache before parsing keeps rules and cached styles from an earlier
     * sheet from carrying over.
     */
    public static void init(Context c) {
        root = null;
        styleCache.clear();
        parseStyleSheet(c, R.raw.stylesheet);
    }

    public static void parseStyleSheet(Context c, int id) {
        InputStream is = c.getResources().openRawResource(id);
        byte[] buffer;
        try {
            // Reads the whole resource into a buffer sized by available() and decodes it with the
            // platform default charset.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            parseStyleSheet(new String(buffer).trim());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { is.close(); } catch (IOException e) { e.printStackTrace(); }
        }
    }

    public static String getString(String name) {
        return getString(name, root);
    }

    /**
     * Example: for "md.x.p.color" the key is "color", looked for in root, md, md.x and md.x.p in
     * turn. If md.x is absent, only root and md are checked.
     */
    public static String getString(String name, JSONObject o) {
        String r = null;

        if (o == null)
            return null;

        Matcher matcher = namePattern.matcher(name.trim());
        String nameSpace = null;
        while (matcher.find())
            nameSpace = matcher.group(1);
        if (o.has(nameSpace)) {
            try { r = o.getString(nameSpace);} catch (JSONException e) {}
        }

        // Walk down the parent objects; a deeper match overrides a shallower one
        Matcher pMatcher = parentPattern.matcher(name.trim());
        while (pMatcher.find()) {
            String parent = pMatcher.group(1);
            if (o == null || !o.has(parent))
                break;
            try {
                o = o.getJSONObject(parent);
                if (o.has(nameSpace)) {
                    r = o.getString(nameSpace);
                }
            } catch (JSONException e) {}
        }

        return r;
    }

    /**
     * Repeated calls merge into the same root, and a later declaration of the same property
     * replaces the earlier value.
     */
    public static void parseStyleSheet(String ss) {
        if (root == null)
            root = new JSONObject();

        Matcher ruleMatcher = rulePattern.matcher(ss.trim());

        while (ruleMatcher.find()) {
            String selectors = ruleMatcher.group(2).trim();
            // An empty selector list becomes ".", which appends ".." to the key. namePattern skips
            // dots, so the declarations land on the base key itself.
            if (selectors.equalsIgnoreCase(""))
                selectors = ".";

            Matcher selectorMatcher = selectorPattern.matcher(selectors);
            while (selectorMatcher.find()) {
                String styleKey = ruleMatcher.group(1);
                if (selectorMatcher.group(1) != ".")
                    styleKey += "." + selectorMatcher.group(1);

                Matcher nameSpaceMatcher = namePattern.matcher(styleKey);
                JSONObject o = root;
                String nameSpace = "";

                // Missing segments are created as empty objects on the way down, and the
                // declarations go into the last object reached.
                while (nameSpaceMatcher.find()) {
                    nameSpace = nameSpaceMatcher.group(1);
                    if (o != null && o.has(nameSpace)) {
                        try {
                            o = o.getJSONObject(nameSpace);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            o.put(nameSpace, new JSONObject());
                            o = o.getJSONObject(nameSpace);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                Matcher declarationMatcher = declarationPattern.matcher(ruleMatcher.group(3).trim());
                while (declarationMatcher.find()) {
                    nameSpace = declarationMatcher.group(1);
                    if (o.has(nameSpace))
                        o.remove(nameSpace);
                    try {
                        // Values are stored as strings, which Style's typed getters parse later.
                        o.put(nameSpace, declarationMatcher.group(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
