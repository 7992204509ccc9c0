package ir.norlavia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.norlavia";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.7";
  public static final int VERSION_CODE = 36;
}
