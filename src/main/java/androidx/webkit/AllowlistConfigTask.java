package androidx.webkit;

public interface AllowlistConfigTask {
}
