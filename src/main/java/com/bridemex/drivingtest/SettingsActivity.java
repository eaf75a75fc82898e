package com.bridemex.drivingtest;

import android.os.Bundle;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, so it goes through getFragmentManager.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
