package com.lorrovo.rutinas;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String AUTH_LINK_HOST = "auth-link.example";

  public static final String EMULATOR_HOST = "10.0.2.2";

  public static final String FIRESTORE_ENDPOINT = "https://firestore.googleapis.com";

  public static final String FIREBASE_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID";

  public static final String HELPI_ENVIRONMENT = "production";

  public static final String APPLICATION_ID = "com.lorrovo.frontend";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "integrated";

  public static final int VERSION_CODE = 8;

  public static final String VERSION_NAME = "0.1.7-firebase-production";

  public static final String NOTIFICATION_API_URL = "https://notification-api.example";
}
