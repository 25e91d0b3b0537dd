package app.audio

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.quarolor.amodel1.main.MainActivity

// The list's interstitial: a dismissed ad opens the player page, as a tap with no ad does
class InterstitialAdListener(private val fragment: AudioListFragment) : com.facebook.ads.InterstitialAdListener {
    /**
     * Display, click and impression callbacks need nothing from the list.
     */
    override fun onInterstitialDisplayed(ad: Ad?) {}

    /**
     * A detached fragment has no activity, and then no page opens.
     */
    override fun onInterstitialDismissed(ad: Ad?) {
        (fragment.activity as MainActivity?)?.showPage("Two", 0)
    }

    // A finished load, filled or not, lets the next tap ask again
    override fun onError(ad: Ad?, error: AdError?) {
        fragment.adRequested = false
    }

    override fun onAdLoaded(ad: Ad?) {
        fragment.adRequested = false
    }

    override fun onAdClicked(ad: Ad?) {}

    override fun onLoggingImpression(ad: Ad?) {}
}
