package com.example.secretphotoeditor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Prac.Cut.Out.Photo.Background";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comPracCutOutPhotoBackground";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
