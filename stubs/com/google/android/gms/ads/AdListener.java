// Stand-in for Google Mobile Ads (not served here): callbacks of a banner, interstitial or
// native ad load. The app overrides the ones it needs; the rest do nothing. postNoFill ends the
// stand-in's loads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdListener {

    /** Where a load finds its listener when it ends: the app sets it just after loadAd(). */
    interface Source {
        AdListener get();
    }

    /** Ends a load with no ad: onAdFailedToLoad(ERROR_CODE_NO_FILL), posted to the main thread. */
    static void postNoFill(Source source) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = source.get();
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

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
