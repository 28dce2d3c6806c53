/*
 * Initialises Realm once per process and keeps the application instance, so getLoggedInUserId can
 * read the stored "userId" pref without needing a caller's context.
 */
package com.app.playdate.application;

import android.app.Application;

import com.app.playdate.utility.PrefData;

import io.realm.Realm;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }

    public static String getLoggedInUserId() {
        return PrefData.getStringPrefs(instance, "userId");
    }
}
