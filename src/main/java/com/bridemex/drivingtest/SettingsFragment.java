/*
 * Builds the settings screen from the preferences XML and fits it to the content. The permission
 * list is filled from ContentRepository or its category is removed, and the change-state list gets
 * one entry per state with its index as value. onPreferenceTreeClick plays a click sound, then
 * opens the reset confirmation, the help page, the about box or the consent form. While resumed,
 * the fragment listens for preference changes and passes a newly chosen permission to AppHelper.
 * context is set in onActivityCreated, so the dialogs that use it need the activity to exist
 * first.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.bridemex.drivingtest.v.ChangeState;
import com.bridemex.drivingtest.v.ContentRepository;
import com.bridemex.drivingtest.v.PermissionOption;
import com.bridemex.motorcycleusafreemium.R;

import java.util.ArrayList;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host activity; null until onActivityCreated runs.
     */
    Context context;

    //====== Settings functions =============================================

    void showAbout() {
        AppHelper.showDialog(context,
                AppHelper.getAboutTitle(),
                context.getString(R.string.about_text),
                context.getString(R.string.ok));

    }

    /**
     * Runs from onCreate after the XML is loaded, because it looks preferences up by key.
     */
    void populatePreferences() {

        PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_tests");
        ArrayList<PermissionOption> permissions = ContentRepository.getPermissionOptions();
        ListPreference list = (ListPreference) category.findPreference("pref_key_select_permission");
        // With one option or none there is nothing to choose, so the whole tests category is taken
        // off the screen.
        if (permissions.size() > 1) {
            String[] labels = new String[permissions.size()];
            String[] values = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                PermissionOption opt = permissions.get(i);
                // Shown as "name (id)"; the stored value is the bare id, which later becomes
                // AppHelper.currentPermission.
                labels[i] = String.format("%s (%s)", opt.name, opt.id);
                values[i] = opt.id;
            }
            list.setEntries(labels);
            list.setEntryValues(values);
        } else {
            PreferenceScreen scr = (PreferenceScreen) findPreference("pref_key_screen");
            scr.removePreference(category);

        }

        category = (PreferenceCategory) findPreference("pref_key_settings");
        ArrayList<ChangeState> changeStates = ContentRepository.getChangeStates();
        list = (ListPreference) category.findPreference("pref_key_change_state");
        String[] labels = new String[changeStates.size()];
        String[] values = new String[changeStates.size()];
        for(int i = 0 ; i < changeStates.size(); i++) {
            labels[i] = changeStates.get(i).text;
            // Values are list positions as strings, the same form that
            // AppPreferences.getChangeState parses and showPermissionPicker stores.
            values[i] = String.valueOf(i);
        }
        list.setEntries(labels);
        list.setEntryValues(values);

        // The restore-purchases entry and the social section are always removed, whatever the
        // content.
        Preference pref = category.findPreference("pref_key_restore_purchases");
        category.removePreference(pref);

        PreferenceScreen scr = getPreferenceScreen();
        pref = findPreference("pref_key_social");
        scr.removePreference(pref);
    }

    /**
     * The positive button carries the "no" label and only cancels. The negative button carries
     * "yes" and resets the database through ContentRepository.
     */
    void confirmResetScores() {
        AppHelper.showDialog(context, getString(R.string.opc_reset_scores),
                getString(R.string.msg_reset),
                getString(R.string.no),
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentRepository.resetDatabase();
                    }
                });
    }


    //====== Overrides ====================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Kept for the dialogs that clicks open later.
        context = getActivity();
    }

    //======================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        populatePreferences();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so changes are handled only while the screen is in
        // front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    //------- Button/Item Click Handler ------------

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        Log.d("PREF", "click: " + key);

        // The click sound plays for every preference, before the key is checked.
        SoundPlayer.playSound(R.raw.click, getActivity());
        if (key.equals("pref_key_reset_scores")) confirmResetScores();
        else if (key.equals("pref_key_restore_purchases")) {

        } else if (key.equals("pref_key_instructions")) {
            String asset = ContentRepository.getDocAssetPath("help.html");
            Intent i = new Intent(getActivity(), VisorActivity.class);
            i.putExtra("title", getActivity().getString(R.string.title_help));
            String url = "file:///android_asset/" + asset;
            i.putExtra("url", url);
            startActivity(i);
        } else if (key.equals("pref_key_about")) showAbout();
        else if (key.equals("pref_key_follow_us")) {

        } else if (key.equals("pref_key_privacy")) {
            // Built with the activity, which createConsentForm requires to be an Activity for the
            // purchase path.
            AppHelper.createConsentForm(getActivity()).build().show();

        }


        // Returning the default result lets the framework handle preferences that these branches
        // do not consume.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    //--- OnSharedPreferenceChangeListener
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
        Log.d("PREF", "change: " + key);
        // Only the permission key is acted on; the new code goes to AppHelper at once, which
        // reloads its categories.
        if (key.equals("pref_key_select_permission")) AppHelper.setPermission(sharedPrefs.getString(key, "M"));
    }

}
