package app.ads.api

import adcallback.AdCallback
import adformats.AdBase
import adformats.IaaRewardedAd
import adformats.InterstitialAd2
import android.content.Context
import android.view.ViewGroup
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.base.enum_.IaaAdLoadType
import com.solralin.base.enum_.IaaAdType
import com.solralin.base.enum_.IaaExceptionType
import jsonutil.getGson
import jsonutil.mergeJsonOrDefault
import remoteconfig.RemoteConfigHolder

/**
 * Ad provider abstraction: SDK initialization, preloading and retrieval of ads,
 * plus ad settings read from the remote config.
 */
interface AdProvider {

    fun initializeSdk(
        context: Context,
        applicationId: String?,
        applicationSecret: String?,
        isDebug: Boolean
    )

    fun isAdReady(adConfig: IaaAdConfig): Boolean

    fun getInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig,
        adCallback: AdCallback
    ): Any?

    fun getAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig,
        adCallback: AdCallback
    ): Any?

    fun getBannerAd(
        context: Context,
        adConfig: IaaAdConfig,
        adCallback: AdCallback
    ): Any?

    fun getNativeAd(
        context: Context,
        adConfig: IaaNativeAdConfig,
        container: ViewGroup? = null,
        fetchStr: String = "",
        isCache: Boolean = false,
        adCallback: AdCallback
    ): Any?

    fun preloadInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig,
        loadType: IaaAdLoadType = IaaAdLoadType.PRELOAD
    )

    fun preloadAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig,
        loadType: IaaAdLoadType = IaaAdLoadType.PRELOAD
    )

    /**
     * The return type is non-null, unlike getInterstitialAd, which returns Any?.
     */
    fun getReadyInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig
    ): InterstitialAd2

    fun getReadyAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig
    ): AdBase

    fun preloadNativeAd(
        context: Context,
        adConfig: IaaAdConfig,
        loadType: IaaAdLoadType = IaaAdLoadType.PRELOAD
    )

    fun preloadRewardedAd(
        context: Context,
        adConfig: IaaAdConfig,
        loadType: IaaAdLoadType = IaaAdLoadType.PRELOAD
    )

    fun getReadyRewardedAd(context: Context, adConfig: IaaAdConfig): IaaRewardedAd

    /**
     * Falls back to 0 when no remote config source is set or getLong yields null.
     */
    fun getNativeAdShowDelay(): Long {
        return RemoteConfigHolder.source?.getLong("__native_ad_delay") ?: 0
    }

    fun getAdConfig(sceneKey: String, adType: IaaAdType): IaaDefaultAdConfig? {
        return try {
            // A null remote config source, or no entry for this scene key, leaves config null
            // before serialization.
            val config = RemoteConfigHolder.source?.getAdConfigs(adType)?.get(sceneKey)
            val json = getGson().toJson(config)
            // The serialized scene entry is merged with a fresh IaaDefaultAdConfig as the
            // fallback.
            if (json != null) mergeJsonOrDefault(json, IaaDefaultAdConfig(), IaaDefaultAdConfig::class.java) else null
        } catch (e: Exception) {
            // The listener is told before checkThrowException runs, so the error is reported
            // whatever that call does; if it returns, the caller gets null. An exception without a
            // message is reported as an empty string.
            val message = e.message.orEmpty()
            RemoteConfigHolder.eventListener?.onError(message)
            IaaExceptionType.JSON_ERROR.checkThrowException(message)
            null
        }
    }

}
