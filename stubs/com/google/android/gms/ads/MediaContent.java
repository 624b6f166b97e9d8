// Stand-in for Google Mobile Ads (not served here): a native ad's media, used by the app as a type only.
package com.google.android.gms.ads;

public interface MediaContent {
}
