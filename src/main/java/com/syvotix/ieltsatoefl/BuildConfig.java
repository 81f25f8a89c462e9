package com.syvotix.ieltsatoefl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "IeltsClubXIAOMI_361751";
  public static final String APPLICATION_ID = "com.syvotix.ieltsatoefl";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "2.13";
}
