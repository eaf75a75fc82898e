/*
 * Reads and writes the app's settings in default shared preferences through one lazily created
 * shared instance, and supplies defaults when keys are missing. initDefaults treats a missing
 * sound key as a first run and writes the whole default set.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences{

	private static AppPreferences instance;
	private SharedPreferences prefs;

    AppPreferences(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

    /**
     * The context passed on the first call fixes which preferences are used; contexts passed later
     * are ignored.
     */
    public static AppPreferences getInstance(Context context) {
		if (instance == null) instance = new AppPreferences(context);
		return instance;
	}

    public boolean isAutoAdvance() {
		return prefs.getBoolean("pref_key_auto_advance", true);
	}
	
	public int getOrderBy() {
		return prefs.getInt("pref_key_order_by", 0);
	}

    public String getSelectPermission() {
		return prefs.getString("pref_key_select_permission", "M");
	}
    /**
     * Stored as a string because the settings list writes its entry values as index strings. -1
     * when unset means no state has been picked, which main checks to show the picker.
     */
    public int getChangeState() {
        return Integer.parseInt(prefs.getString("pref_key_change_state", "-1"));
    }

	public void initDefaults() {
	    if (!prefs.contains("pref_key_sound")) {
	        resetDefaults();
	    }
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("pref_key_sound", true);
	}

    /**
     * After a reset sound is off, although isSoundEnabled reports true while the key is missing.
     */
    public void resetDefaults() {

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("pref_key_select_permission", "M");
        ed.putBoolean("pref_key_auto_advance", true);
        ed.putBoolean("pref_key_sound", false);
        ed.putInt("pref_key_order_by", 0);
        ed.putString("pref_key_select_permission", "M");
        ed.apply();
    }

    public void setChangeState(int state) {
        prefs.edit().putString("pref_key_change_state",String.valueOf(state)).apply();
    }
}
