package extras.startup.launch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Main's launch-time step: counts the launches and records the time of the first one.
 */
public class LaunchHandler {

    public static void onFirstLaunch(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("LAUNCH_COUNT", prefs.getInt("LAUNCH_COUNT", 0) + 1);
        if (!prefs.contains("FIRST_LAUNCH_TIME")) editor.putLong("FIRST_LAUNCH_TIME", System.currentTimeMillis());
        editor.apply();
    }
}
