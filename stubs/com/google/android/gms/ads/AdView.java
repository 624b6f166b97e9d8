// Stand-in for Google Mobile Ads (not served here): the banner view. A plain empty FrameLayout;
// loadAd() ends in AdListener.onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread so
// a listener set right after loadAd() still receives it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    /** Releases the banner; the stand-in holds nothing to release. */
    public void destroy() {
    }
}
