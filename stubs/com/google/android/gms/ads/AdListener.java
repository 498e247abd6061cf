// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads;

/**
 * Events of a banner or native ad load. Every method does nothing; override the ones you need.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
