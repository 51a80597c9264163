package androidx.webkit;

public final class b_2 implements c {
    public final RestrictionAllowlist.Builder a;
    public final Object b;
    public final String c;

    /**
     * Holds the builder, object and string passed in; none of the three fields is ever reassigned.
     */
    public b_2(RestrictionAllowlist.Builder builder, Object obj, String str) {
        this.a = builder;
        this.b = obj;
        this.c = str;
    }
}
