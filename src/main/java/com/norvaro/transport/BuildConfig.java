package com.norvaro.transport;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norvaro.transport";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "TMS";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "2.0.51";
}
