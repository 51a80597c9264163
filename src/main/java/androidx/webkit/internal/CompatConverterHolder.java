package androidx.webkit.internal;

public abstract class CompatConverterHolder {
    /**
     * Built once, on first use of this class, from the glue factory's converter.
     */
    public static final WebkitToCompatConverter INSTANCE = new WebkitToCompatConverter(WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter());
}
