package com.valvitix.fad3;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.valvitix.fad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 183;
  public static final String VERSION_NAME = "3.2.7";
  public static final String END_POINT = "2909c91de999e9d88909b8a8e9e929d869991d69f8e90d0d5cc8f8b8b879";
}
