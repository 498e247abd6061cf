// Stand-in for the OneSignal push SDK, written for this project: it answers without any network
// or push server; the device id is made locally and tags go nowhere.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Entry point of the push SDK. Nothing is sent anywhere: the user id is a random UUID made at the
 * first {@link #initWithContext(Context)} and kept for the process; the app id and tags are dropped.
 * No push arrives by itself; a test opens one with {@link #openNotification(JSONObject, String)}.
 */
public final class OneSignal {

    private static volatile String userId;
    private static volatile OSNotificationOpenedHandler notificationOpenedHandler;

    private OneSignal() {
    }

    /**
     * Called when the user opens a notification.
     */
    @FunctionalInterface
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    /**
     * Makes this device's user id, once per process.
     */
    public static synchronized void initWithContext(Context context) {
        if (userId == null) {
            // The SDK's id comes from its server, possibly later; here it is set at once.
            userId = UUID.randomUUID().toString();
        }
    }

    public static void setAppId(String appId) {
    }

    /**
     * Dropped; the SDK sends it to its server.
     */
    public static void sendTag(String key, String value) {
    }

    /**
     * Sets the handler that receives opened notifications, replacing any earlier one.
     */
    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    /**
     * The device state, or null before {@link #initWithContext(Context)}.
     */
    public static OSDeviceState getDeviceState() {
        String id = userId;
        return id != null ? new OSDeviceState(id) : null;
    }

    /**
     * Acts as the push service when the user opens a notification: builds the opened result and
     * hands it to the opened-handler, at once on the calling thread. Only tests call this.
     *
     * @param additionalData the notification's custom data, or null for none
     * @param launchUrl      the URL the notification opens, or null for none
     * @return false if no handler was set, so nobody received the notification
     */
    public static boolean openNotification(JSONObject additionalData, String launchUrl) {
        OSNotificationOpenedHandler handler = notificationOpenedHandler;
        if (handler == null) {
            return false;
        }
        handler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData, launchUrl)));
        return true;
    }
}
