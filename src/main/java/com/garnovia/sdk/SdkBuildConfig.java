/*
 * Fixed constants for this library's release build; DEBUG is separate from the debug flag given to
 * init.
 */
package com.garnovia.sdk;

public final class SdkBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garnovia.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "1.0";
}
