/*
 * Drives the More screen and the start-up dialogs through the app's real activities on
 * Robolectric. Each row of More is clicked and the intent or dialog it opens is checked. Remote
 * config values are checked before and after the fetch and across a second App.onCreate. The rate
 * popup and the tutorial are followed over several sessions by starting and closing the app again,
 * and push opens are followed from Splash to the screen they reach. Sessions share stored Prefs
 * and static fields such as Remote and App, so each test sets the ones it relies on before the
 * start that reads them.
 */
package holy.bible.verses.app;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OneSignal;

import holy.bible.verses.app.activities.DailyVerseActivity;
import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.dialogs.RateDialog;
import holy.bible.verses.app.dialogs.UpdateDialog;
import holy.bible.verses.app.helpers.Notifications;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.helpers.configs.Remote;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The More screen, rate and update dialogs, remote config at start, push notification opened. */
public class MoreTest extends AppTest {
    /**
     * Prefix of the store page links; the share text and the update button both append the app id
     * to it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    final App app = (App) RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);

    /** Allowed, so that no NotificationDialog comes between. */
    @Before
    public void allowNotifications() {
        // Runs before each test, since a denied permission at start puts a NotificationDialog on
        // top, and the latest-dialog lookups here would find that dialog instead.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    static AlertDialog dialog() {
        // Idles first, so a dialog that a click only posted to the main looper is shown before the
        // latest one is taken.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static View row(RecyclerView rows, int position) {
        // Scrolling and idling lay the row out, since a position that is not bound has no view
        // holder.
        rows.scrollToPosition(position);
        idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the app in its next session; the number of dialogs shown since the test began. */
    int session() {
        start();
        idle();
        // ShadowDialog keeps counting across starts within one test, so an unchanged count means
        // this session showed no dialog.
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void moreRowsOpenTheirActions() throws ReflectiveOperationException {
        Activity main = start();
        main.findViewById(R.id.ivMore).performClick();
        Activity more = launch(nextStarted(main));
        RecyclerView rows = more.findViewById(R.id.rvMore);
        StringBuilder shown = new StringBuilder();
        // Row 4 (Remove ads) is read without its subtitle, which is empty.
        for (int i = 0; i < 7; i++)
            shown.append(text(row(rows, i), R.id.tvTitle)).append(": ").append(i == 4 ? "" : text(row(rows, i), R.id.tvSubtitle)).append('\n');
        assertEquals("Genesis: Current book\nSpanish RVR: Bible version\nDaily notifications: 07:00 AM\n"
                + "Share app: Share the app with your friends\nRemove ads: \nRate app: Tell us what you think\n"
                + "Privacy policy: How we handle your data\n", shown.toString());

        // Row 1 lists the Bible versions; picking the second one opens the link at index 1 of the
        // activity's bibleLinks array.
        row(rows, 1).performClick();
        shadowOf(dialog().getListView()).performItemClick(1);
        assertEquals(((String[]) AdsTest.get(more, "bibleLinks"))[1], shadowOf(more).getNextStartedActivity().getDataString());

        // Row 6 opens the privacy policy page with the intent pinned to a single browser package.
        row(rows, 6).performClick();
        Intent tab = shadowOf(more).getNextStartedActivity();
        assertEquals("https://bible-policy.example/bible/policy.html", tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());

        // Row 3 starts a chooser, so the share intent is the one wrapped in EXTRA_INTENT.
        row(rows, 3).performClick();
        Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(more.getString(R.string.share_text) + "\n" + STORE + BuildConfig.APPLICATION_ID, share.getStringExtra(Intent.EXTRA_TEXT));

        // the review flow binds to the store's service, which is not here
        row(rows, 5).performClick();
        // Accepting the rate dialog starts the review flow, which gets only as far as binding a
        // service, so RATED stays unset.
        dialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertFalse(prefs.getBoolean(Prefs.RATED, false));

        // up goes back alone: no parent that AppCompat would also navigate up to, recreating it
        shadowOf(more).clickMenuItem(android.R.id.home);
        // Up finishes More, and with no support parent intent there is no parent activity for
        // AppCompat to start as well.
        assertTrue(more.isFinishing());
        assertNull(((AppCompatActivity) more).getSupportParentActivityIntent());
    }

    @Test
    public void remoteConfigAtStart() {
        // Before idling, the fetched config has not been applied; the fetched values (277, 2.7.7)
        // reach Prefs only once the main looper runs.
        assertEquals(100, Remote.versionCode);
        idle();
        assertEquals(277, prefs.getInt(Prefs.Remote.VERSION_CODE, 0));
        assertEquals("2.7.7", prefs.getString(Prefs.Remote.VERSION_NAME, ""));
        assertEquals("per ", IAP.subDuration);
        assertTrue(App.isBillingOn());
        assertEquals("$1.99", App.getProductPrice(IAP.productId));

        // the next process: what this run stored is in force before the fetch completes
        prefs.setInt(Prefs.Remote.VERSION_CODE, 300);
        prefs.setString(Prefs.Remote.NOTIFICATION_DATA, "{\"title\":\"T\",\"content\":\"C\",\"image\":\"\"}");
        app.onCreate();
        assertEquals(300, Remote.versionCode);
        assertEquals("T", Notifications.title);
        idle();
        assertEquals(277, Remote.versionCode);
        // a stored notification value that is not JSON does not stop the next start
        prefs.setString(Prefs.Remote.NOTIFICATION_DATA, "");
        // An empty string is not valid JSON, yet onCreate and the idle after it must still
        // complete.
        app.onCreate();
        idle();

        // With these remote values the start shows UpdateDialog, titled with the version name and
        // carrying Remote.versionDesc as its message.
        Remote.versionCode = 278;
        Remote.versionName = "3.0";
        Activity main = start();
        UpdateDialog update = (UpdateDialog) dialog();
        assertEquals("Version 3.0 is available", text(update.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(Remote.versionDesc, text(update.getWindow().getDecorView(), android.R.id.message));
        update.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // The negative button only dismisses the dialog; the store page was already opened by the
        // positive button.
        update.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(update.isShowing());
    }

    @Test
    public void ratePopupInTheSessionOfTheIntervalUntilRated() {
        // Over the first four sessions the counts are 0, 0, 1 and 1: the rate dialog appears in
        // the third session and not again in the fourth.
        assertEquals(0, session());
        close();
        assertEquals(0, session());
        close();
        assertEquals(1, session());
        assertTrue(dialog() instanceof RateDialog);
        close();
        assertEquals(1, session());
        close();

        // Setting the session count back to 2 makes the next start the third session again. With
        // ratePopupWrapper off, no dialog is shown and the review flow binds its service straight
        // away.
        prefs.setInt(Prefs.APP_SESSION_COUNT, 2);
        Remote.ratePopupWrapper = false;
        assertEquals(1, session());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        close();

        prefs.setInt(Prefs.APP_SESSION_COUNT, 2);
        // Once RATED is stored, the third session shows no rate dialog even with the wrapper on.
        prefs.setBoolean(Prefs.RATED, true);
        Remote.ratePopupWrapper = true;
        assertEquals(1, session());
    }

    @Test
    public void tutorialInTheSecondSessionUntilTouched() {
        // The first session hides the tutorial, and the second shows it with its animation
        // running; a touch removes the overlay from the layout.
        assertEquals(View.GONE, start().findViewById(R.id.layoutTutorial).getVisibility());
        close();
        Activity main = start();
        View overlay = main.findViewById(R.id.layoutTutorial);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(main.findViewById(R.id.ivTutorial).getAnimation().hasStarted());
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNull(main.findViewById(R.id.layoutTutorial));
        close();
        // With the count set back to 1, the next start is the second session again, yet the
        // tutorial stays gone, so the touch is remembered.
        prefs.setInt(Prefs.APP_SESSION_COUNT, 1);
        assertNull(start().findViewById(R.id.layoutTutorial));
    }

    @Test
    public void pushOpensTheUrlOrTheDailyVerse() throws Exception {
        // A url push launches Splash, which starts both the main screen and a view of the url.
        OneSignal.openNotification(new JSONObject("{\"type\":\"url\"}"), "http://localhost/news");
        Activity splash = launch(shadowOf(app).getNextStartedActivity());
        // the last started comes first: the url's page over the main screen
        assertEquals("http://localhost/news", nextStarted(splash).getDataString());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A dailyverse push goes through Splash and the main screen, and the main screen then
        // opens DailyVerseActivity.
        OneSignal.openNotification(new JSONObject("{\"type\":\"dailyverse\"}"), null);
        Activity main = launch(nextStarted(launch(shadowOf(app).getNextStartedActivity())));
        assertEquals(DailyVerseActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // a push without data starts the app as the launcher does
        OneSignal.openNotification(null, null);
        // The intent carries an empty type rather than none, and Splash then leads to the main
        // screen.
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals("", plain.getStringExtra("type"));
        assertEquals(MainActivity.class.getName(), nextStarted(launch(plain)).getComponent().getClassName());
    }
}
