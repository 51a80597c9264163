package nu.bi.coreapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "nu.bi.coreapp";
  public static final String BUILD_TYPE = "release";
  public static final long BUILD_TIMESTAMP = 1774243520493L;
  public static final String PROJECT_NAME = "binuCoreapp";
  public static final String CORE_VERSION_TAG = "1.3.1";
}
