package com.renvevan.nsfeedback.uitl.admod;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Holds the native ad unit id and the loaded native ad view that the app hands to the feedback
 * screens.
 */
public class AdManagerFeedBack {
    private static AdManagerFeedBack instance;
    public String idNative = "";
    /**
     * Null until the app sets a loaded native ad view.
     */
    public UnifiedNativeAdView adNativeView;

    /**
     * Synchronized so that two threads calling it for the first time get the same instance.
     */
    public static synchronized AdManagerFeedBack getInstance() {
        if (instance == null) {
            instance = new AdManagerFeedBack();
        }
        return instance;
    }
}
