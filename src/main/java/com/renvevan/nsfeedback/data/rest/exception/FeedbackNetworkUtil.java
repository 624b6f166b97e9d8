package com.renvevan.nsfeedback.data.rest.exception;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. init must be called once with a context
 * (the Application does it); until then every request is let through.
 */
public class FeedbackNetworkUtil {
    private static volatile Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so the static field never holds on to an activity.
        appContext = context.getApplicationContext();
    }

    public static boolean isOnline() {
        // The volatile field is read once, so the null check and the use below see the same value.
        Context context = appContext;
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
