// Stand-in for Firebase Remote Config, written for this project: without any network or server,
// fetchAndActivate activates the in-app defaults as if the server had sent them.
package com.google.firebase.remoteconfig;

/**
 * Settings of remote config. Nothing is fetched, so they have no effect and keep nothing.
 */
public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    /**
     * Builds {@link FirebaseRemoteConfigSettings}.
     */
    public static class Builder {

        /**
         * Ignored; the SDK throttles fetches by it.
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
