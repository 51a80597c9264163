package androidx.webkit;

import androidx.webkit.internal.ServiceWorkerControllerImpl;

public abstract class ServiceWorkerControllerHolder {
    /**
     * Created once when the class initialises; every reader shares this single instance.
     */
    public static final ServiceWorkerControllerImpl INSTANCE = new ServiceWorkerControllerImpl();
}
