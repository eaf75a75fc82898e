// Stand-in for the consent library's EventLogger: the consent dialog's events go to the log.
package com.iteration.legal.util;

import android.content.Context;
import android.util.Log;

public class EventLogger {
    public static void logEvent(Context context, String event) {
        Log.d("ConsentEvents", "event: " + event);
    }
}
