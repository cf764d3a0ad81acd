package com.zendatro.jdkids;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "com.zendatro.jdkids";
  public static final String BUILD_TIME = " Build in2020-12-09 16:06";
  public static final int VERSION_CODE = 1607500913;
  public static final String VERSION_NAME = "1.1.1";
}
