/*
 * Wraps one AdMob app-open ad behind the AdBase notify API. loadAd starts an asynchronous request,
 * and AdLoadCallback stores the returned ad and reports success or failure. showAd attaches
 * FullScreenCallback and the paid-event listener to the stored ad just before showing it.
 * Dismissal clears the stored ad, so isReady turns false and loadAd must run again before the next
 * show.
 */
package com.solralin.ad.admob.ad

import app.ads.model.AdBase

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import app.ads.response.AdResponseHelper

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType

class IaaAdmobAppOpenAd(
    adUnitId: String,
) : AdBase(adUnitId),
    OnPaidEventListener {
    private var appOpenAd: AppOpenAd? = null

    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.APP_OPEN
    }

    /**
     * Becomes true once a load succeeds; a failed load leaves the ad null, and a dismissed ad is
     * used up.
     */
    override val isReady: Boolean get() = appOpenAd != null

    override fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        // The result arrives later in AdLoadCallback, not from this call, so isReady stays false
        // until onAdLoaded runs.
        AppOpenAd.load(
            context,
            adUnitId,
            adRequest,
            AdLoadCallback(),
        )
    }

    override fun showAd(
        activity: Activity,
        container: ViewGroup?,
    ) {
        // With no loaded ad this does nothing and sends no show-failure notification.
        appOpenAd?.also { ad ->
            ad.fullScreenContentCallback = FullScreenCallback()
            ad.onPaidEventListener = this
            ad.show(activity)
        }
    }

    override fun onPaidEvent(adValue: AdValue) {
        AdResponseHelper.reportPaidInfo(adValue, ::setPaidInfo)
        notifyPaidEvent()
    }

    private inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            notifyClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // Clearing here is what makes isReady false after one show; a failed show does not
            // clear the ad.
            appOpenAd = null
            notifyClosed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            notifyShowFailed(AdResponseHelper.fromAdError(adError))
        }

        override fun onAdImpression() {
            super.onAdImpression()
            notifyImpression()
        }
    }

    private inner class AdLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(ad: AppOpenAd) {
            // Base info is filled before the ad is stored and listeners are notified, so handlers
            // of the loaded event can read it.
            AdResponseHelper.fillAdInfo(this@IaaAdmobAppOpenAd, adUnitId, ad.responseInfo, ::setBaseInfo)
            appOpenAd = ad
            notifyLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            notifyLoadFailed(AdResponseHelper.fromLoadAdError(error))
        }
    }
}
