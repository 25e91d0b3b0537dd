/* Stand-in for Google Mobile Ads (play-services-ads, not served): an ad service that never fills. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;
    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    // Every request answers: no ad
    public void loadAd(AdRequest request) {
        // Fails synchronously inside loadAd; the real SDK calls back later.
        if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() { return false; }

    public void show() {}
}
