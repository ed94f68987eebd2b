package cn.lanrorel.zkb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.lanrorel.zkb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "anzhuoshichang";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "2.2.0";
}
