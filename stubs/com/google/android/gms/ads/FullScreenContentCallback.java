// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads;

/**
 * Events of a shown full-screen ad (interstitial or app open). Every method does nothing;
 * override the ones you need.
 */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
