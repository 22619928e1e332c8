// Stand-in for Google Mobile Ads (not served here): the listener types the ad classes implement.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnPaidEventListener {
    fun onPaidEvent(value: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

/** Events of a banner or native ad. */
abstract class AdListener {
    /**
     * The real AdListener also has onAdOpened.
     */
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdLoaded() {}
}

/** Events of a full-screen ad while it shows. */
abstract class FullScreenContentCallback {
    /**
     * The real callback also has onAdShowedFullScreenContent.
     */
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
}
