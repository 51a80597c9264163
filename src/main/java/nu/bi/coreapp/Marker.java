package nu.bi.coreapp;

/**
 * An empty marker interface.
 */
public interface Marker {
    // Empty
}
