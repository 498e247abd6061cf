// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads.nativead;

/**
 * Options for native ad loads. None are needed for a blank ad.
 */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * Builds empty {@link NativeAdOptions}.
     */
    public static final class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
