package nu.bi.coreapp.styles;

/**
 * How MarkdownStyle styles one markdown tag: text size, span, font family, colours, line space.
 */
public final class TagSpanStyle {
    public final Object span;
    public final int textSize;
    public final String fontFamily;
    public final int textColor;
    public final int backgroundColor;
    public float lineSpace;

    public TagSpanStyle(int textSize, Object span) {
        // The short form leaves the font family null and both colours at -1.
        this(textSize, span, null, -1, -1);
        lineSpace = -1f;
    }

    public TagSpanStyle(int textSize, Object span, String fontFamily, int textColor, int backgroundColor) {
        // A text size of -1 is stored as the base text size, 8; every other size is kept as given.
        this.textSize = textSize == -1 ? Style.mBaseTextSize : textSize;
        this.span = span;
        this.fontFamily = fontFamily;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        lineSpace = -1f;
    }
}
