/*
 * Holds remote config values as mutable statics whose initializers are the defaults in use when
 * nothing else assigns them.
 */
package holy.bible.verses.app.helpers.configs;

//Remote config values
public class Remote {
    public static int versionCode = 100;
    public static String versionName = "1.0.0";
    public static String versionDesc = "An update is available on the app store. Please update the app for better performance.";
    public static String adaptyFallback = "";
    /**
     * A JSON default whose keys line up with the IAP fields. discount is a quoted string here,
     * while IAP.discount is an int, and product_type "iap" matches the name of the IAPType.iap
     * constant.
     */
    public static String removeAdsInfo = "{" +
            "\"paywall_id\":\"bible_products\", " +
            "\"product_id\": \"bible_remove_ads\", " +
            "\"product_type\": \"iap\", " +
            "\"trial\": \"\", " +
            "\"desc\": \"Upgrade to our ad-free experience\n" +
            "Enjoy uninterrupted app usage like never before!\", " +
            "\"discount\": \"50\"," +
            "\"offer\": \"LIMITED TIME OFFER\"}";
    public static int splashTime = 7;
    public static int adInterval = 15;
    public static boolean chapterCompleteAd;
    public static boolean ratePopupWrapper = true;
    public static int ratePopupInterval = 3;
    /**
     * A JSON default carrying the same title, content and image as the Notifications statics.
     */
    public static String notificationData = "{" +
            "  \"title\": \"Read what God has to say today. 🙏🙏\"," +
            "  \"content\": \"Fill your day with positivity by checking out today's verse.\"," +
            "  \"image\": \"https://apps.example/Projects/bible/notification_image.php\"" +
            "}";
}
