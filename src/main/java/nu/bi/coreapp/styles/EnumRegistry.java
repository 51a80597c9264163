package nu.bi.coreapp.styles;

/**
 * Holds a value together with its kind, tag and index range.
 */
public final class EnumRegistry {
    public final Object value;
    public final int kind;
    public final String tag;
    public final int startIndex;
    public final int endIndex;
    public float weight;

    public EnumRegistry(int kind, Object value) {
        // The short form leaves the tag null and both indices at -1.
        this(kind, value, null, -1, -1);
        weight = -1f;
    }

    public EnumRegistry(int kind, Object value, String tag, int startIndex, int endIndex) {
        // A kind of -1 is stored as 8; every other kind is kept as given.
        this.kind = kind == -1 ? 8 : kind;
        this.value = value;
        this.tag = tag;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        weight = -1f;
    }
}
