package holy.bible.verses.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adapty.Adapty;
import com.google.android.gms.ads.AdListener;

import holy.bible.verses.app.activities.MainActivity;
import holy.bible.verses.app.bottomsheets.BSExitFragment;
import holy.bible.verses.app.dialogs.ThanksDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 10: ads with the ads stand-in: banner, interstitials, app-open ad, exit sheet. */
public class AdsTest extends AppTest {

    static Object get(Object o, String field) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    @Before
    public void dropStale() throws ReflectiveOperationException {
        onlyThisAppOpenManager();
    }

    /**
     * ProcessLifecycleOwner outlives each test's App; a device process has one App, so the
     * AppOpenManagers of earlier tests' Apps are dropped from it.
     */
    static void onlyThisAppOpenManager() throws ReflectiveOperationException {
        LifecycleRegistry r = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> e : (Iterable<Map.Entry<LifecycleObserver, ?>>) get(r, "observerMap"))
            if (e.getKey() instanceof AppOpenManager && e.getKey() != app().appOpenManager)
                stale.add(e.getKey());
        stale.forEach(r::removeObserver);
    }

    /** Closes the activities and lets ProcessLifecycleOwner's delay pass: the app is in the background. */
    @After
    public void closeToBackground() {
        close();
        toBackground();
    }

    /** The same for the activities a test before this class closed, if one ran. */
    @BeforeClass
    public static void toBackground() {
        if (Looper.getMainLooper() == null)
            return;
        ProcessLifecycleOwner p = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        p.dispatchPauseIfNeeded$lifecycle_process_release();
        p.dispatchStopIfNeeded$lifecycle_process_release();
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The last dialog of this type that was shown. */
    static <T extends Dialog> T shown(Class<T> type) {
        T last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (type.isInstance(d))
                last = type.cast(d);
        return last;
    }

    @Test
    public void bannerShowsOnceLoadedAndNotOnceAdsAreRemoved() {
        MainActivity main = (MainActivity) start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlAd).getVisibility());

        // bought through the ad row's cross: the restarted main screen loads no banner
        Adapty.setPremiumForTest(true);
        main.findViewById(R.id.rlRemoveAdsCross).performClick();
        idle();
        shown(ThanksDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main = (MainActivity) launch(nextStarted(main));
        assertEquals(View.GONE, main.findViewById(R.id.rlAd).getVisibility());
    }

    @Test
    public void interstitialsShowAtMostOncePerIntervalAndTheNextLoads() throws ReflectiveOperationException {
        MainActivity main = (MainActivity) start();
        Map<?, ?> loaded = (Map<?, ?>) get(get(main, "ads"), "mInterstitial");
        String search = main.getString(R.string.INT_SEARCH), chapter = main.getString(R.string.INT_CHAPTER_COMPLETE);
        Object searchAd = loaded.get(search), chapterAd = loaded.get(chapter);
        assertNotNull(searchAd);
        assertNotNull(chapterAd);

        // chapter 1 completed: its ad shows, closes, and the next one is loaded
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
        App.lastAdTime -= App.adInterval * 1000; // the interval has passed
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertNotSame(searchAd, loaded.get(search));
    }

    /** The app goes to the background and comes back to the foreground. */
    void cycle(ActivityController<?> c) {
        c.pause().stop();
        toBackground();
        c.restart().resume();
        idle();
    }

    @Test
    public void appOpenAdLoadsInTheForegroundAndShowsAtTheNext() throws ReflectiveOperationException {
        MainActivity main = (MainActivity) start();
        controllers.get(0).pause().stop().destroy(); // Splash, finished
        ActivityController<?> c = controllers.get(1);
        AppOpenManager m = app().appOpenManager;
        cycle(c);
        Object ad = get(m, "appOpenAd");
        assertNotNull(ad);
        cycle(c); // shown, and the next one loaded
        assertNotSame(ad, ad = get(m, "appOpenAd"));
        assertNotNull(ad);

        // not shown after a purchase flow, an ad click or App.Kill
        main.findViewById(R.id.rlRemoveAds).performClick();
        idle();
        assertTrue(App.initiatedPurchase);
        cycle(c);
        ((AdListener) get(main.findViewById(R.id.adView), "adListener")).onAdClicked();
        cycle(c);
        App.Kill();
        cycle(c);
        assertSame(ad, get(m, "appOpenAd"));
        assertTrue(!App.initiatedPurchase && !App.appKilled);
    }

    @Test
    public void backOpensTheExitSheetWithTheNativeAd() throws ReflectiveOperationException {
        MainActivity main = (MainActivity) start();
        main.findViewById(R.id.ivSearchButton).performClick();
        idle();
        main.onBackPressed(); // closes search
        idle();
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
        assertTrue(App.appKilled && main.isFinishing());
    }
}
