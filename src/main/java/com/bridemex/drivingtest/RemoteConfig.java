/*
 * Wraps Firebase Remote Config. fetchRemoteConfig installs the bundled defaults, then fetches,
 * then activates on success, and each getter reads one named key from the shared instance. Until a
 * fetch is activated, the getters return the defaults or values activated earlier.
 */
package com.bridemex.drivingtest;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bridemex.motorcycleusafreemium.R;

public class RemoteConfig {
    private static FirebaseRemoteConfig config;

    /**
     * getLong values are narrowed to int, so a value outside int range would wrap.
     */
    public static int getLargeNotifyFrequency() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return (int) config.getLong("frec_notify_large");
    }
    public static int getOrdinaryNotifyFrequency() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return (int) config.getLong("frec_notify_ordinary");
    }

    public static void fetchRemoteConfig() {
        config = FirebaseRemoteConfig.getInstance();
        // The fetch starts only after the defaults are set. 60 is the minimum cache age in
        // seconds, so a call within a minute of the last fetch may reuse cached values.
        config.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(task -> config.fetch(60).addOnCompleteListener(task1 -> {
            if (task1.isSuccessful()) {
                // On failure nothing is activated, so the values active before stay in use.
                config.activate();
            }
        }));
    }

    public static int getAdTestInterval() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return (int) config.getLong("interval_ad_test");
    }

    public static boolean isLocalNotifyEnabled() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getBoolean("local_notify_enabled");
    }

    public static String getPrivacyUrl() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getString("privacy_url");
    }

    public static int getNotifyTime() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return (int) config.getLong("time_notify");
    }

    public static String getPdfDownloadUrl() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        return config.getString("url_download_pdf");
    }
}
