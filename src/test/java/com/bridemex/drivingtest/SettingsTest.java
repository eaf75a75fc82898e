/*
 * Tests each entry of the settings screen by clicking its row in the preference fragment's list as
 * a user would. openSettings starts home, clears its start dialogs, opens SettingsActivity and
 * takes the SettingsFragment from android.R.id.content; tap clicks the row whose adapter item is
 * that key's Preference, and choose then clicks a labelled row in the dialog that opens. Both
 * throw AssertionError when no row matches, so a renamed key or entry label fails the test.
 * Results are read back through AppHelper, AppPreferences, the consent store and the dialogs
 * shown.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.consent.ConsentManager;
import app.resources.ViewIds;

/** Main's Settings: each entry of the preference screen, clicked in the list as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings, which every test calls first.
     */
    private main home;
    private SettingsActivity settings;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private void openSettings() {
        home = AppTestSupport.startHome();
        // Dialogs shown at home start are dismissed before Settings is opened on top.
        AppTestSupport.dismissDialogs();
        home.findViewById(R.id.Bt_Settings).performClick();
        settings = AppTestSupport.startNext(home, SettingsActivity.class);
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the row of the preference in the fragment's list. */
    private void tap(String key) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity because the list's adapter items are the preference objects
            // themselves.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Taps a list preference, then the row labelled {@code label} in its dialog. */
    private void choose(String key, String label) {
        tap(key);
        // The list preference's choices appear in the latest dialog; rows are matched on their
        // text.
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (label.equals(rows.getAdapter().getItem(i).toString())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    @Test
    public void permissionChoiceReloadsItsCategories() {
        openSettings();
        android.preference.ListPreference pref = (android.preference.ListPreference) fragment.findPreference("pref_key_select_permission");
        // Two permission choices are offered; picking Moped stores MA as the current permission
        // and reloads its two categories.
        assertEquals("[Motorcycle (M), Moped (MA)]", Arrays.toString(pref.getEntries()));
        choose("pref_key_select_permission", "Moped (MA)");

        assertEquals("MA", AppHelper.currentPermission);
        assertEquals(2, AppHelper.permissions.size());
        // Settings is closed so the practice list is opened from the same home instance.
        settings.finish();
        home.findViewById(R.id.Bt_Practice).performClick();
        CategoriesActivity practice = AppTestSupport.startNext(home, CategoriesActivity.class);
        assertEquals(2, ((ListView) practice.findViewById(R.id.categories_list)).getAdapter().getCount());
    }

    @Test
    public void stateChoiceIsStoredAsThePickerStoresIt() {
        openSettings();
        choose("pref_key_change_state", "Texas");
        // The Texas choice is stored as 2.
        assertEquals(2, AppPreferences.getInstance(settings).getChangeState());
    }

    @Test
    public void switchesChangeAutoAdvanceAndSound() {
        openSettings();
        AppPreferences prefs = AppPreferences.getInstance(settings);
        // Auto-advance starts on and sound off, and one tap on each switch flips both.
        assertTrue(prefs.isAutoAdvance());
        assertFalse(prefs.isSoundEnabled());
        tap("pref_key_auto_advance");
        tap("pref_key_sound");
        assertFalse(prefs.isAutoAdvance());
        assertTrue(prefs.isSoundEnabled());
    }

    @Test
    public void instructionsOpenTheHelpPage() throws Exception {
        openSettings();
        tap("pref_key_instructions");
        Intent next = shadowOf(settings).peekNextStartedActivity();
        // The help intent passes the asset URL as the url extra; opening the asset proves the file
        // is packaged.
        assertEquals("file:///android_asset/doc/help.html", next.getStringExtra("url"));
        settings.getAssets().open("doc/help.html").close();
        ActivityController<VisorActivity> shown = Robolectric.buildActivity(VisorActivity.class, next).setup();
        // recreate rebuilds the activity as a rotation would, and the title and loaded page must
        // survive it.
        for (int i = 0; i < 2; i++) {    // then again after a rotation
            VisorActivity visor = shown.get();
            assertEquals("Help", visor.getTitle().toString());
            assertEquals(next.getStringExtra("url"), shadowOf((WebView) visor.findViewById(R.id.webView)).getLastLoadedUrl());
            shown.recreate();
        }
    }

    @Test
    public void aboutShowsNameAndVersion() {
        openSettings();
        tap("pref_key_about");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The about dialog's title carries the app name and version.
        assertEquals("About Motorcycle License Test USA (version 2.2)",
                shadowOf((AlertDialog) about).getTitle().toString());
    }

    @Test
    public void privacyAsksAgainAndKeepsTheNewChoice() {
        openSettings();
        tap("pref_key_privacy");
        Dialog consent = ShadowDialog.getLatestDialog();
        // No thanks reveals the pro button; choosing non-personalized then closes the dialog and
        // stores the choice.
        consent.findViewById(ViewIds.splitNoThanksButton).performClick();
        assertTrue(consent.findViewById(ViewIds.splitProButton).isShown());
        consent.findViewById(ViewIds.splitNonPersonalizedButton).performClick();
        AppTestSupport.idle();

        assertFalse(consent.isShowing());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The choice is kept in the it_consent preferences and in ConsentManager, and ad requests
        // then carry npa set to 1.
        assertEquals("NON_PERSONALIZED", app.getSharedPreferences("it_consent", 0).getString("consentStatus", null));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentManager.getInstance(app).getConsentStatus());
        assertEquals("1", ConsentManager.getInstance(app).buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The pro choice goes on to the purchase flow (the billing stand-in's log); nothing is bought.
        tap("pref_key_privacy");
        consent = ShadowDialog.getLatestDialog();
        consent.findViewById(ViewIds.splitNoThanksButton).performClick();
        // The pro choice starts a purchase for pro_upgrade, seen in the BillingStandIn log, and
        // leaves pro state at 2.
        consent.findViewById(ViewIds.splitProButton).performClick();
        AppTestSupport.idle();
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("BillingStandIn").get(0).msg.contains("pro_upgrade"));
        assertEquals(2, AppHelper.getProState());
    }

    @Test
    public void privacyOffersNoProChoiceToAProUser() {
        // The purchase is registered before openSettings so that home's start already finds it;
        // the consent dialog then offers personalized ads but hides the pro button.
        BillingClient.registerPurchaseForTest("pro_upgrade");
        openSettings();
        tap("pref_key_privacy");
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(ViewIds.splitNoThanksButton).performClick();
        assertTrue(consent.findViewById(ViewIds.splitPersonalizedButton).isShown());
        assertFalse(consent.findViewById(ViewIds.splitProButton).isShown());
    }
}
