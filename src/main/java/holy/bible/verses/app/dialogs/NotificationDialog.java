package holy.bible.verses.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.interfaces.ICallback;

/**
 * Asks to allow the daily notification; the answer goes to the callback as a Boolean. Allowing
 * asks for the permission, or, once it was denied twice, opens the app's notification settings.
 */
public class NotificationDialog extends AlertDialog {

    public NotificationDialog(Context context, Activity activity, ICallback callback) {
        super(context);
        setTitle(context.getString(R.string.notification_title));
        setMessage(context.getString(R.string.notification_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.allow), (dialog, which) -> {
            // The callback gets true before the permission request or the settings screen starts.
            callback.onCallback(true);
            // After two denials Android no longer shows the permission prompt, so the user is sent
            // to the app's notification settings instead.
            if (Config.NotificationDeniedCount >= 2)
                activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
            else
                Notifications.requestPermission(activity, Notifications.Permissions.notifPermissionReqCode, Notifications.Permissions.notificationPermission);
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.not_now), (dialog, which) -> callback.onCallback(false));
    }
}
