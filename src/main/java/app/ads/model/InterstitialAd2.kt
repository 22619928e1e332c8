package app.ads.model

import android.app.Activity

/** An interstitial: shown full screen over [show]'s activity until the user closes it. */
abstract class InterstitialAd2(adUnitId: String) : IaaAd(adUnitId) {
    protected abstract fun showAd(activity: Activity)

    fun show(activity: Activity) = showAd(activity)
}
