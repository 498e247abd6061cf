// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Loads native ads: each loadAd hands a new blank {@link NativeAd} to the native-ad listener, on
 * the main thread.
 */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener) {
        this.nativeAdLoadedListener = nativeAdLoadedListener;
    }

    public void loadAd(AdRequest adRequest) {
        NativeAd.OnNativeAdLoadedListener listener = nativeAdLoadedListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new NativeAd()));
        }
    }

    /**
     * Builds an {@link AdLoader}. The context, ad unit id, ad listener and options are accepted
     * but not needed: no ad is fetched and no load fails.
     */
    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        /**
         * Dropped: unlike the real SDK, which reports failed loads to this listener, nothing here
         * calls it.
         */
        public Builder withAdListener(AdListener adListener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdLoadedListener);
        }
    }
}
