package com.renledex.xiangshui;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.medicatech.sa1001_4";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "releasekey";
  public static final int VERSION_CODE = 10000;
  public static final String VERSION_NAME = "1.0.0";
}
