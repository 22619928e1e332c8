// Stand-in for Google Mobile Ads (not served here): the rewarded interstitial format (loaded, never shown here).
package com.google.android.gms.ads.rewardedinterstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StubAdService

/**
 * This stub has no show method, unlike the real format, which shows with a reward listener.
 */
class RewardedInterstitialAd private constructor(value: AdValue) : FullScreenAd(value) {
    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedInterstitialAdLoadCallback) {
            StubAdService.request(adUnitId, { callback.onAdLoaded(RewardedInterstitialAd(it)) }, callback::onAdFailedToLoad)
        }
    }
}

abstract class RewardedInterstitialAdLoadCallback {
    open fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
