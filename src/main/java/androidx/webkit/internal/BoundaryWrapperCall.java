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
public final class BoundaryWrapperCall implements Callable {
    public final int tag;
    public final IsomorphicObjectBoundaryInterface boundaryObject;

    public BoundaryWrapperCall(IsomorphicObjectBoundaryInterface boundaryObject, int tag) {
        this.tag = tag;
        this.boundaryObject = boundaryObject;
    }

    @Override
    public final Object call() {
        // The cast in each case must match the tag given to the constructor, or call() throws
        // ClassCastException.
        switch (this.tag) {
            case 0:
                return new JavaScriptReplyProxyImpl((JsReplyProxyBoundaryInterface) this.boundaryObject);
            case 1:
                WebViewNavigationBoundaryInterface navigation = (WebViewNavigationBoundaryInterface) this.boundaryObject;
                return NavigationImpl.forInvocationHandler(Proxy.getInvocationHandler(navigation));
            case 2:
                return PageImpl.forInvocationHandler(Proxy.getInvocationHandler((WebViewPageBoundaryInterface) this.boundaryObject));
            case 3:
                WebViewBackForwardCacheSettingsBoundaryInterface webViewBackForwardCacheSettingsBoundaryInterface = (WebViewBackForwardCacheSettingsBoundaryInterface) this.boundaryObject;
                // Both settings are read once, at call time, into a new builder.
                return new BackForwardCacheSettings.Builder().setMaxPagesInCache(webViewBackForwardCacheSettingsBoundaryInterface.getMaxPagesInCache()).setTimeoutSeconds(webViewBackForwardCacheSettingsBoundaryInterface.getTimeoutInSeconds()).build();
            default:
                return new WebViewRenderProcessImpl((WebViewRendererBoundaryInterface) this.boundaryObject);
        }
    }
}
