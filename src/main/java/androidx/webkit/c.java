package androidx.webkit;

public interface c {
}
