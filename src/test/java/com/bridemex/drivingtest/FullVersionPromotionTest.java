/*
 * Tests main's full-version button and the offer PromotionManager makes after a finished test;
 * both paths end in a purchase flow that buys nothing. setUp builds main the way
 * AppTestSupport.startHome does, but keeps the ActivityController. That lets resumeHome pause and
 * resume main, so it re-reads purchases and shows any pending dialog.
 */
package com.bridemex.drivingtest;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.consent.ConsentManager;

/** The full version's purchase from main, and the offer main makes after a finished test. */
@RunWith(RobolectricTestRunner.class)
public class FullVersionPromotionTest {

    private ActivityController<main> controller;
    private main home;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConsentManager.getInstance(app).saveConsentStatus(com.google.ads.consent.ConsentStatus.PERSONALIZED);
        AppPreferences.getInstance(app).setChangeState(0);
        controller = Robolectric.buildActivity(main.class).setup();
        home = controller.get();
        AppTestSupport.idle();
    }

    private void resumeHome() {
        controller.pause().resume();
        AppTestSupport.idle();
    }

    /** The purchase flow runs with touches blocked; the stand-in buys nothing: no purchase event. */
    private void assertUnpaidFlowAfter(View clicked) {
        // Debug logging makes any AppsFlyer event visible in ShadowLog, which the final loop scans
        // for that tag.
        AppsFlyerLib.getInstance().setDebugLog(true);
        clicked.performClick();
        // Running only one queued task catches the flow while it is still open, before idle lets
        // it finish.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("flow open", FLAG_NOT_TOUCHABLE, home.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE);
        AppTestSupport.idle();
        assertEquals("touches again", 0, home.getWindow().getAttributes().flags & FLAG_NOT_TOUCHABLE);
        // State 2 means no purchase was found.
        assertEquals(2, AppHelper.getProState());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.tag.startsWith("AppsFlyer"));
    }

    @Test
    public void fullVersionStaysUnpaidUntilAPurchaseIsFound() {
        View full = home.findViewById(R.id.Bt_Fullversion);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertUnpaidFlowAfter(full);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertNull("no congratulation", ShadowDialog.getLatestDialog());
        // The click is also logged as a click_remove_ads analytics event.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsStandIn").stream().anyMatch(l -> l.msg.startsWith("event click_remove_ads")));

        // Once a purchase is registered, the next resume hides the button and congratulates; a
        // further resume must not congratulate again.
        BillingClient.registerPurchaseForTest(home.getString(R.string.sku_pro_upgrade));
        resumeHome();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(home.getString(R.string.congratulation), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        resumeHome();
        assertEquals("congratulated once", 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void finishedTestBringsTheOfferOnceOnReturnToMain() {
        // Picks the first test size; main is paused by hand because the test activity would cover
        // it, and it is resumed once the results open, which is when the offer appears.
        home.findViewById(R.id.Bt_Mock).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        controller.pause();
        TestActivity test = AppTestSupport.startNext(home, TestActivity.class);
        // From the score menu, the negative button ends the test and opens the results.
        shadowOf(test).clickMenuItem(R.id.mnu_opc_score);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        AppTestSupport.startNext(test, TestResultActivity.class);
        controller.resume();
        AppTestSupport.idle();

        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.promo_title), shadowOf(offer).getTitle());
        assertUnpaidFlowAfter(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        resumeHome();
        // After buying nothing and resuming again, the latest dialog is still the same offer, so
        // it is not made twice.
        assertSame("offered once", offer, ShadowDialog.getLatestDialog());
    }
}
