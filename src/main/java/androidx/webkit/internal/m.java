package androidx.webkit.internal;

public abstract class m {
    public static final WebViewProviderFactory a;

    static {
        // Reflection failures abort class initialisation. Only a missing class falls back to the
        // incompatible factory, so a is never left null.
        a = WebViewGlueCommunicator.createGlueProviderFactory();
    }
}
