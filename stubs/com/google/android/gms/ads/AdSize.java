// Stand-in for Google Mobile Ads (not served here): a banner's size in dp. The stand-in's
// banners show nothing, so the size only records what was asked for.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Full width of the screen, height chosen by the SDK (-1 and -2 mark "full width" and "auto"). */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked; its height is the width scaled to the 320x50 banner's ratio. */
    public static AdSize getLandscapeAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The real SDK picks the height per device; here a width of 640 gives 100.
        return new AdSize(width, Math.max(50, width * 50 / 320));
    }
}
