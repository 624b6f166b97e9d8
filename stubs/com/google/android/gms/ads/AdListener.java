// Stand-in for Google Mobile Ads (not served here): callbacks of a banner, interstitial or
// native ad load. The app overrides the ones it needs; the rest do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
