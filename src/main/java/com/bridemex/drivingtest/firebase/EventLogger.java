/*
 * Needs DrivingApp.onCreate to have stored the application context, since every call reads it to
 * reach Firebase Analytics.
 */
package com.bridemex.drivingtest.firebase;

import com.bridemex.drivingtest.DrivingApp;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs named analytics events, without parameters.
 */
public class EventLogger {

    public static void log(String event) {
        FirebaseAnalytics.getInstance(DrivingApp.getAppContext()).logEvent(event, null);
    }
}
