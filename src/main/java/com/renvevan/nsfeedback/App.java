/*
 * Sets up the application once per process, before any screen is shown. It reads the device's
 * Settings.Secure ANDROID_ID into a static field, then initializes feedback networking,
 * preferences, KeyApp, the app layer, the content database, Realm and ads, in a fixed order.
 */
package com.renvevan.nsfeedback;

import android.app.Application;
import android.provider.Settings;

import com.renvevan.nsfeedback.data.rest.RealmDB;
import com.renvevan.nsfeedback.data.rest.exception.FeedbackNetworkUtil;
import com.renvevan.uiapp.R;
import com.renvevan.uiapp.data.database.DatabaseAccess;
import com.renvevan.uiapp.ui.base.AppLayer;
import com.renvevan.uiapp.utils.KeyApp;
import com.renvevan.uiapp.utils.SharePreferencesManager;
import com.renvevan.uiapp.utils.admod.AdManager;

public class App extends Application {
    /**
     * Static so that other code can read it without a Context; it keeps whatever the settings
     * lookup returned, which can be null.
     */
    public static String android_id;


    /**
     * Sets up the app-wide singletons that every screen reads, in dependency order: preferences
     * and KeyApp before the content database, which picks its file by package through KeyApp.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        FeedbackNetworkUtil.init(this);
        SharePreferencesManager.Companion.initializeInstance(this);
        KeyApp.Companion.initializeInstance(this);
        KeyApp keyApp = KeyApp.Companion.getInstance();
        // KeyApp gets an empty string instead of null when the settings lookup returns nothing, so
        // later readers of KeyApp need no null check.
        keyApp.setAndroid_id(android_id == null ? "" : android_id);
        keyApp.setPACKET_NAME(getPackageName());
        keyApp.setAPP_NAME(getString(R.string.app_name));
        AppLayer.Companion.initializeInstance();
        DatabaseAccess.Companion.initializeInstance(this);
        RealmDB.initializeInstance(this);
        AdManager.Companion.initialize(this);
    }
}
