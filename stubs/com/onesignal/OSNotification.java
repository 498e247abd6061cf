// Stand-in for the OneSignal push SDK, written for this project: it answers without any network
// or push server; the device id is made locally and tags go nowhere.
package com.onesignal;

import org.json.JSONObject;

/**
 * A push notification the user opened.
 */
public class OSNotification {

    private final JSONObject additionalData;
    private final String launchURL;

    OSNotification(JSONObject additionalData, String launchURL) {
        this.additionalData = additionalData;
        this.launchURL = launchURL;
    }

    /**
     * The custom data sent with the notification, or null if it carries none.
     */
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    /**
     * The URL the notification opens, or null if it has none.
     */
    public String getLaunchURL() {
        return launchURL;
    }
}
