package com.daltara.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.daltara.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod_us";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "1.19.2";
}
