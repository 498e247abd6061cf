/*
 * Wraps one private SharedPreferences file named "Prefs" with typed getters and setters. The key
 * strings that callers pass in are kept as static fields, further grouped in the nested Remote and
 * Config classes. Each setter opens an editor, writes one key and commits.
 */
package holy.bible.verses.app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * All keys, nested groups included, share one file, so each string must stay distinct.
     * Changing a string orphans any value saved under the old one.
     */
    public static String USER_FAVORITE = "USER_FAVORITE";
    public static String TUTORIAL = "TUTORIAL";
    public static String RATED = "RATED";
    public static String DATA_VERSION = "DATA_VERSION";
    public static String APP_SESSION_COUNT = "APP_SESSION_COUNT";
    public static String NOTIFICATION_EPOCH_TIME = "NOTIFICATION_EPOCH_TIME";

    public static class Remote {
        public static String VERSION_CODE = "VERSION_CODE";
        public static String VERSION_NAME = "VERSION_NAME";
        public static String VERSION_DESC = "VERSION_DESC";
        public static String REMOVE_ADS_INFO = "REMOVE_ADS_INFO";
        public static String SPLASH_TIME = "SPLASH_TIME";
        public static String AD_INTERVAL = "AD_INTERVAL";
        public static String CHAPTER_COMPLETE_AD = "CHAPTER_COMPLETE_AD";
        public static String RATE_POPUP_WRAPPER = "RATE_POPUP_WRAPPER";
        public static String RATE_POPUP_INTERVAL = "RATE_POPUP_INTERVAL";
        public static String NOTIFICATION_DATA = "NOTIFICATION_DATA";
        public static String ADAPTY_FALLBACK = "ADAPTY_FALLBACK";
    }

    public static class Config {
        public static String DB_DOWNLOAD = "DB_DOWNLOAD";
        public static String REMOVE_ADS = "REMOVE_ADS";
        public static String SELECTED_BOOK = "SELECTED_BOOK";
        public static String SELECTED_BOOK_NAME = "SELECTED_BOOK_NAME";
        public static String SELECTED_CHAPTER = "SELECTED_CHAPTER";
        /**
         * Stored under CURRENT_SCROLL_POS rather than the field's name; the string, not the field,
         * identifies saved data.
         */
        public static String VERSE_SCROLL_POS = "CURRENT_SCROLL_POS";
        public static String NOTIFICATION = "NOTIFICATION";
        public static String NOTIFICATION_TIME = "NOTIFICATION_TIME";
        public static String NOTIFICATION_PERMISSION_DENIED_COUNT = "NOTIFICATION_PERMISSION_DENIED_COUNT";
    }




    Context context;
    SharedPreferences prefs;

    /**
     * getSharedPreferences returns the same instance for the same name within a process, so
     * separate Prefs objects see each other's writes.
     */
    public Prefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread and returns only once the value is stored,
     * unlike apply.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * defaultVal is returned when the key is absent. A key stored through a different typed setter
     * makes the read throw ClassCastException.
     */
    public String getString(String key, String defaultVal) {
        return prefs.getString(key, defaultVal);
    }

    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();

    }

    /**
     * defaultVal is unboxed for the platform call, so it must not be null; the same holds for
     * setBoolean's value.
     */
    public Boolean getBoolean(String key, Boolean defaultVal) {
        return prefs.getBoolean(key, defaultVal);
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public int getInt(String key, int defaultVal) {
        return prefs.getInt(key, defaultVal);
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    public float getFloat(String key, float defaultVal) {
        return prefs.getFloat(key, defaultVal);
    }

}
