/* Stand-in for Google Mobile Ads (play-services-ads, not served): an ad service that never fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {}
}
