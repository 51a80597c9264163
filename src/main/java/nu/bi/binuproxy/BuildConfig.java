package nu.bi.binuproxy;

/**
 * Automatic configuration generated at compile time.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final long BUILD_TIMESTAMP = 1756451207488L;
  public static final String LIBRARY_PACKAGE_NAME = "nu.bi.binuproxy";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_TAG = "1.2.12";
}
