/*
 * Wraps an AdMob adaptive anchored banner behind BannerAdBase. loadAd sizes the banner to the
 * screen width and builds a request with optional AdMob network extras. It then creates and stores
 * an AdView that starts loading at once, with BannerAdListener relaying its events to the notify
 * methods. attachView binds the stored view and moves the content view into the given container.
 * isReady needs both a stored view and a SUCCESS state from the base class.
 */
package com.solralin.ad.admob.ad

import app.ads.model.BannerAdBase

import android.content.Context
import android.view.ViewGroup

import app.ads.response.AdResponseHelper
import app.util.toBundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.solralin.ad.core.enum_.IaaAdState
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType

class IaaAdmobBannerAd(
    adUnitId: String,
    private val networkExtras: Map<String, Any>?,
) : BannerAdBase(adUnitId),
    OnPaidEventListener {
    private var adView: AdView? = null

    init {
        mediation = IaaAdMediation.ADMOB
        type = IaaAdType.BANNER
    }

    override fun attachView(
        context: Context,
        container: ViewGroup?,
    ) {
        // Does nothing if loadAd has not yet created a view.
        adView?.also { ad ->
            bindView(ad)

            // An Android view can have only one parent, so the content view is detached from any
            // earlier container before being added to the new one.
            getContentView()
                ?.parent
                ?.also { parent ->
                    if (parent is ViewGroup) {
                        parent.removeView(getContentView())
                    }
                }

            // Clearing first leaves only this banner in the container.
            container?.removeAllViews()
            container?.addView(getContentView())
        }
    }

    override fun destroy() {
        super.destroy()

        // The base class decides through isDestroyable whether the AdView itself is released.
        if (isDestroyable()) {
            adView?.destroy()
        }
    }

    /**
     * adView is set as soon as loading starts, so the state check is what separates a loaded
     * banner from one still loading.
     */
    override val isReady: Boolean get() = adView != null && getAdState() == IaaAdState.SUCCESS

    override fun loadAd(context: Context) {
        val displayMetrics = context.resources.displayMetrics
        // Screen width in dp for the adaptive banner size
        val adWidth = (displayMetrics.widthPixels / displayMetrics.density).toInt()
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)

        val adRequest =
            AdRequest
                .Builder()
                .apply {
                    setWidth(adSize.width)
                    setHeight(adSize.height)
                    // Extras are added only when a map was supplied, and are converted to a Bundle
                    // for the AdMob adapter.
                    networkExtras?.also {
                        addNetworkExtrasBundle(AdMobAdapter::class.java, it.toBundle())
                    }
                }.build()

        val adView =
            AdView(context).apply {
                setAdUnitId(this@IaaAdmobBannerAd.adUnitId)
                setAdListener(BannerAdListener())
                onPaidEventListener = this@IaaAdmobBannerAd
                setAdSize(adSize)
                loadAd(adRequest)
            }

        // The view is stored before loading finishes, so onAdLoaded can read its responseInfo
        // through this field.
        this@IaaAdmobBannerAd.adView = adView
    }

    override fun onPaidEvent(adValue: AdValue) {
        AdResponseHelper.reportPaidInfo(adValue, ::setPaidInfo)
        notifyPaidEvent()
    }

    private inner class BannerAdListener : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
            notifyClicked()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            notifyClosed()
        }

        override fun onAdFailedToLoad(err: LoadAdError) {
            super.onAdFailedToLoad(err)
            notifyLoadFailed(AdResponseHelper.fromLoadAdError(err))
        }

        override fun onAdImpression() {
            super.onAdImpression()
            notifyImpression()
        }

        override fun onAdLoaded() {
            super.onAdLoaded()

            adView?.also {
                // If responseInfo is null, base info is left unfilled, but the loaded notification
                // still fires.
                it.responseInfo?.also { responseInfo ->
                    AdResponseHelper.fillAdInfo(this@IaaAdmobBannerAd, adUnitId, responseInfo, ::setBaseInfo)
                }
            }

            notifyLoaded()
        }
    }
}
