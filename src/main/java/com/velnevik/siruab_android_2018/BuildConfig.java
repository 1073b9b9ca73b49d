package com.velnevik.siruab_android_2018;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velnevik.siruab_android_2018";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final java.lang.String SERVER_URL = "https://app.vendor.example/vendorapi2018/api/";
  // Field from default config.
  public static final int VERSION_CODE = 69;
  // Field from default config.
  public static final String VERSION_NAME = "2.2.19";
}
