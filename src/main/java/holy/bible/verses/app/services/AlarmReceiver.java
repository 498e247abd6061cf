/*
 * Handles the daily alarm broadcast by restoring notification data from prefs, sending events and
 * making sure the channel exists. It builds a notification whose image is downloaded with Picasso,
 * or is the bundled banner when there is no URL, the download fails or the timeout passes, and
 * then posts it. The first callback to arrive posts the notification and finishes the goAsync
 * result. The next alarm is scheduled at the end of onReceive and does not wait for the image.
 */
package holy.bible.verses.app.services;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import holy.bible.verses.app.App;
import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.ICallback;

public class AlarmReceiver extends BroadcastReceiver {

    String TAG = "TAG::" + getClass().getName();
    Prefs prefs;
    boolean notificationSent;
    /**
     * Seconds to wait for the image download before the banner is used, so 10 gives the timer 10 *
     * 1000 = 10000 ms.
     */
    int TIMEOUT = 10; //IN_SECONDS

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new Prefs(context);

        // Reads the stored data from prefs, keeping the current static value as the default when
        // nothing was saved.
        Remote.notificationData = prefs.getString(Prefs.Remote.NOTIFICATION_DATA, Remote.notificationData);


        App.saveNotificationData();
        App.sendEvent(K.Event.daily_notification_alarm);


        // Create the NotificationChannel
        Notifications.createNotificationChannel(context);


        // Up to three paths (image loaded, image failed, timeout) can call back; this flag lets
        // only the first post a notification. The broadcast is kept open until then, so that the
        // process is not ended first.
        notificationSent = false;
        PendingResult pendingResult = goAsync();
        prepareNotificationImage(context, objects -> {

            if (!notificationSent) {
                App.sendEvent(K.Event.daily_notification_received);
                // The callback is a raw ICallback, so objects[0] must be cast; it is the
                // Notification that prepareNotificationImage passed in.
                Notifications.sendNotification(context, ((Notification) objects[0]));
                // Calling finish a second time on a PendingResult throws, so the flag above must
                // keep it to one call.
                pendingResult.finish();
            }

            // This is set after the check, so a later path, such as the timer after a loaded
            // image, finds it true and does nothing.
            notificationSent = true;
        });


        // Runs right away, while the image may still be loading, and reschedules for
        // Config.NotificationTime.
        Notifications.createAlarm(context, prefs, Config.NotificationTime);
    }

    /**
     * Builds a notification and hands it to callback. Without an image URL it calls back once,
     * before returning. With a URL it can call back twice: once from Picasso (loaded or failed)
     * and once from the timer, in either order.
     */
    void prepareNotificationImage(Context context, ICallback callback) {

        Log.i(TAG, "preparing notif");
        // A null or empty URL goes straight to the else branch and uses the bundled banner.
        if (Notifications.image != null && !Notifications.image.equals("")) {
            Log.i(TAG, "loading image");

            Picasso.get().load(Notifications.image).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                    Log.i(TAG, "image loaded");

                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null) callback.onCallback(notification);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    Log.i(TAG, "image load failed");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner);
                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null) callback.onCallback(notification);

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            // Runs alongside the download and, after 10000 ms, always calls back with a banner
            // notification, even if the image already arrived. The caller's flag drops that extra
            // call, and onTick does nothing on its 1000 ms ticks.
            new CountDownTimer(TIMEOUT * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Log.i(TAG, "timeout");
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner);
                    Notification notification = Notifications.buildNotification(context, bitmap);
                    if (callback != null) callback.onCallback(notification);
                }
            }.start();
        } else {
            Notification notification = Notifications.buildNotification(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.bible_notif_banner));
            if (callback != null) callback.onCallback(notification);
            Log.i(TAG, "image null");
        }
    }
}
