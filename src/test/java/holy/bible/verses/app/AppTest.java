package holy.bible.verses.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import holy.bible.verses.app.activities.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the app's tests: runs the app as a user starts it, the manifest's launcher (Splash), then
 * each activity it starts. Activities are closed after each test, as a device would, since
 * ProcessLifecycleOwner counts them across tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Every controller a test launched, in launch order; close() tears them all down.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Starts the launcher and follows it to the activity that it opens. */
    public Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        // Splash starts its next activity only after background work, which is why nextStarted
        // waits.
        return launch(nextStarted(splash));
    }

    public Activity launch(Intent intent) {
        try {
            // The class is taken from the intent's component, so the intent must be explicit. An
            // implicit one has no component and fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            controllers.add(c);
            idle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list of the chapter page at this position (zero-based) of the main screen's book. */
    public static RecyclerView chapterList(MainActivity main, int position) {
        // A page is found by the tag "f" plus its position. A page that has not been created yet
        // gives null.
        Fragment page = main.bookFragment.getChildFragmentManager().findFragmentByTag("f" + position);
        return page.getView().findViewById(R.id.rvVerse);
    }

    /** The text of a TextView (or Button) of the activity, or of a view inside another one. */
    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The next intent the activity started, waiting for background work (the import) to post it. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The array keeps the intent found inside the lambda. getNextStartedActivity removes the
        // intent it returns, so a second call would not give it again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs what is due on the main looper, and frames: never a whole second (App.Kill exits then). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void waitFor(BooleanSupplier condition) {
        // 200 tries of a 20 ms sleep and a 200 ms idle: about 4 s of real time and 40 s of looper
        // time before failing.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        throw new AssertionError("timed out");
    }

    @After
    public void close() {
        // Activities that a test already destroyed are skipped, since destroying one twice throws.
        for (ActivityController<?> c : controllers)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        controllers.clear();
        // ProcessLifecycleOwner reports the app stopped 700 ms after its last activity: let it, or
        // the next test's App gets this one's events. A test that ends the app with App.Kill must
        // not idle more than 200 ms before this, or System.exit runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }
}
