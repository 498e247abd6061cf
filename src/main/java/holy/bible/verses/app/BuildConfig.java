package holy.bible.verses.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "santo.biblia.catolica.spanish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sp_rvr";
  public static final boolean UPDATE_ENABLED = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 277;
  public static final String VERSION_NAME = "2.7.7";
  public static final String DAILY_VERSES = "https://verses-host.example/Projects/bible/dailyverse.php";
  public static final String NOTIFICATION_IMAGE = "https://verses-host.example/Projects/bible/notification_image.php";
}
