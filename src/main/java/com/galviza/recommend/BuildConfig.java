package com.galviza.recommend;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galviza.recommend";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "astore";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean closePreVideoCache = false;
  public static final boolean ENABLE_APPINDEXING = true;
  public static final boolean ENABLE_TRANSITION_ANIM = true;
}
