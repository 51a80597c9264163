package androidx.webkit;

import androidx.webkit.internal.TracingControllerImpl;

public abstract class TracingControllerHolder {
    /**
     * Created once when the class initialises; every reader shares this single instance.
     */
    public static final TracingControllerImpl INSTANCE = new TracingControllerImpl();
}
