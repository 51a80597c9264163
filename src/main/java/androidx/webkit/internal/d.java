package androidx.webkit.internal;

import androidx.webkit.BackForwardCacheSettings;

import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewBackForwardCacheSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewNavigationBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewPageBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface;

/**
 * Builds a wrapper around the boundary object only when call() runs. The tag picks the wrapper,
 * and any tag above 3 falls to the render-process case.
 */
public final class d implements Callable {
    public final int a;
    public final IsomorphicObjectBoundaryInterface b;

    public d(IsomorphicObjectBoundaryInterface isomorphicObjectBoundaryInterface, int i) {
        this.a = i;
        this.b = isomorphicObjectBoundaryInterface;
    }

    @Override
    public final Object call() {
        // The cast in each case must match the tag given to the constructor, or call() throws
        // ClassCastException.
        switch (this.a) {
            case 0:
                return new JavaScriptReplyProxyImpl((JsReplyProxyBoundaryInterface) this.b);
            case 1:
                WebViewNavigationBoundaryInterface navigation = (WebViewNavigationBoundaryInterface) this.b;
                return NavigationImpl.forInvocationHandler(Proxy.getInvocationHandler(navigation));
            case 2:
                return PageImpl.forInvocationHandler(Proxy.getInvocationHandler((WebViewPageBoundaryInterface) this.b));
            case 3:
                WebViewBackForwardCacheSettingsBoundaryInterface webViewBackForwardCacheSettingsBoundaryInterface = (WebViewBackForwardCacheSettingsBoundaryInterface) this.b;
                // Both settings are read once, at call time, into a new builder.
                return new BackForwardCacheSettings.Builder().setMaxPagesInCache(webViewBackForwardCacheSettingsBoundaryInterface.getMaxPagesInCache()).setTimeoutSeconds(webViewBackForwardCacheSettingsBoundaryInterface.getTimeoutInSeconds()).build();
            default:
                return new WebViewRenderProcessImpl((WebViewRendererBoundaryInterface) this.b);
        }
    }
}
