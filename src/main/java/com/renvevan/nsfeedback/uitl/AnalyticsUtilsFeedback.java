/*
 * Sends Firebase Analytics events through the instance obtained from the given context.
 * setCurrentScreen logs a screen_view event carrying the screen name, then calls
 * initAnalyticsEventNoParamFeedback to log a second event with no parameters, named from the
 * screen. Both methods write the event name to the error log before sending.
 */
package com.renvevan.nsfeedback.uitl;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtilsFeedback {

    public static FirebaseAnalytics firebaseAnalytics;
    public static void setCurrentScreen(Context context, String screenName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        Log.e("setCurrentScreenFeedback",
                screenName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Spaces are stripped to build the event name, so screen "Home Page" also produces the
        // event "screen_HomePage".
        initAnalyticsEventNoParamFeedback(context, "screen_" + screenName.replaceAll(" ", ""));
    }


    public static void initAnalyticsEventNoParamFeedback(Context context, String eventName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        Log.e("EventNoParamFeedback",
               eventName);
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
