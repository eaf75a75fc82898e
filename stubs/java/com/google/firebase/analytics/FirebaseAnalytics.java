// Stand-in for Firebase Analytics. No analytics server here: events are written to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /** It keeps nothing, so one instance serves every context. */
    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("AnalyticsStandIn", "event " + name + (params != null ? " " + params : ""));
    }
}
