// Stand-in for the OneSignal push SDK, written for this project: it answers without any network
// or push server; the device id is made locally and tags go nowhere.
package com.onesignal;

/**
 * What the opened-handler receives when the user opens a notification.
 */
public class OSNotificationOpenedResult {

    private final OSNotification notification;

    OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
