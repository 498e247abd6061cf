/*
 * Schedules, builds and posts the daily-verse notification, and checks runtime permissions.
 * createAlarm turns an HHmm time into the next matching moment with K.epochTime. It registers that
 * moment as an alarm clock whose broadcast goes to AlarmReceiver, and records the time in Prefs.
 * removeAlarm cancels the alarm and stores "0", and isAlarmActive looks for the same broadcast
 * PendingIntent. On API 26 and above, the channel from createNotificationChannel must exist before
 * sendNotification posts what buildNotification returns, which reads the shared static title and
 * content.
 */
package holy.bible.verses.app.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import holy.bible.verses.app.R;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.activities.Splash;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.AlarmReceiver;

public class Notifications {

    /**
     * The channel and the builder share this id; if the two differed, posts on API 26 and above
     * would target a channel that does not exist.
     */
    static final String CHANNEL_ID = "bible_daily_verse";
    /**
     * A fixed id, so each sendNotification replaces the previous daily notification instead of
     * adding another one.
     */
    static final int NOTIFICATION_ID = 1;

    /**
     * Mutable defaults that buildNotification reads; these three texts match the fields in
     * Remote.notificationData.
     */
    public static String title = "Read what God has to say today. 🙏🙏";
    public static String content = "Fill your day with positivity by checking out today's verse.";
    public static String image = "https://apps.example/Projects/bible/notification_image.php";

    public static class Permissions {

        /**
         * Distinct request codes let the permission result callback tell which request is being
         * answered.
         */
        public static int notifPermissionReqCode = 200;
        public static int bootPermissionReqCode = 201;
        public static String notificationPermission = Manifest.permission.POST_NOTIFICATIONS;
        public static String bootCompletePermission = Manifest.permission.RECEIVE_BOOT_COMPLETED;

    }
    /**
     * Does nothing below API 26, where channels do not exist and the builder's PRIORITY_HIGH
     * stands in for channel importance. Creating a channel whose id already exists doesn't add a
     * second one, so this can be called on every start.
     */
    public static void createNotificationChannel(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(Notifications.CHANNEL_ID, "bible_notification", importance);
            channel.setDescription(context.getString(R.string.app_name) + " Daily Notifications");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Tapping opens Splash with the extra type = dailyverse. SINGLE_TOP reuses a Splash already on
     * top of its task, and auto-cancel removes the notification after the tap. The bitmap becomes
     * the expanded big picture.
     */
    public static Notification buildNotification(Context context, Bitmap bitmap) {
        Intent intent = new Intent(context, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("type", "dailyverse");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .build();
    }

    public static void sendNotification(Context context, Notification notification)
    {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    /**
     * Returns true only when every listed permission is granted, and stops at the first one that
     * isn't. With (granted, denied), the second pass sets false and breaks. With no permissions,
     * the loop never runs and false is returned.
     */
    public static boolean checkPermission(Context context,String ... permissions){

        boolean  status = false;
        for(int i = 0; i < permissions.length; i++) {
            if(ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED){
                status = true;
            } else {
                status = false;
            }

            if(status == false) {
                break;
            }
        }
        return status;
    }

    // Requests the given permissions.
    public static void requestPermission(Activity activity,int reqCode,String ... permissions) {
        ActivityCompat.requestPermissions(activity,permissions,reqCode);
    }
    /**
     * time is in HHmm form, so 700 schedules the next 07:00. Request code 100 and the
     * AlarmReceiver intent must match those in removeAlarm and isAlarmActive, because
     * PendingIntents are found by request code and intent, not by object identity. setAlarmClock
     * fires at the exact time even in idle modes and shows openPendingIntent to alarm clock apps.
     */
    public static void createAlarm(Context context,Prefs prefs,int time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                100, // Unique request code
                intent,
                PendingIntent.FLAG_IMMUTABLE // Use MUTABLE only if necessary
        );

        // Intent to show in alarm clock apps
        Intent openApplication = new Intent(context, MainActivity.class);
        PendingIntent openPendingIntent = PendingIntent.getActivity(
                context,
                100,
                openApplication,
                PendingIntent.FLAG_IMMUTABLE
        );

        // Create alarm clock info
        long epochTime = K.epochTime(time);
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(epochTime, openPendingIntent);
        alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);

        // Save epoch time
        prefs.setString(Prefs.NOTIFICATION_EPOCH_TIME, ""+epochTime);
    }

    public static void removeAlarm(Context context,Prefs prefs) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                100, // Unique request code
                intent,
                PendingIntent.FLAG_IMMUTABLE // Use MUTABLE only if necessary
        );
        // The PendingIntent itself is cancelled too, so isAlarmActive reports false afterwards.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        // Reset epoch time
        prefs.setString(Prefs.NOTIFICATION_EPOCH_TIME, "0");
    }

    public static boolean isAlarmActive(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_NO_CREATE returns null when the PendingIntent is missing instead of creating it.
        return PendingIntent.getBroadcast(context, 100, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE) != null;
    }
}
