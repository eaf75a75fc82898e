/*
 * Tests the study reminder, the links to the developer's other apps, and the click sound, all
 * started from the home screen. The reminder test writes remote config values to a temporary
 * properties file and fetches them before home starts, because home is what schedules the alarm
 * from those values. Alarms, notifications, started intents and media players are inspected
 * through Robolectric shadows rather than the real system services.
 */
package com.bridemex.drivingtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridemex.motorcycleusafreemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The study reminder, the developer's other apps, and the click sound. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAppsSoundTest {

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    private static void fetchConfig(String values) throws Exception {
        // A fresh file per fetch, removed when the JVM exits.
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), values.getBytes());
        // The property is set before the fetch so that fetchRemoteConfig picks up this file's
        // values.
        System.setProperty("remoteconfig.file", file.getPath());
        RemoteConfig.fetchRemoteConfig();
    }

    /**
     * Compares the next alarm's day of year with today plus days, for example day 100 plus 3 gives
     * 103, checks it is at hour 8, and checks exactly one alarm is scheduled.
     */
    private static void assertAlarmInDays(ShadowAlarmManager alarms, int days) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_YEAR, days);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void reminderFollowsConfigAndOpensTheApp() throws Exception {
        // time_notify=8 sets the hour, frec_notify_ordinary=3 the first delay in days and
        // frec_notify_large=10 the delay after a reminder has fired.
        fetchConfig("time_notify=8\nfrec_notify_ordinary=3\nfrec_notify_large=10\n");
        main home = AppTestSupport.startHome();
        ShadowAlarmManager alarms = shadowOf(home.getSystemService(AlarmManager.class));
        assertAlarmInDays(alarms, 3);

        // Firing the alarm posts one notification that opens SplashActivity and schedules the next
        // reminder 10 days out.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppTestSupport.idle();
        NotificationManager manager = home.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertAlarmInDays(alarms, 10);

        // With local_notify_enabled=false a new home start cancels the pending alarm.
        fetchConfig("local_notify_enabled=false\n");
        AppTestSupport.startHome();
        assertTrue("disabled: cancelled", alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void moreAppsOpenTheDeveloperPageAndTheStore() {
        main home = AppTestSupport.startHome();
        // The Bt_SelectPermission button opens the developer's store page with ACTION_VIEW.
        home.findViewById(R.id.Bt_SelectPermission).performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ListView list = apps.findViewById(R.id.AppList);
        String[] names = apps.getResources().getStringArray(R.array.more_app_names);
        assertEquals(names.length, list.getCount());
        View row = null;
        for (int i = 0; i < names.length; i++) {
            row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.titleTopic)).getText().toString());
            // Every row needs both its title from more_app_names and an icon drawable.
            assertNotNull(((ImageView) row.findViewById(R.id.imageTopic)).getDrawable());
        }
        // Clicking the last row opens its market URI and finishes the apps screen.
        list.performItemClick(row, names.length - 1, names.length - 1);
        assertEquals("market://details?id=com.example.cdltest", shadowOf(apps).getNextStartedActivity().getDataString());
        assertTrue(apps.isFinishing());
    }

    @Test
    public void tapClicksOnlyWithSoundOn() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media source reports a 100 ms duration with no preparation delay, and every created
        // player's shadow is collected, so the test can see whether a click made a player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        main home = AppTestSupport.startHome();
        View search = home.findViewById(R.id.Bt_Search);
        search.performClick();
        // The sound preference starts off, so a click creates no player.
        assertTrue("sound is off at first", players.isEmpty());

        // The preference is read again on the next click, so this change turns the sound on
        // without restarting home.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("pref_key_sound", true).apply();
        search.performClick();
        assertEquals(1, players.size());
        // The player plays R.raw.click and has been started.
        assertEquals(R.raw.click, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }
}
