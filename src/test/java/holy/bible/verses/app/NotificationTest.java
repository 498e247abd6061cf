/*
 * Follows the daily verse notification through the app's real components. The start or a boot
 * broadcast schedules one alarm clock at the stored time. Firing the alarm posts a notification
 * whose picture is loaded with a timeout and falls back to a banner, and tapping it leads through
 * Splash and the main screen to DailyVerseActivity. The More screen's third row toggles the alarm,
 * asks for the permission and opens a time picker. The checks read the scheduled alarm, the
 * NOTIFICATION_EPOCH_TIME pref and the posted notifications, so the app's scheduling and its
 * stored time must agree.
 */
package holy.bible.verses.app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.DailyVerseActivity;
import holy.bible.verses.app.dialogs.NotificationDialog;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;
import holy.bible.verses.app.services.AlarmReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The daily verse notification: alarm, notification, reboot, permission dialog, More's switch and time. */
public class NotificationTest extends AppTest {
    final App app = (App) RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);
    /**
     * Shadows of the system alarm and notification managers, read to see what the app scheduled
     * and posted.
     */
    final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    final ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * Set by openMore and used by row and toggle, so those need openMore to have run first.
     */
    Activity more;

    /**
     * Idles for a chosen time, whereas the base idle always runs 200 ms.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void allow(boolean allowed) {
        if (allowed)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else
            shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The main screen one second after it opened. */
    Activity main(boolean allowed) {
        allow(allowed);
        Activity main = start();
        // 1100 ms goes past the first second after opening, so any work the main screen delays by
        // that long has run.
        idle(1100);
        return main;
    }

    /** The time of the one alarm clock, stored as NOTIFICATION_EPOCH_TIME, as HHmm. */
    int alarm() {
        // Exactly one alarm must be scheduled, so a reschedule has to replace the old alarm rather
        // than add a second one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        long at = app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime();
        assertEquals("" + at, prefs.getString(Prefs.NOTIFICATION_EPOCH_TIME, ""));
        // 90000000 ms is 25 hours, so the alarm must be in the future and at most a day and an
        // hour ahead, whichever day it falls on.
        assertTrue(at > System.currentTimeMillis() && at < System.currentTimeMillis() + 90000000L);
        return hhmm(at);
    }

    /**
     * Clock time as one number: for example, 21:05 gives 21 * 100 + 5 = 2105, and 07:00 gives 700.
     */
    static int hhmm(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void startSetsTheAlarmOrAsksForThePermission() {
        main(true);
        // 700 is 07:00, the same time More shows in its notification row.
        assertEquals(700, alarm());
        close();

        // Without the permission, the start shows NotificationDialog; declining it turns
        // notifications off both in Config and in the stored pref.
        main(false);
        ((NotificationDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(Config.NotificationOn);
        assertFalse(prefs.getBoolean(Prefs.Config.NOTIFICATION, true));
    }

    /**
     * Day of year after moving the time by plus days; Calendar carries the addition across a
     * year's end.
     */
    static int day(long millis, int plus) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.add(Calendar.DAY_OF_YEAR, plus);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void epochTimeMovesATimePassedTodayToTomorrow() {
        long now = System.currentTimeMillis();
        int current = hhmm(now);
        // The current minute counts as passed, so its epoch time falls at the same clock time
        // tomorrow.
        long passed = K.epochTime(current);
        assertEquals(current, hhmm(passed));
        assertEquals(day(now, 1), day(passed, 0));
        // 23:59 is still ahead today unless the test runs in that very minute, which is why the
        // check is skipped then.
        if (current < 2359)
            assertEquals(day(now, 0), day(K.epochTime(2359), 0));
    }

    /** The alarm's notification, with this picture asked for; returns the picture shown. */
    Bitmap fire(String image, Runnable alarm) throws InterruptedException {
        // Clearing first lets the wait below see only this alarm's notification.
        app.getSystemService(NotificationManager.class).cancelAll();
        prefs.setString(Prefs.Remote.NOTIFICATION_DATA, "{\"title\":\"T\",\"content\":\"C\",\"image\":\"" + image + "\"}");
        alarm.run();
        // the clock goes no faster than real time, so a picture that loads comes before the 10 s timeout
        for (int i = 0; i < 1000 && posted.size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(1, posted.size());
        Notification n = posted.getAllNotifications().get(0);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("C", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_PICTURE holds the bitmap shown when the notification is expanded; the tests tell a
        // loaded picture from the banner by its shape.
        return n.extras.getParcelable(Notification.EXTRA_PICTURE);
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheDailyVerse() throws InterruptedException {
        main(true);
        // The drawable loads, and its square shape shows it was used rather than the banner.
        Bitmap picture = fire("android.resource://" + app.getPackageName() + "/drawable/ic_tutorial",
                () -> alarms.fireAlarm(alarms.getScheduledAlarms().get(0)));
        assertEquals(picture.getWidth(), picture.getHeight());
        // Firing leaves one alarm scheduled at 07:00 again.
        assertEquals(700, alarm());

        // The notification's content intent, once launched, goes through Splash and the main
        // screen, which then opens DailyVerseActivity.
        Intent tap = shadowOf(posted.getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity main = launch(nextStarted(launch(tap)));
        assertEquals(DailyVerseActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void aPictureThatFailsOrTimesOutGivesTheBanner() throws Exception {
        idle();
        // Sends the broadcast straight to AlarmReceiver, without any scheduled alarm.
        Runnable alarm = () -> app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        // a picture that never comes: a pipe that nobody writes
        File pipe = new File(app.getCacheDir(), "pipe");
        // Needs a mkfifo command on the host. Reading a FIFO with no writer blocks, so this load
        // ends only through the timeout.
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        Bitmap banner = fire("file://" + pipe.getPath(), alarm);
        // The timeout here and the missing resource below both give the banner, which is twice as
        // wide as it is high.
        assertEquals(banner.getWidth(), 2 * banner.getHeight());

        banner = fire("android.resource://" + app.getPackageName() + "/drawable/none", alarm);
        assertEquals(banner.getWidth(), 2 * banner.getHeight());
        // Opening the pipe for writing and closing it ends the read that is still blocked on it.
        new FileOutputStream(pipe).close();
    }

    @Test
    public void rebootSetsTheAlarmWhenOnAndAllowed() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The permission is not granted yet, so the boot broadcast schedules nothing; once it is
        // granted, the same broadcast sets the 07:00 alarm.
        app.sendBroadcast(boot);
        idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        allow(true);
        app.sendBroadcast(boot);
        idle();
        assertEquals(700, alarm());
    }

    View row() {
        idle();
        // Child 2 is the notification row because the list is not scrolled; idling first applies
        // any pending rebind.
        return ((RecyclerView) more.findViewById(R.id.rvMore)).getChildAt(2);
    }

    void openMore() {
        Activity main = main(true);
        main.findViewById(R.id.ivMore).performClick();
        more = launch(nextStarted(main));
        // The 07:00 time shows as 07:00 AM in the row's subtitle.
        assertEquals("07:00 AM", text(row(), R.id.tvSubtitle));
    }

    /**
     * Clicks the switch and idles, so that the alarm change and any dialog or permission request
     * have happened.
     */
    void toggle() {
        ((SwitchCompat) row().findViewById(R.id.switchNotification)).performClick();
        idle();
    }

    @Test
    public void moreSwitchSetsAndRemovesTheAlarmAndAsksForThePermission() {
        openMore();
        assertTrue(((SwitchCompat) row().findViewById(R.id.switchNotification)).isChecked());
        // Switching off cancels the alarm, and switching on again schedules 07:00.
        toggle();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(Notifications.isAlarmActive(more));
        toggle();
        assertEquals(700, alarm());
        assertTrue(Notifications.isAlarmActive(more));

        // the user takes the permission back in the settings and returns
        RecyclerView rows = more.findViewById(R.id.rvMore);
        RecyclerView.ViewHolder on = rows.getChildViewHolder(row());
        allow(false);
        // Pause and resume act as the return from the settings; the resume drops the alarm because
        // the permission is gone.
        controllers.get(controllers.size() - 1).pause().resume();
        // the row that showed the switch on is bound again, as the list reuses its rows
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(on, 2);
        assertEquals(0, alarms.getScheduledAlarms().size());
        // the switch shows off; the choice the user made stays stored
        assertFalse(((SwitchCompat) row().findViewById(R.id.switchNotification)).isChecked());
        assertTrue(prefs.getBoolean(Prefs.Config.NOTIFICATION, false));
        // Each of two toggles requests the permission with request code 200 and gets -1,
        // PERMISSION_DENIED, back.
        for (int denied = 0; denied < 2; denied++) {
            toggle();
            assertEquals(200, shadowOf(more).getLastRequestedPermission().requestCode);
            more.onRequestPermissionsResult(200, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {-1});
        }
        // After the two denials, the third toggle shows NotificationDialog instead, and its
        // positive button opens the app's notification settings.
        toggle();
        ((NotificationDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(more).getNextStartedActivity().getAction());
    }

    @Test
    public void moreTimePickerStoresShowsAndSchedulesTheTime() {
        openMore();
        row().performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:05 is stored as 2105, shown as 09:05 PM and scheduled as the alarm's time.
        picker.updateTime(21, 5);
        picker.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(2105, prefs.getInt(Prefs.Config.NOTIFICATION_TIME, 0));
        assertEquals("09:05 PM", text(row(), R.id.tvSubtitle));
        assertEquals(2105, alarm());
    }
}
