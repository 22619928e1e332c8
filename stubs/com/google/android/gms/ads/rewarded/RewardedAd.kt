// Stand-in for Google Mobile Ads (not served here): the rewarded format.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StubAdService

class RewardedAd private constructor(value: AdValue) : FullScreenAd(value) {
    private var rewardListener: OnUserEarnedRewardListener? = null

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        rewardListener = listener
        present()
    }

    /** The user closes the ad after watching it to the end, which earns the reward. */
    override fun close() {
        // Every close earns the reward in this stub, while in the real SDK a user who leaves early
        // earns nothing.
        rewardListener?.onUserEarnedReward(RewardItem())
        super.close()
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            StubAdService.request(adUnitId, { callback.onAdLoaded(RewardedAd(it)) }, callback::onAdFailedToLoad)
        }
    }
}

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

/** The ad classes read nothing of the reward. */
class RewardItem
