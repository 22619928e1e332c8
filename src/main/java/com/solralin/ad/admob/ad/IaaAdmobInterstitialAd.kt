/*
 * Wraps a Google Mobile Ads interstitial in the app's InterstitialAd2 model, tagged with AdMob
 * mediation and the interstitial type. loadAd sends a request whose result comes back through
 * AdLoadCallback, which records the response info, keeps the ad and reports either loaded or
 * failed. showAd attaches the full-screen callback and this paid listener, then shows the held ad.
 * Those events are passed on through the base class's notify methods.
 */
package com.solralin.ad.admob.ad

import app.ads.model.InterstitialAd2
import app.ads.response.AdResponseHelper

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType

class IaaAdmobInterstitialAd(adUnitId: String): InterstitialAd2(adUnitId), OnPaidEventListener {

    private var interstitialAd: InterstitialAd? = null

    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.INTERSTITIAL
    }

    /**
     * Does nothing when no ad is held, either before a load succeeds or after dismissal. Callbacks
     * are set before show so events from this showing reach them.
     */
    override fun showAd(activity: Activity) {
        interstitialAd?.let {
            it.fullScreenContentCallback = FullScreenCallback()
            it.onPaidEventListener = this
            it.show(activity)
        }
    }

    /**
     * Each call starts a new request, and a success replaces any ad already held.
     */
    override fun loadAd(context: Context) {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, adUnitId, adRequest, AdLoadCallback())
    }

    override val isReady: Boolean get() {
        // Only onAdLoaded sets the ad; the dismissal of its showing clears it.
        return interstitialAd != null
    }

    override fun onPaidEvent(value: AdValue) {
        // The helper is given setPaidInfo before notifyPaid runs.
        AdResponseHelper.reportPaidInfo(value, this::setPaidInfo)
        notifyPaid()
    }

    inner class AdLoadCallback: InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            // Base info is filled before the ad is stored and notifyLoaded fires, so listeners see
            // it with isReady already true.
            AdResponseHelper.fillAdInfo(this@IaaAdmobInterstitialAd, adUnitId, interstitialAd.responseInfo, this@IaaAdmobInterstitialAd::setBaseInfo)
            this@IaaAdmobInterstitialAd.interstitialAd = interstitialAd
            notifyLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            notifyLoadFailed(AdResponseHelper.fromLoadAdError(loadAdError))
        }
    }

    private inner class FullScreenCallback: FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            notifyClicked()
        }
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            // Once cleared, another loadAd must succeed before the next show.
            interstitialAd = null
            notifyDismissed()
        }
        /**
         * A failed show leaves the ad held, so isReady stays true.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            notifyShowFailed(AdResponseHelper.fromAdError(adError))
        }
        override fun onAdImpression() {
            super.onAdImpression()
            notifyImpression()
        }
    }
}
