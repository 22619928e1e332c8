/*
 * Decides whether an ad may show and displays interstitial, banner and native ads through
 * AdManager. The interstitial path reports its outcome through a callback and updates the shared
 * isAdShown flag while an ad is on screen. Banner and native ads load in a lifecycle-bound
 * coroutine, are attached to a container and are appended to a list that the caller owns.
 */
package com.zenrilio.findphone.notouch.util

import listener.AdListener2
import iaa.ad.manager.AdManager
import app.ads.model.BannerAdBase
import app.ads.model.NativeAdView2
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.base.entity.IaaAdError
import kotlinx.coroutines.launch

abstract class AdUtils {
    companion object {
        private const val nativePrefix = "Native_"
        private const val bannerPrefix = "Banner_"
        private const val interstitialPrefix = "Interstitial_"
        private const val openPrefix = "Open_"
        private const val rewardedPrefix = "Rewarded_"
        private const val weatherPrefix = "Weather_"

        fun getRewardedPrefix(): String = rewardedPrefix

        /**
         * These process-wide flags are shared by every caller. Only the interstitial listener
         * below writes isAdShown inside this class, and isAdOpened changes only through
         * setAdOpened.
         */
        private var isAdOpened = false
        private var isAdShown = false

        fun canShowAd(
            adSetting: IaaDefaultAdConfig?, strType: String
        ): Boolean {
            // This is true only when SignInHelper reports that sign-in has not finished, a config
            // exists and its show flag is set. A null config gives false.
            return !SignInHelper.hasFinishedSignIn() && adSetting != null && adSetting.show
        }

        fun setAdShown(adShown: Boolean) {
            isAdShown = adShown
        }
        fun isAdShown() = isAdShown
        fun isAdOpened() = isAdOpened
        fun setAdOpened(adOpened: Boolean) {
            isAdOpened = adOpened
        }

        fun showInterstitialAd(
            activity: ComponentActivity?,
            config: IaaDefaultAdConfig,
            onSuccessCallback: (Boolean) -> Unit
        ) {
            activity ?: return
            val interstitialAd = AdManager.getReadyInterstitialAd(activity, config)
            if (interstitialAd != null) {
                // The listener is attached before show() so that the shown and closed callbacks
                // reach this code.
                interstitialAd.setAdListener(object : AdListener2() {
                    // A failure reports false and leaves isAdShown as it was.
                    override fun onAdFailed(adError: IaaAdError) {
                        onSuccessCallback(false)
                    }

                    // A true result therefore means the ad was displayed and then dismissed.
                    override fun onAdClosed() {
                        isAdShown = false
                        onSuccessCallback(true)
                    }

                    override fun onAdShown() {
                        isAdShown = true
                    }

                })
            }

            if (interstitialAd == null) {
                onSuccessCallback(false)
            } else {
                interstitialAd.show(activity)
            }
        }


        fun initBannerAd(lifecycleOwner: LifecycleOwner,
                         context: Context, bannerAdList: MutableList<in BannerAdBase>, adConfig: IaaAdConfig, container: ViewGroup) {
            // The work runs in the owner's lifecycleScope, so it is cancelled when the owner is
            // destroyed. A null banner leaves the container untouched.
            lifecycleOwner.lifecycleScope.launch {
                val bannerAd = AdManager.getBannerAd(context, adConfig)
                if (bannerAd != null) {
                    bannerAd.show(context, container)
                    // The list is contravariant, so a caller may pass, for example, a
                    // MutableList<Any> that also holds other ads.
                    bannerAdList.add(bannerAd)
                }
            }
        }

        fun initNativeAd(
            lifecycleOwner: LifecycleOwner,
            context: Context,
            nativeAdList: MutableList<in NativeAdView2>,
            adConfig: IaaNativeAdConfig,
            container: ViewGroup,
            nativeShowSuccess: () -> Unit ={},
        ) {
            lifecycleOwner.lifecycleScope.launch {
                // Keep the container hidden until an ad has been loaded
                container.visibility = View.GONE
                // When no native ad comes back, the container stays GONE and nativeShowSuccess is
                // not called.
                val nativeAd = AdManager.getNativeAd(context, adConfig, container)
                if (nativeAd != null) {
                    container.visibility = View.VISIBLE
                    nativeAd.show(context, adConfig, container)
                    nativeAdList.add(nativeAd)
                    nativeShowSuccess.invoke()
                }
            }
        }

    }
}
