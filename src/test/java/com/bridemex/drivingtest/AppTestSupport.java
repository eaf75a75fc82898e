package com.bridemex.drivingtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.bridemex.drivingtest.v.ContentRepository;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.consent.ConsentManager;

/** Shared steps for the app's tests: static state between tests, the looper, the next screen. */
final class AppTestSupport {

    /** The app keeps state in statics; each Robolectric test has a new application and files. */
    static void reset() {
        if (ContentRepository.database != null) ContentRepository.database.release();
        ContentRepository.database = null;
        BaseActivity.current = null;
        clear(AppPreferences.class, "instance");
        clear(ConsentManager.class, "instance");
        clear(lib.core.promo.PromotionManager.class, "instance");
        TestSettings.questionCount = TestSettings.DEFAULT_COUNT;
        TestSettings.passMark = 43;
        TestSettings.selectedCount = 0;
        BillingClient.clearPurchasesForTest();
        System.clearProperty("remoteconfig.file");
    }

    private static void clear(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The home screen after a past launch: consent given and a state chosen. */
    static main startHome() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConsentManager.getInstance(app).saveConsentStatus(com.google.ads.consent.ConsentStatus.PERSONALIZED);
        AppPreferences.getInstance(app).setChangeState(0);
        main home = Robolectric.buildActivity(main.class).setup().get();
        idle();
        return home;
    }

    static void dismissDialogs() {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
        idle();
    }

    /** Starts the activity that {@code from} asked for, checking it is the expected one. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }
}
