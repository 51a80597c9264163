package nu.bi.coreapp;

import android.net.Uri;

/**
 * A download that waits for the storage permission.
 */
public final class PendingDownload {
    public final Uri uri;
    public final String mimeType;
    public final String cookie;
    public final String userAgent;
    public final String fileName;

    public PendingDownload(Uri uri, String mimeType, String cookie, String userAgent, String fileName) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.cookie = cookie;
        this.userAgent = userAgent;
        this.fileName = fileName;
    }
}
