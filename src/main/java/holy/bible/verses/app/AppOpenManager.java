/*
 * Shows a full-screen app open ad when the app process returns to the foreground. It watches the
 * process lifecycle for foreground and background events, which it also logs to analytics, and the
 * activity lifecycle to track the activity the ad is shown on. Each foreground start either shows
 * a cached ad loaded less than four hours ago or requests a new one, so the first start only
 * fetches. Config.AdsRemoved and the flags in App and AdManager each block one show, and the flags
 * are cleared after every start.
 */
package holy.bible.verses.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import holy.bible.verses.app.helpers.AdManager;
import holy.bible.verses.app.helpers.Prefs;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.K;

import java.util.Date;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = "TAG::AppOpenManager";

    /**
     * Read from the APP_OPEN_ID string resource in the constructor, before any load.
     */
    private static String AD_UNIT_ID;

    /**
     * Whether an app open ad is currently showing.
     */
    private static boolean isShowingAd = false;

    /**
     * Time the current app open ad was loaded.
     */
    private long loadTime = 0;

    /**
     * Current activity
     */
    private Activity currentActivity;

    /**
     * appOpenAd.
     */
    private AppOpenAd appOpenAd = null;

    /**
     * Callback for ad loading.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Object reference
     */
    private final App myApplication;

    Prefs prefs;

    /**
     * Constructor.
     */
    public AppOpenManager(App myApplication) {
        this.myApplication = myApplication;
        // The activity callbacks keep currentActivity pointing at the latest started or resumed
        // activity, which show needs.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        AD_UNIT_ID = myApplication.getResources().getString(R.string.APP_OPEN_ID);
        // Process events, not per-activity ones, drive the ad, so moving between activities inside
        // the app shows nothing.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        this.prefs = new Prefs(myApplication);
    }

    /**
     * ProcessLifecycleOwner dispatches ON_CREATE once per process.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        App.sendEvent(K.Event.app_opened);
        Log.i(LOG_TAG, "ON_CREATE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        App.sendEvent(K.Event.app_to_foreground);
        Log.i(LOG_TAG, "ON_START");
        // Each flag suppresses only this start, because all three are cleared right after. A user
        // who taps an ad and returns sees no app open ad, but the next return shows one.
        if (!Config.AdsRemoved && !App.appKilled && !AdManager.adClicked && !App.initiatedPurchase)
            showAdIfAvailable();
        App.appKilled = false;
        AdManager.adClicked = false;
        App.initiatedPurchase = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Log.i(LOG_TAG, "ON_STOP");
        App.sendEvent(K.Event.app_to_background);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.i(LOG_TAG, "ON_DESTROY");
        App.sendEvent(K.Event.app_destroyed);
    }

    /**
     * Request an ad
     */
    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Check if ad exists and can be shown.
     */
    public boolean isAdAvailable() {
        // An ad loaded four hours ago or more has expired and counts as unavailable.
        return appOpenAd != null && wasLoadTimeLessThanNMinutesAgo(4 * 60);
    }

    /**
     * Skips the request while a fresh ad is cached. A failed load leaves appOpenAd null, so the
     * next foreground start requests again.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                // Recording the arrival time starts the four-hour validity window.
                loadTime = (new Date()).getTime();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
            }
        };
        AdRequest request = getAdRequest();
        // Loads with the application context, in portrait orientation.
        AppOpenAd.load(
                myApplication,
                AD_UNIT_ID,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    /**
     * Show the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdAvailable()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad and fetching right after dismissal means the next
                            // foreground start normally has an ad ready.
                            appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad that failed is dropped and another one fetched.
                            appOpenAd = null;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set only once the ad is on screen, so a foreground start during
                            // display does not show a second ad.
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity comes from the started and resumed callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            // With no usable ad, or with one already showing, this start only requests a new one.
            fetchAd();
        }
    }

    /**
     * Checks whether the ad was loaded less than the given number of minutes ago.
     */
    private boolean wasLoadTimeLessThanNMinutesAgo(long numMinutes) {
        // For example, numMinutes 240 gives a limit of 14,400,000 ms. An ad loaded three hours
        // earlier (10,800,000 ms) passes, and one loaded five hours earlier does not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMillisecondsPerMinute = 1000 * 60;
        return (dateDifference < (numMillisecondsPerMinute * numMinutes));
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Set on both start and resume, so it follows the activity in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whenever any activity is destroyed, until the next start or resume sets it
        // again.
        currentActivity = null;
    }
}
