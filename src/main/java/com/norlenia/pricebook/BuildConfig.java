package com.norlenia.pricebook;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norlenia.pricebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20003;
  public static final String VERSION_NAME = "2.0.3";
  public static final boolean LOG_DEBUG = false;
}
