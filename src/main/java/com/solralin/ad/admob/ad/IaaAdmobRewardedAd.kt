/*
 * Wraps a Google Mobile Ads rewarded ad in the app's IaaRewardedAd model. loadAd starts an
 * asynchronous load, and AdLoadCallback fills in the response info, keeps the returned RewardedAd
 * and calls onLoaded. showAd then attaches the full-screen, paid and reward listeners and shows
 * that ad. The held ad is the shared state: isReady reads it, and dismissal clears it, so a new
 * load must finish before the next show.
 */
package com.solralin.ad.admob.ad

import app.ads.model.IaaRewardedAd
import app.ads.response.AdResponseHelper
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType

class IaaAdmobRewardedAd(adUnitId: String) : IaaRewardedAd(adUnitId), OnPaidEventListener,
    OnUserEarnedRewardListener {

    private var rewardedAd: RewardedAd? = null

    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.REWARDED
    }

    /**
     * When no ad is held this does nothing and no callback fires. Listeners are attached right
     * before show, so every event from this showing reaches this instance.
     */
    override fun showAd(activity: Activity) {
        rewardedAd?.run {
            fullScreenContentCallback = FullScreenCallback()
            onPaidEventListener = this@IaaAdmobRewardedAd
            show(activity, this@IaaAdmobRewardedAd)
        }
    }

    override fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        // The result arrives later through AdLoadCallback, and a successful load replaces any ad
        // already held.
        RewardedAd.load(context, adUnitId, adRequest, AdLoadCallback())
    }

    inner class AdLoadCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            // Base info is filled before the ad is stored and onLoaded is called, so code reacting
            // to onLoaded already sees it.
            AdResponseHelper.fillAdInfo(
                this@IaaAdmobRewardedAd,
                adUnitId,
                rewardedAd.responseInfo,
                this@IaaAdmobRewardedAd::setBaseInfo
            )
            this@IaaAdmobRewardedAd.rewardedAd = rewardedAd
            onLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val responseError = AdResponseHelper.fromLoadAdError(loadAdError)
            onLoadFailed(responseError)
        }
    }

    private inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            onClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // Clearing the ad here makes isReady false, so a dismissed ad cannot be shown again.
            rewardedAd = null
            onDismissed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            val responseError = AdResponseHelper.fromAdError(adError)
            // The ad is not cleared on a show failure, so isReady stays true.
            this@IaaAdmobRewardedAd.onShowFailed(responseError)
        }

        override fun onAdImpression() {
            super.onAdImpression()
            onImpression()
        }
    }

    /**
     * True once any load has delivered an ad, until that ad's showing is dismissed.
     */
    override val isReady: Boolean
        get() = rewardedAd != null

    override fun onPaidEvent(value: AdValue) {
        // Revenue is stored through setPaidInfo before onPaidEventDone is called.
        AdResponseHelper.reportPaidInfo(value, this::setPaidInfo)
        onPaidEventDone()
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // The reward item's amount and type are not passed on; onRewarded only learns that a
        // reward was earned.
        onRewarded()
    }
}
