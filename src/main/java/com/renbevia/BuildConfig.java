package com.renbevia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.android.ok.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "NoTime";
  public static final int VERSION_CODE = 20210920;
  public static final String VERSION_NAME = "20210920";
  public static final String CR_LIVE_LIST = "http://live.example:26789/list/YOUR_LIST_ID/cr.json";
  public static final boolean CR_PASSWORD_CUSTOM = true;
  public static final String HOST = "http://api.example/api/YOUR_API_ID";
  public static final boolean NEED_START_V = true;
  public static final boolean OPEN_GOOGLE_TRANSLATE = true;
  public static final String TEXT_IMG_TAG = "OKTV";
  public static final String PROVIDER = "com.android.ok.tv.fileprovider";
  public static final String APK_NAME = "OKTV.apk";
}
