package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.bottomsheets.BSExitFragment;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Remote;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Ads with the ads stand-in: banner, interstitials, app-open ad, exit sheet. */
public class AdsTest extends AppTest {

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object get(Object o, String field) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The last dialog of this type that was shown. */
    static <T extends Dialog> T shown(Class<T> type) {
        // Dialogs are read in the order they were shown, so the last match wins. The result is
        // null when no dialog of this type was shown.
        T last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d))
                last = type.cast(d);
        return last;
    }

    @Test
    public void bannerShowsOnceLoaded() {
        MainActivity main = (MainActivity) start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAd).getVisibility());
    }

    @Test
    public void interstitialsShowAtMostOncePerIntervalAndTheNextLoads() throws ReflectiveOperationException {
        // a start with the interval that remote config gave before, and gives again
        new Prefs(app()).setInt(Prefs.Remote.AD_INTERVAL, 30);
        // Running onCreate again makes App read the stored AD_INTERVAL, as a new process would.
        app().onCreate();
        MainActivity main = (MainActivity) start();
        Remote.adInterval = 30;
        // Interstitials are held by ad unit string. A new object under a key means the old ad was
        // shown and the next one loaded.
        Map<?, ?> loaded = (Map<?, ?>) get(get(main, "ads"), "mInterstitial");
        String search = main.getString(R.string.INT_SEARCH), chapter = main.getString(R.string.INT_CHAPTER_COMPLETE);
        Object searchAd = loaded.get(search), chapterAd = loaded.get(chapter);
        assertNotNull(searchAd);
        assertNotNull(chapterAd);

        // chapter 1 completed right after the start: its ad shows, closes, and the next one is loaded
        RemoveAdsTest.row(main, 6).findViewById(R.id.rlCompleteChapter).performClick();
        idle();
        assertNotSame(chapterAd, loaded.get(chapter));

        // a search at once is too soon after that ad; after the interval its ad shows
        main.findViewById(R.id.ivSearchButton).performClick();
        idle();
        EditText et = main.findViewById(R.id.etSearch);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertSame(searchAd, loaded.get(search));
        Remote.adInterval = 60; // remote config's interval counts, not the 15 s App starts with
        // The last ad time is moved back instead of waiting. 15 s is past App's starting interval
        // but inside 60 s, so the search ad must still be held back.
        App.lastAdTime -= 15000;
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertSame(searchAd, loaded.get(search));
        // 75 s have passed in all, beyond the 60 s interval.
        App.lastAdTime -= 60000; // the interval has passed
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertNotSame(searchAd, loaded.get(search));
    }

    /** The app goes to the background (ProcessLifecycleOwner tells it 700 ms later) and comes back. */
    void cycle(ActivityController<?> c) {
        c.pause().stop();
        // 800 ms covers the 700 ms that ProcessLifecycleOwner waits before reporting the stop.
        // Anything shorter, and the return counts as the same foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        c.restart().resume();
        idle();
    }

    @Test
    public void appOpenAdLoadsInTheForegroundAndShowsAtTheNext() throws ReflectiveOperationException {
        MainActivity main = (MainActivity) start();
        // Splash is destroyed so the cycles move only the main screen between background and
        // foreground.
        controllers.get(0).pause().stop().destroy(); // Splash, finished
        ActivityController<?> c = controllers.get(1);
        AppOpenManager m = app().appOpenManager;
        cycle(c);
        Object ad = get(m, "appOpenAd");
        assertNotNull(ad);
        cycle(c); // shown, and the next one loaded
        // The old value of ad is read before the assignment, so this compares the old ad with the
        // new one.
        assertNotSame(ad, ad = get(m, "appOpenAd"));
        assertNotNull(ad);

        // not shown after a purchase flow, an ad click or App.Kill
        main.findViewById(R.id.rlRemoveAds).performClick();
        idle();
        assertTrue(App.initiatedPurchase);
        cycle(c);
        ((AdListener) get(main.findViewById(R.id.adView), "adListener")).onAdClicked();
        cycle(c);
        App.appKilled = true; // as App.Kill sets it, without its exit a second later
        cycle(c);
        assertSame(ad, get(m, "appOpenAd"));
        // By this point the cycles have cleared both flags.
        assertTrue(!App.initiatedPurchase && !App.appKilled);

        // an ad loaded four hours ago has expired: it is not shown, and a new one is loaded
        Field loaded = AppOpenManager.class.getDeclaredField("loadTime");
        loaded.setAccessible(true);
        // 4 × 3,600,000 ms is four hours, taken off the load time instead of waited.
        loaded.setLong(m, loaded.getLong(m) - 4 * 3600000L);
        cycle(c);
        // A callback still unset shows that the expired ad was never prepared for showing.
        assertNull(get(ad, "fullScreenContentCallback"));
        assertNotSame(ad, get(m, "appOpenAd"));
    }

    @Test
    public void backOpensTheExitSheetWithTheNativeAd() throws ReflectiveOperationException {
        MainActivity main = (MainActivity) start();
        main.findViewById(R.id.ivSearchButton).performClick();
        idle();
        main.onBackPressed(); // closes search
        idle();
        // The first back only closes search; no exit sheet exists yet.
        assertNull(get(main, "exitDialog"));

        main.onBackPressed();
        idle();
        BSExitFragment sheet = (BSExitFragment) get(main, "exitDialog");
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.nativeAdView).getVisibility());
        sheet.getView().findViewById(R.id.bCancel).performClick();
        idle();
        assertNull(sheet.getDialog());

        main.onBackPressed();
        idle();
        ((BSExitFragment) get(main, "exitDialog")).getView().findViewById(R.id.bExit).performClick();
        // There is no idle here, because close() idles 800 ms. That keeps the total under the
        // second after which App.Kill exits.
        assertTrue(App.appKilled && main.isFinishing());
    }
}
