// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.models;

import java.util.Map;

/**
 * The user's profile: the access levels the user has, keyed by their id (e.g. "premium").
 */
public class AdaptyProfile {

    private final Map<String, AccessLevel> accessLevels;

    public AdaptyProfile(Map<String, AccessLevel> accessLevels) {
        this.accessLevels = Map.copyOf(accessLevels);
    }

    public Map<String, AccessLevel> getAccessLevels() {
        return accessLevels;
    }

    /**
     * One access level of the profile.
     */
    public static class AccessLevel {

        private final boolean active;

        public AccessLevel(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}
