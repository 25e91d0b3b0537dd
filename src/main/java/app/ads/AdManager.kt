package app.ads

import com.google.android.gms.ads.InterstitialAd

// Shows the activity's interstitial when it has one loaded
object AdManager {
    var interstitial: InterstitialAd? = null

    fun showAd() {
        // Nothing happens when no ad is set or it has not finished loading.
        if (interstitial?.isLoaded == true) interstitial?.show()
    }
}
