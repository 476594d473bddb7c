package de.alrelix;

public final class BuildConfig {
  public static final boolean IS_DEV = false;
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.alrelix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "5.2.1";
}
