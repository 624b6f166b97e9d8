package com.renvevan.nsfeedback;

import android.app.Application;

public class App extends Application {
    public static String android_id;


    @Override
    public void onCreate() {
        super.onCreate();
    }
}
