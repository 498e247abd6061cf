// Stand-in for the OneSignal push SDK, written for this project: it answers without any network
// or push server; the device id is made locally and tags go nowhere.
package com.onesignal;

/**
 * The state of this device's push subscription.
 */
public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    /**
     * This device's push user id.
     */
    public String getUserId() {
        return userId;
    }
}
