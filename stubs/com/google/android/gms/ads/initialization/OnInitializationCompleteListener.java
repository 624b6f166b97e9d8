// Stand-in for Google Mobile Ads (not served here): listener for the end of SDK start-up.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
