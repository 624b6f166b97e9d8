// Stand-in for Google Mobile Ads (not served here): the full-screen ad of the older SDK.
// loadAd() ends in AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread so
// a listener set right after loadAd() still receives it; it is never loaded, so show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(this::getAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "show() called before an ad was loaded; nothing is shown");
    }
}
