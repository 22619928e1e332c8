/*
 * Wraps a Google Mobile Ads rewarded interstitial ad in the app's IaaRewardedInterstitialAd model.
 * loadAd starts an asynchronous load, and AdLoadCallback fills in the response info, stores the
 * returned ad and then calls onLoaded. isReady reports whether an ad is held. The paid-event and
 * reward listener methods forward to the base class hooks.
 */
package com.solralin.ad.admob.ad

import app.ads.model.IaaRewardedInterstitialAd
import app.ads.response.AdResponseHelper
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType

class IaaAdmobRewardedInterstitialAd(adUnitId: String) : IaaRewardedInterstitialAd(adUnitId),
    OnPaidEventListener, OnUserEarnedRewardListener {

    /**
     * Set only by a successful load, which replaces any earlier ad, and never cleared here.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.REWARDED_INTERSTITIAL
    }

    override fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        // The outcome arrives later through AdLoadCallback, either onAdLoaded or onAdFailedToLoad.
        RewardedInterstitialAd.load(context, adUnitId, adRequest, AdLoadCallback())
    }

    inner class AdLoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
            // Base info is filled before the ad is stored and onLoaded is called, so onLoaded
            // handlers see it.
            AdResponseHelper.fillAdInfo(
                this@IaaAdmobRewardedInterstitialAd,
                adUnitId,
                rewardedInterstitialAd.responseInfo,
                this@IaaAdmobRewardedInterstitialAd::setBaseInfo
            )
            this@IaaAdmobRewardedInterstitialAd.rewardedInterstitialAd = rewardedInterstitialAd
            onLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            val responseError = AdResponseHelper.fromLoadAdError(loadAdError)
            // A failed load leaves any earlier ad in place.
            onLoadFailed(responseError)
        }
    }

    override val isReady: Boolean
        get() = rewardedInterstitialAd != null

    override fun onPaidEvent(value: AdValue) {
        // Revenue is stored through setPaidInfo before onPaidEventDone is called.
        AdResponseHelper.reportPaidInfo(value, this::setPaidInfo)
        onPaidEventDone()
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // The reward item's details are dropped, and only the event reaches onRewarded.
        onRewarded()
    }
}
