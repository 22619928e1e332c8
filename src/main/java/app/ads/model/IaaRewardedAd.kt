package app.ads.model

import android.app.Activity

/** A rewarded ad: shown full screen; watching it to the end earns the reward. */
abstract class IaaRewardedAd(adUnitId: String) : IaaAd(adUnitId) {
    protected abstract fun showAd(activity: Activity)

    fun show(activity: Activity) = showAd(activity)
}
