// Stand-in for Google Mobile Ads (not served here): an ad request. Every load made with it ends
// in the listener's failure callback with ERROR_CODE_NO_FILL, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code the stand-in's failed loads report: no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
