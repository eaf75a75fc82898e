// Stand-in for Firebase Analytics. No analytics server here: events are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;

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
    }
}
