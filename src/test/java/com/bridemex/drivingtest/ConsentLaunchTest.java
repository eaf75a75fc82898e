/*
 * Drives SplashActivity and the consent dialog under Robolectric. It checks launches that skip the
 * dialog, either because a consent status was already saved or because the full version was
 * bought. It also checks that each dialog mode's buttons save the expected status and ad-free
 * preference. The launch tests build the splash through launch, then advance the main looper's
 * clock by splashDelayMillis before expecting main to start.
 */
package com.bridemex.drivingtest;

import static com.google.ads.consent.ConsentStatus.NON_PERSONALIZED;
import static com.google.ads.consent.ConsentStatus.PERSONALIZED;
import static com.google.ads.consent.ConsentStatus.UNKNOWN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.consent.ConsentManager;
import app.consent.ConsentRequest;

import static app.resources.ViewIds.*;

/** Launch with a consent saved by a past run, and the consent dialog's modes and choices. */
@RunWith(RobolectricTestRunner.class)
public class ConsentLaunchTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    /** Purchases, then the saved consent (no dialog), an ad that fails to fill, main after the delay. */
    @Test
    public void savedConsentSkipsDialogAndOpensMainAfterDelay() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConsentManager.getInstance(app).saveConsentStatus(NON_PERSONALIZED);
        // a pro flag left from before: the query, finding nothing bought, turns it off
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppHelper.KEY_PRO_UPGRADE_PREF, true).apply();
        SplashActivity splash = launch();
        assertNull("no dialog with a saved status", ShadowDialog.getLatestDialog());
        // State 2 is what the app reports when the purchase query finds nothing, even though the
        // preference said pro beforehand.
        assertEquals("nothing bought", 2, AppHelper.getProState());
        assertNotNull("an interstitial was asked for", splash.interstitialAd);
        assertNull("main waits for the delay", shadowOf(splash).getNextStartedActivity());
        AppTestSupport.idleFor(splash.splashDelayMillis);
        assertTrue(splash.isFinishing());
        AppTestSupport.startNext(splash, main.class);
    }

    /** A bought full version skips consent and ads even without a saved status. */
    @Test
    public void proLaunchAsksNoConsentAndNoAd() {
        // Registered before launch, so the purchase query at startup already finds it and the
        // state becomes 1.
        BillingClient.registerPurchaseForTest("pro_upgrade");
        SplashActivity splash = launch();
        assertEquals(1, AppHelper.getProState());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(splash.interstitialAd);
        AppTestSupport.idleFor(splash.splashDelayMillis);
        AppTestSupport.startNext(splash, main.class);
    }

    private static SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.idle();
        return splash;
    }

    /** Each mode's buttons, clicked in order (each must be on screen), give and save one choice. */
    @Test
    public void dialogModesGiveAndSaveEachChoice() {
        // startHome saves PERSONALIZED and a chosen state, so main opens without first-run dialogs
        // and the only dialog is the one each case shows.
        main home = AppTestSupport.startHome();
        ConsentManager consent = ConsentManager.getInstance(home);
        // The consent manager keeps userPrefersAdFree in this preferences file, read directly at
        // the end of each case.
        SharedPreferences prefs = home.getSharedPreferences("it_consent", 0);
        // Each case is a mode, the buttons to click in order and the expected status; the
        // assertions treat a low nibble of 1 as the full layout and bit 0x10 as showing the pro
        // button, and UNKNOWN marks the pro choices.
        Object[][] cases = {
                {2, new int[]{splitAcceptButton}, PERSONALIZED},
                {2, new int[]{splitNoThanksButton, splitNonPersonalizedButton}, NON_PERSONALIZED},
                {2, new int[]{splitNoThanksButton, splitPersonalizedButton}, PERSONALIZED},
                {0x12, new int[]{splitNoThanksButton, splitProButton}, UNKNOWN},
                {1, new int[]{fullAcceptButton}, PERSONALIZED},
                {1, new int[]{fullNonPersonalizedButton, fullNoThanksBackButton,
                        fullNonPersonalizedButton, fullNoThanksAcceptButton}, NON_PERSONALIZED},
                {0x11, new int[]{fullProButton}, UNKNOWN},
                {3, new int[]{privacyButton, privacyUrlButton, backButton, exclusiveAcceptButton}, PERSONALIZED},
        };
        int[] completed = {0};
        for (Object[] c : cases) {
            int mode = (Integer) c[0];
            ConsentStatus expected = (ConsentStatus) c[2];
            boolean pro = expected == UNKNOWN;
            // Pro cases start from PERSONALIZED and must end UNKNOWN, so choosing pro clears a
            // saved status; the other cases start UNKNOWN.
            ConsentStatus before = pro ? PERSONALIZED : UNKNOWN;
            consent.saveConsentStatus(before);
            // The ad-free flag starts opposite to its expected end value, so the final check fails
            // unless the dialog wrote it.
            consent.saveAdFreePref(!pro);
            consent.showConsentDialog(AppHelper.createAdConfig(home).setMode(mode)
                    .setOnComplete(() -> completed[0]++));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("back closes it only with a status", before != UNKNOWN, shadowOf(dialog).isCancelable());
            // For example, mode 0x11 has 1 in its low nibble, so fullProButton, and its 0x10 bit
            // requires that button visible; mode 2 uses splitProButton, which must stay hidden.
            int proButton = (mode & 0xf) == 1 ? fullProButton : splitProButton;
            assertEquals(mode + " pro shown", (mode & 0x10) != 0, dialog.findViewById(proButton).getVisibility() == View.VISIBLE);
            for (int id : (int[]) c[1]) {
                View button = dialog.findViewById(id);
                // isShown also needs every parent visible, so each click proves the earlier ones
                // opened this button's page.
                assertTrue(mode + " shows " + home.getResources().getResourceEntryName(id), button.isShown());
                button.performClick();
            }
            AppTestSupport.idle();
            assertFalse(dialog.isShowing());
            assertEquals(mode + " status", expected, consent.getConsentStatus());
            // The default !pro makes a missing key fail the check too.
            assertEquals(mode + " ad-free", pro, prefs.getBoolean("userPrefersAdFree", !pro));
        }
        assertEquals(cases.length, completed[0]);
        assertEquals("https://example.com/privacy", shadowOf(home).getNextStartedActivity().getDataString());

        for (ConsentStatus status : ConsentStatus.values()) {
            consent.saveConsentStatus(status);
            // Builds a request for each status and reads the AdMob network extras: only
            // PERSONALIZED may leave npa unset, every other status must set it to 1.
            Bundle extras = consent.createAdRequestBuilder().build().getNetworkExtrasBundle(AdMobAdapter.class);
            assertEquals(status.name(), status == PERSONALIZED ? null : "1", extras == null ? null : extras.getString("npa"));
        }
    }
}
