package com.eltelix.edu.teacher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltelix.edu.mianyangteacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "my";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "1.4.1build10161608";
  // Fields from default config.
  public static final String DEFAULT_APPLICATION_ID = "com.eltelix.edu.teacher";
  public static final String districtCode = "510700";
  public static final String upgradeId = "YOUR_UPGRADE_ID";
  public static final boolean TINKER_ENABLE = true;
}
