package holy.bible.verses.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import holy.bible.verses.app.App;
import holy.bible.verses.app.helpers.configs.Config;
import holy.bible.verses.app.helpers.configs.Remote;
import holy.bible.verses.app.interfaces.OnAd;

import java.util.HashMap;

/**
 * Loads and shows native, banner and interstitial ads. Every public loader and show call returns
 * at once when Config.AdsRemoved is set.
 */
public class AdManager {
    /**
     * Static flag: set by any banner or interstitial click, cleared when an interstitial is shown.
     */
    public static boolean adClicked;

    String TAG = "TAG::" + getClass().getName();
    Context context;
    /**
     * Loaded interstitials keyed by ad unit id; loading the same unit again replaces the earlier
     * ad.
     */
    HashMap<String, InterstitialAd> mInterstitial;
    Prefs prefs;


    public AdManager(Context context) {
        this.context = context;
        prefs = new Prefs(this.context);
        mInterstitial = new HashMap<>();
    }


    /**
     * Call this method to load a native ad.
     *
     * @param onAd this will give call back of the loaded native ad with NativeAd object as parameter to signal when ad is loaded in activity of fragment.
     */
    public void loadNative(String adUnitId, OnAd onAd) {

        if (Config.AdsRemoved)
            return;

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (onAd != null) {
                            onAd.OnAdLoaded(nativeAd);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    // Load failures are ignored, so onAd is only called on success.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Call this method to load banner ad to adViewContainer and show the ad in your layout.
     *
     * @param adView  this is AdView object for ad loading
     * @param onAd this will signal users when banner ad is loaded
     */
    public void loadBanner(AdView adView, OnAd onAd) {

        if (Config.AdsRemoved)
            return;

        //load ad
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (onAd != null) {
                    onAd.OnAdDisplayed();
                }
                // The view is shown only after a successful load, so a failed banner leaves no
                // empty space.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked = true;
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Loads an interstitial ad and keeps it by its ad unit id so it can be shown later.
     *
     * @param onAd will listen to when interstitial ad has loaded
     */
    public void loadInterstitial(String adUnitId, OnAd onAd) {

        if (Config.AdsRemoved)
            return;

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (onAd != null)
                    onAd.OnAdFailedToLoad(loadAdError.getCode(), "Ad Failed to load: " + loadAdError.getMessage());
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);

                // The callback is set before the ad is stored so that any later show reports its
                // events.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        adClicked = false;
                        if (onAd != null)
                            onAd.OnAdDisplayed();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (onAd != null)
                            onAd.OnAdClosed();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        adClicked = true;
                        if (onAd != null)
                            onAd.OnAdClicked();
                    }
                });

                mInterstitial.put(adUnitId, interstitialAd);
                if (onAd != null)
                    onAd.OnAdLoaded();
            }
        });
    }

    /**
     * True once any ad for this unit has loaded; it stays true after showing, since entries are
     * never removed.
     */
    public boolean isIntLoaded(String adUnitId){
        return mInterstitial.containsKey(adUnitId);
    }

    /**
     * Shows the loaded interstitial ad once the ad interval has passed since the last one.
     */
    public void showInterstitial(String adUnitId, Activity activity){

        if (Config.AdsRemoved)
            return;

        Log.i(TAG, "interstitial loaded: " + (mInterstitial != null));
        Log.i(TAG, "current - lastAdTime: " + (System.currentTimeMillis() - App.lastAdTime) + ", adInterval: " + (Remote.adInterval*1000L));
        // Shown only if the interval has passed, with adInterval in seconds: an interval of 60
        // needs 60000 ms since App.lastAdTime. Otherwise the call does nothing.
        if (isIntLoaded(adUnitId) && (System.currentTimeMillis() - App.lastAdTime) >= (Remote.adInterval*1000L)) {
            if (mInterstitial.containsKey(adUnitId)) {
                mInterstitial.get(adUnitId).show(activity);
                // The timer restarts when the ad is shown, not when it is closed.
                App.lastAdTime = System.currentTimeMillis();
            }
        }


    }

}
