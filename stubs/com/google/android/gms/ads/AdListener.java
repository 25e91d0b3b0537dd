/* Stand-in for Google Mobile Ads (play-services-ads, not served): an ad service that never fills. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}
}
