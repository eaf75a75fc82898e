/*
 * Runs the launcher path from SplashActivity to main under Robolectric on a fresh install. The
 * consent dialog is accepted, the splash delay passes, and main is built from the intent the
 * splash started. Main's visible buttons and its first-run state picker are then checked, with
 * collectButtons gathering the visible button labels.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bridemex.motorcycleusafreemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;

/** The launcher, as Android starts it: purchase check, first-run consent, no ad, home screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @org.junit.Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void launcherReachesHomeScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("first run asks for consent", consent);
        assertTrue(consent.isShowing());
        consent.findViewById(ViewIds.splitAcceptButton).performClick();
        // 100 ms past the delay leaves margin for the splash's timer after consent is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(splash.splashDelayMillis + 100));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building main from the splash's own intent keeps any extras it passed.
        main home = Robolectric.buildActivity(main.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        collectButtons(home.findViewById(R.id.Bt_Mock).getRootView(), shown);
        System.out.println("Home screen: " + shown);
        // At least eight visible buttons; the printed list helps when this fails.
        assertTrue(shown.toString(), shown.size() >= 8);

        // The first-run state picker lists the database's states; the choice is kept.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<Object> states = new ArrayList<>();
        for (int i = 0; i < picker.getListView().getCount(); i++) states.add(picker.getListView().getItemAtPosition(i));
        assertEquals("[California, Florida, Texas]", states.toString());
        // Item 2 is the third state listed, Texas, and its index is what getChangeState returns.
        shadowOf(picker).clickOnItem(2);
        assertFalse(picker.isShowing());
        assertEquals(2, AppPreferences.getInstance(home).getChangeState());
        // A second main, with the choice saved, must show no picker, so the latest dialog stays
        // the old one.
        Robolectric.buildActivity(main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("not asked again", picker, ShadowDialog.getLatestDialog());
    }

    /**
     * Walks the tree depth first; a hidden Button is skipped, but a hidden ViewGroup is still
     * entered, so its visible children still count.
     */
    private static void collectButtons(View view, List<String> out) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectButtons(group.getChildAt(i), out);
        }
    }
}
