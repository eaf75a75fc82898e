package com.bridemex.drivingtest;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import app.billing.PurchaseStore;

/**
 * The application. It keeps the application context and runs the start-up that no activity
 * does: the purchase store and the remote config defaults are ready before the splash opens.
 */
public class DrivingApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        PurchaseStore.init(this);
        RemoteConfig.fetchRemoteConfig();
    }
}
