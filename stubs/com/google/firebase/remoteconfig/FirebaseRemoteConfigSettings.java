// Stand-in for Firebase Remote Config, written for this project: without any network or server,
// fetchAndActivate activates the in-app defaults as if the server had sent them.
package com.google.firebase.remoteconfig;

/**
 * Settings of remote config. Nothing is fetched, so they have no effect.
 */
public final class FirebaseRemoteConfigSettings {

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    /**
     * Builds {@link FirebaseRemoteConfigSettings}.
     */
    public static class Builder {

        private long minimumFetchIntervalInSeconds;

        /**
         * @throws IllegalArgumentException if the interval is negative
         */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            if (seconds < 0) {
                throw new IllegalArgumentException("Minimum fetch interval must not be negative: " + seconds);
            }
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
