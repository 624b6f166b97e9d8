// Stand-in for Google Mobile Ads (not served here): a rewarded ad's reward, used by the app as a type only.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
