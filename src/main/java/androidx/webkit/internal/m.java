package androidx.webkit.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil;

public abstract class m {
    public static final WebViewProviderFactory a;

    static {
        // Reflection failures abort class initialisation. Only a missing class falls back to the
        // incompatible factory, so a is never left null.
        WebViewProviderFactory factory;
        try {
            InvocationHandler handler = WebViewGlueCommunicator.a();
            factory = new WebViewProviderFactoryAdapter(BoundaryInterfaceReflectionUtil.castToSuppLibClass(WebViewProviderFactoryBoundaryInterface.class, handler));
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            // No compatible WebView provider is installed
            factory = new IncompatibleApkWebViewProviderFactory();
        }
        a = factory;
    }
}
