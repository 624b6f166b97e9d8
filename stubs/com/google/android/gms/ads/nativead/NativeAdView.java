// Stand-in for Google Mobile Ads (not served here): the native ad container of the newer SDK,
// a plain FrameLayout that the app fills with the ad view it made.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
