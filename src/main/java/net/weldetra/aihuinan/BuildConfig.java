package net.weldetra.aihuinan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.weldetra.aihuinan";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1957;
  public static final String VERSION_NAME = "1.9.57";
}
