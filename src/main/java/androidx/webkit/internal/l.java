package androidx.webkit.internal;

public abstract class l {
    /**
     * Built once, on first use of this class, from the glue factory's converter.
     */
    public static final WebkitToCompatConverter a = new WebkitToCompatConverter(WebViewGlueCommunicator.getFactory().getWebkitToCompatConverter());
}
