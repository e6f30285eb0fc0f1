package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Firebase Remote Config SDK (not served here): the defaults are the ones the app
 * sets from its XML resource, and the config server is a JSON file of keys and values named by the
 * system property "remoteconfig.values" (none named: the server has no values).
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Reads {@code <entry><key>..</key><value>..</value></entry>} pairs from an XML resource of the
     * application the SDK runs in.
     */
    public void setDefaults(int resourceId) {
        Context context = ActivityThread.currentApplication();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults of resource " + resourceId, e);
        }
    }

    /**
     * Completes at once: the values fetched are the server's over the app's defaults; a file that
     * cannot be read fails the fetch.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Map<String, String> values = new HashMap<>(defaults);
        String file = System.getProperty("remoteconfig.values");
        if (file != null) {
            try {
                JSONObject server = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                for (Iterator<String> keys = server.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, server.getString(key));
                }
            } catch (IOException | JSONException e) {
                return Tasks.forException(e);
            }
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        if (fetched == null) return false;
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new FirebaseRemoteConfigValue(active.get(key));
        return new FirebaseRemoteConfigValue(defaults.get(key));
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        return getValue(key).asBoolean();
    }

    public long getLong(String key) {
        return getValue(key).asLong();
    }
}
