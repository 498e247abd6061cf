/*
 * On broadcast, reloads the notification switch from prefs and checks notification permission.
 * When both hold, it re-registers the daily alarm; otherwise it sends an off event with the suffix
 * "reboot".
 */
package holy.bible.verses.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import holy.bible.verses.app.App;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

public class RebootBroadcastReceiver extends BroadcastReceiver {

    Prefs prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new Prefs(context);

        Config.NotificationOn = prefs.getBoolean(Prefs.Config.NOTIFICATION, Config.NotificationOn);

        // Below Android 13 (TIRAMISU) no runtime check is made and permission counts as granted;
        // from 13 on, the notification permission is checked.
        Config.NotificationPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                Notifications.checkPermission(context, Notifications.Permissions.notificationPermission);


        if (Config.NotificationOn && Config.NotificationPermission) {
            // Removes the existing alarm first, then creates a new one for
            // Config.NotificationTime.
            Notifications.removeAlarm(context, prefs);
            Notifications.createAlarm(context, prefs, Config.NotificationTime);
        } else {
            App.sendEvent(K.Event.daily_notification_off_ + "reboot");
        }
    }
}
