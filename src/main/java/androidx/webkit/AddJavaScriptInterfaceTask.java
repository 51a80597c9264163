package androidx.webkit;

public final class AddJavaScriptInterfaceTask implements AllowlistConfigTask {
    public final RestrictionAllowlist.Builder builder;
    public final Object object;
    public final String name;

    /**
     * Holds the builder, object and string passed in; none of the three fields is ever reassigned.
     */
    public AddJavaScriptInterfaceTask(RestrictionAllowlist.Builder builder, Object object, String name) {
        this.builder = builder;
        this.object = object;
        this.name = name;
    }
}
