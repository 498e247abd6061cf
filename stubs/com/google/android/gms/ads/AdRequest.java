// Stand-in for the Google Mobile Ads SDK, written for this project: every load is answered
// with a blank ad, without any network or ad server.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing, since no ad server is asked.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an empty {@link AdRequest}.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
