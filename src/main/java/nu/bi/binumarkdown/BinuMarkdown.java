/*
 * Loads the native "markdown" library when the class is first used, then exposes static wrappers
 * over its native parser and relative-URL resolver.
 */
package nu.bi.binumarkdown;

public class BinuMarkdown {
    static {
        System.loadLibrary("markdown");
    }

    public static MarkdownElement[] parseMarkdownString(String md, String host) {
        return parseMarkdown(md, host);
    }
    public static String getAbsoluteUrl(String relativeUrl, String host) {return getAbsUrl(relativeUrl, host);}

    public static native MarkdownElement[] parseMarkdown(String md, String baseUrl);
    public static native String getAbsUrl(String relative, String base);
}
