// Stand-in for Firebase Analytics. No analytics server here: events are written to the log and
// kept in memory (getLoggedEvents) for this start of the app.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<String> events = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per start of the app (per application context). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.d("AnalyticsStandIn", "event " + name + (params != null ? " " + params : ""));
        events.add(name);
    }

    /** The names of the events logged so far, oldest first. */
    public synchronized List<String> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
