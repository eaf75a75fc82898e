// Stand-in for Firebase Remote Config. Defaults come from an XML resource in the Firebase
// <defaultsMap> format. There is no config server here: fetch reads the values from a local file
// named by the system property "remoteconfig.file" (java.util.Properties format, key=value lines);
// without it, or when the file can't be read, the fetch fails as if offline.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String TAG = "RemoteConfigStandIn";
    private static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** One instance per start of the app (per FirebaseApp). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    /** Reads the defaults from an XML resource: <defaultsMap><entry><key/><value/></entry>...</defaultsMap>. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Context context = app.getApplicationContext();
        Map<String, String> map = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = "";
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) map.put(key, value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "could not read the defaults", e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults = map;
        }
        return Tasks.forResult(null);
    }

    /** Reads the values from the local file; the interval doesn't matter for a local file. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IOException("offline: no config source (" + FILE_PROPERTY + " unset)"));
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            properties.load(in);
        } catch (IOException e) {
            Log.w(TAG, "offline: could not read " + path, e);
            return Tasks.forException(e);
        }
        Map<String, String> map = new HashMap<>();
        for (String key : properties.stringPropertyNames()) map.put(key, properties.getProperty(key));
        synchronized (this) {
            fetched = map;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; the result says whether there were any to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public long getLong(String key) {
        for (String value : values(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                Log.w(TAG, key + ": '" + value + "' is not a long");
            }
        }
        return 0L;
    }

    public boolean getBoolean(String key) {
        for (String value : values(key)) {
            String v = value.trim().toLowerCase();
            if (v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("on")) return true;
            if (v.equals("false") || v.equals("0") || v.equals("no") || v.equals("off")) return false;
            Log.w(TAG, key + ": '" + value + "' is not a boolean");
        }
        return false;
    }

    public String getString(String key) {
        List<String> values = values(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    /** The values for a key, the active (fetched) one before the default. */
    private synchronized List<String> values(String key) {
        List<String> list = new ArrayList<>(2);
        if (active.containsKey(key)) list.add(active.get(key));
        if (defaults.containsKey(key)) list.add(defaults.get(key));
        return list;
    }
}
