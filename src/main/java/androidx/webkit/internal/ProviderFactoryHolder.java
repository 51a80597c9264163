package androidx.webkit.internal;

public abstract class ProviderFactoryHolder {
    public static final WebViewProviderFactory INSTANCE;

    static {
        // Reflection failures abort class initialisation. Only a missing class falls back to the
        // incompatible factory, so INSTANCE is never left null.
        INSTANCE = WebViewGlueCommunicator.createGlueProviderFactory();
    }
}
