// Stand-in for Google Mobile Ads (not served here): start-up status, used by the app as a type only.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
