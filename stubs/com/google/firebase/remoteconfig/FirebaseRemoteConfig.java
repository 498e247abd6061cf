// Stand-in for Firebase Remote Config, written for this project: without any network or server,
// fetchAndActivate activates the in-app defaults as if the server had sent them.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Remote config values. The defaults handed to {@link #setDefaultsAsync(int)} stand in for the
 * server's values: {@link #fetchAndActivate()} activates them, and the getters read only
 * activated values.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once; nothing is fetched, so the settings have no effect.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * Reads the defaults from an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}, replacing
     * any earlier defaults. Keys and values are trimmed. The task fails if the resource cannot be
     * read.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return Tasks.forException(new IllegalStateException("No application to read defaults from"));
        }
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(xmlResId)) {
            String tag = null;
            StringBuilder key = new StringBuilder();
            StringBuilder value = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                 event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key.setLength(0);
                        value.setLength(0);
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key.append(parser.getText());
                    } else if ("value".equals(tag)) {
                        value.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key.toString().trim().length() > 0) {
                        parsed.put(key.toString().trim(), value.toString().trim());
                    }
                    tag = null;
                }
            }
        } catch (XmlPullParserException | IOException | Resources.NotFoundException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults = parsed;
        }
        return Tasks.forResult(null);
    }

    /**
     * Activates the defaults, as if the server had sent them. The task always succeeds; its
     * result is true if the activated values changed.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !activated.equals(defaults);
        activated = new HashMap<>(defaults);
        return Tasks.forResult(changed);
    }

    /**
     * The activated value, or "" if the key has none.
     */
    public synchronized String getString(String key) {
        // Unlike Firebase, a key not yet activated does not fall back to its default.
        String value = activated.get(key);
        return value != null ? value : "";
    }

    /**
     * True if the activated value is "true" (any case); false otherwise.
     */
    public boolean getBoolean(String key) {
        // Firebase also reads "1", "yes", "y", "t" and "on" as true; this stub takes only "true".
        return Boolean.parseBoolean(getString(key));
    }
}
