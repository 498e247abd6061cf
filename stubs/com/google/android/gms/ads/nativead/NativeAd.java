// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads.nativead;

/**
 * A blank native ad: no headline, text, images or media.
 */
public class NativeAd {

    public NativeAd() {
    }

    /**
     * Receives each native ad an {@link com.google.android.gms.ads.AdLoader} loads.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
