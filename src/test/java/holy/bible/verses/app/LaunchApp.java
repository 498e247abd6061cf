package holy.bible.verses.app;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The app's start on the Robolectric device: boots App, launches the launcher (Splash), follows it
 * to the main screen, prints what is on screen and saves a screenshot. Not part of the suite (the
 * name does not match Surefire's patterns); run it with
 *   mvn -q test -Dtest=LaunchApp [-Dlaunch.png=target/launch.png]
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends AppTest {
    @Test
    public void startApp() throws Exception {
        Activity main = start();
        System.out.println("[app] first start, on " + main.getClass().getSimpleName());
        for (String text : Screens.texts(main.getWindow().getDecorView()))
            System.out.println("[app] text: " + text);
        // The screenshot path comes from -Dlaunch.png and defaults to target/launch.png.
        File png = Screens.capture(main, new File(System.getProperty("launch.png", "target/launch.png")));
        System.out.println("[app] screenshot: " + png.getAbsolutePath());
        // Closing lets ProcessLifecycleOwner report the stop, so the second start is a new session
        // on data already imported.
        close();

        main = start();
        System.out.println("[app] second start (no import), on " + main.getClass().getSimpleName());
        for (String text : Screens.texts(main.getWindow().getDecorView()))
            System.out.println("[app] text: " + text);
        close();
    }
}
