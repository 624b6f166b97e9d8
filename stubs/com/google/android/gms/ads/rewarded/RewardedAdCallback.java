// Stand-in for Google Mobile Ads (not served here): callbacks of a rewarded ad show (older SDK).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    /** The code the stand-in's failed shows report: no ad was loaded. */
    public static final int ERROR_CODE_NOT_READY = 2;

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
