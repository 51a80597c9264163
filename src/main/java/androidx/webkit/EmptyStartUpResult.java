package androidx.webkit;

import java.util.List;

/**
 * Every getter returns null, so callers must treat each start-up statistic as unavailable.
 */
public final class EmptyStartUpResult implements WebViewStartUpResult {
    @Override
    public final Long getMaxTimePerTaskInUiThreadMillis() {
        return null;
    }

    @Override
    public final List getNonUiThreadBlockingStartUpLocations() {
        return null;
    }

    @Override
    public final Long getTotalTimeInUiThreadMillis() {
        return null;
    }

    @Override
    public final List getUiThreadBlockingStartUpLocations() {
        return null;
    }
}
