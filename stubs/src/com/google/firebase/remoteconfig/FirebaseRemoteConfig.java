// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): serves only the
// in-app defaults (an XML defaults resource or a map); a fetch never brings remote values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    private static FirebaseRemoteConfig sInstance;
    private static Context sContext;

    private final Map<String, String> values = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    /** The context used to read an XML defaults resource when FirebaseApp is not set up. */
    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            // A byte[] value is stored as the array's toString text here, whereas Firebase Remote
            // Config decodes it as a string.
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = context();
        // Without a context the resource is skipped and no defaults are added, whereas Firebase
        // reads it through its app's context.
        if (context != null) {
            try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
                String key = null;
                String tag = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                        if ("entry".equals(tag)) {
                            key = null;
                        }
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) {
                            key = parser.getText();
                        } else if ("value".equals(tag) && key != null) {
                            values.put(key, parser.getText());
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        tag = null;
                    }
                }
            } catch (Exception ignored) {
                // unreadable defaults leave the built-in default values
            }
        }
        return Tasks.forResult(null);
    }

    private static Context context() {
        if (sContext != null) {
            return sContext;
        }
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            return null;
        }
    }

    /** No remote values exist, so nothing new is ever activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? DEFAULT_VALUE_FOR_STRING : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim();
        // Only "true" in any case and "1" count as true here, while Firebase Remote Config also
        // accepts t, yes, y and on.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
