/*
 * Holds user settings as mutable static fields with in-code defaults, alongside the fixed database
 * name and version.
 */
package holy.bible.verses.app.helpers.configs;

//User preferences
public class Config {

    public static final String DB_NAME = "bible";
    public static final int DB_VERSION = 1;

    //Notification
    public static boolean NotificationOn = true;
    /**
     * Uses the HHmm form that K.epochTime reads: 700 means 07:00.
     */
    public static int NotificationTime = 700;
    public static int NotificationDeniedCount;
    public static boolean NotificationPermission;

    //Remove Ads
    public static boolean AdsRemoved;

    //Database Config
    public static boolean DBDownloaded;

    //Selection
    public static String SelectedBook = "1";
    /**
     * The default selection pairs book id "1" with this name.
     */
    public static String SelectedBookName = "GENESIS";
    public static int SelectedChapter;
    public static int VerseScrollPos;

}
