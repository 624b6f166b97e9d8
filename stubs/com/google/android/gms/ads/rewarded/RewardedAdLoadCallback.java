// Stand-in for Google Mobile Ads (not served here): callbacks of a rewarded ad load (older SDK).
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
