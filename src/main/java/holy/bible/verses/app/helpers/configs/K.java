/*
 * Gathers app-wide constants and static helpers: event name strings, database table and column
 * names, a gradient palette, dp-to-px conversion and share intents. It also holds epochTime, which
 * turns an HHmm clock time into the next matching moment in epoch milliseconds for
 * Notifications.createAlarm. SESSION_COUNT and time are mutable shared state read through the
 * class.
 */
package holy.bible.verses.app.helpers.configs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import holy.bible.verses.app.R;

import java.util.Calendar;

//Global keys
public class K {

    /**
     * Each value is spelled like its field, but the string that gets used is whatever the literal
     * says, not the field name.
     */
    public static class Event {
        //Splash
        public static final String splash_int_requested = "splash_int_requested";
        public static final String splash_int_loaded = "splash_int_loaded";
        public static final String splash_int_load_failed = "splash_int_load_failed";
        public static final String splash_int_displayed = "splash_int_displayed";
        public static final String splash_int_clicked = "splash_int_clicked";
        public static final String splash_int_closed = "splash_int_closed";
        public static final String splash_closed_with_ad = "splash_closed_with_ad";
        public static final String splash_closed_without_ad = "splash_closed_without_ad";
        public static final String splash_closed_first_session = "splash_closed_first_session";
        public static final String splash_closed_no_internet = "splash_closed_no_internet";
        public static final String splash_closed_ad_crashed = "splash_closed_ad_crashed";
        public static final String splash_closed_ad_removed = "splash_closed_ad_removed";
        public static final String splash_sent_to_bg = "splash_sent_to_bg";

        //App Open Ads
        public static final String app_open_total = "app_open_total";
        public static final String app_open_normal = "app_open_normal";
        public static final String app_open_splash = "app_open_splash";
        public static final String app_open_ad_removed = "app_open_ad_removed";

        //App screen
        public static final String app_opened = "app_opened";
        public static final String app_destroyed = "app_destroyed";
        public static final String app_to_background = "app_to_background";
        public static final String app_to_foreground = "app_to_foreground";

        //Notification
        public static final String daily_notification_on = "daily_notification_on";
        public static final String daily_notification_off_ = "daily_notification_off_";
        public static final String daily_notification_alarm = "daily_notification_alarm";
        public static final String daily_notification_received = "daily_notification_received";
        public static final String daily_notification_clicked = "daily_notification_clicked";

        //Other Notification
        public static final String onesignal_notification_clicked = "onesignal_notification_clicked";
        public static final String onesignal_notification_received = "onesignal_notification_received";

        //Selection
        public static final String change_book = "change_book";
        public static final String change_book_open = "change_book_open";
        public static final String change_chapter = "change_chapter";
        public static final String chapter_completed = "chapter_completed";
        public static final String book_completed = "book_completed";
        public static final String user_favorite_verse = "user_favorite_verse";
        public static final String favorite_verse = "favorite_verse";
        public static final String verse_details = "verse_details";

        //Bible Version
        public static final String bible_version_change_ = "bible_version_change_";

        //Remove Ads
        public static final String remove_ads_ = "remove_ads_";
        public static final String ad_removed_ = "ad_removed_";

        //Rating
        public static final String rating = "rating";

        //Search
        public static final String search_screen = "search_screen";

        /**
         * Parameter key strings, nested under Event.
         */
        public static class Param {
            public static final String book = "book";
            public static final String chapter = "chapter";
        }
    }

    /**
     * Uses the logical density. At density 2 (320 dpi), 10 dp gives 10 × 2 = 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Seven start and end color pairs, parsed once when K loads; each inner array has two entries.
     */
    public static int[][] gradients = new int[][]{
            new int[]{Color.parseColor("#0f99e5"), Color.parseColor("#71c9cb")},
            new int[]{Color.parseColor("#f77d8a"), Color.parseColor("#efb14c")},
            new int[]{Color.parseColor("#e54e77"), Color.parseColor("#bb70e6")},
            new int[]{Color.parseColor("#1aa083"), Color.parseColor("#d8d164")},
            new int[]{Color.parseColor("#0494e7"), Color.parseColor("#7dcec9")},
            new int[]{Color.parseColor("#083ed0"), Color.parseColor("#32cdf9")},
            new int[]{Color.parseColor("#e54e77"), Color.parseColor("#bc6fe6")}

    };

    /**
     * Starts at 0; nothing in this class updates it.
     */
    public static int SESSION_COUNT;
    /**
     * Seconds since the epoch, captured once when K is initialized and never refreshed, so it
     * marks class load time rather than the current moment.
     */
    public static long time = System.currentTimeMillis() / 1000;

    /**
     * Table names as strings, with one nested class of column names for each of the verses,
     * progress and books tables.
     */
    public static class DB {
        public static String progress_name = "progress";
        public static String verses_name = "verses";
        public static String books_name = "books";

        public static class verses {
            public static final String bookId = "bookId";
            public static final String chapter = "chapter";
            public static final String verseNum = "verseNum";
            public static String verse = "verse";
            public static final String favorite = "favorite";
            public static final String id = "id";
        }

        public static class progress {
            public static final String bookId = "bookId";
            public static final String chapterId = "chapterId";
            public static final String versesDone = "versesDone";
            public static final String completedChapters = "completedChapters";
            public static final String id = "id";
        }

        public static class books {
            public static final String id = "id";
            public static final String chapterNum = "chapterNum";
            public static final String name = "name";
        }

    }

    /**
     * Returns milliseconds since the epoch in the device's default time zone. A time equal to the
     * current minute counts as passed. At 09:30 with time 930, hour 9 and minute 30 match now, so
     * tomorrow at 09:30:00 is returned; at 09:29, today's 09:30:00 is returned.
     */
    public static long epochTime(int time) {
        // Calculate epoch time for the specified time (HHmm format)
        int hour = time / 100; // Extract hour (HH)
        // For 1830, 1830 / 100 = 18 and 1830 % 100 = 30.
        int minute = time % 100; // Extract minute (mm)

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        // Check if the time has already passed for today
        if (currentHour > hour || (currentHour == hour && currentMinute >= minute)) {
            // Adding a day before setting hour and minute leaves month and year rollover to
            // Calendar, so the last day of a month moves into the next month.
            calendar.add(Calendar.DAY_OF_YEAR, 1); // Set to next day if time has passed
        }

        // Set the time
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // The day shift was made on this same calendar, so the value is either today or tomorrow
        // at hour:minute.
        return calendar.getTimeInMillis();
    }

    /**
     * Builds the verse, a blank line, then "book : <chapter label> chapter <verse label>
     * verseNum", a blank line, the read-more label with the app name, and finally the store page
     * address for this package. For example, GENESIS, 1, 1 gives the middle line "GENESIS :
     * Chapter 1 Verse 1" when the labels read Chapter and Verse.
     */
    public static void shareVerse(Context context, String verse, String bookName, String chapter, String verseNum) {
        String shareMsg = verse + "\n\n" +
                bookName + " : " +
                context.getResources().getString(R.string.chapter) + " " +
                chapter + " " +
                context.getResources().getString(R.string.verse) + " " +
                verseNum + "\n\n" +
                context.getResources().getString(R.string.read_more) + " " +
                context.getResources().getString(R.string.app_name) + "\n" +
                "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        // ACTION_SEND with text/plain lets any text-sharing app receive the message. The chooser
        // shows the share_via title and asks every time instead of using a default app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareMsg);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_via)));
    }

    /**
     * Same share flow as shareVerse, but the message is only the share_text string and the store
     * page address.
     */
    public static void shareApp(Context context) {
        String shareMsg = context.getResources().getString(R.string.share_text) + "\n" +
                "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareMsg);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_via)));
    }
}
