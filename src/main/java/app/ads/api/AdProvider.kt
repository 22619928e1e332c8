/*
 * Declares what an ad backend implements: SDK setup, suspend getters that return an ad or null,
 * and preload methods paired with non-suspending getReady lookups of cached ads. Two default
 * methods read ad settings from RemoteConfigHolder.provider, so they need no implementation code
 * but return 0 or null when no provider is set. getAdConfig serializes a scene's remote entry with
 * Gson and merges it over a fresh IaaDefaultAdConfig.
 */
package app.ads.api

import app.ads.model.AdBase
import app.ads.model.BannerAdBase
import app.ads.model.IaaRewardedAd
import app.ads.model.InterstitialAd2
import app.ads.model.NativeAdView2
import android.content.Context
import android.view.ViewGroup
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.base.enum_.IaaAdLoadType
import com.solralin.base.enum_.IaaAdType
import com.solralin.base.enum_.IaaExceptionType
import adbridge.RemoteConfigHolder
import app.util.getGson
import app.util.mergeJsonOrDefault

/**
 * Ad provider abstraction: SDK initialization, preloading and retrieval of ads,
 * plus ad settings read from the remote config.
 */
interface AdProvider {

    fun initializeSdk(
        context: Context,
        applicationId: String,
        applicationSecret: String,
        isDebug: Boolean
    )

    fun isAdReady(adConfig: IaaAdConfig): Boolean

    suspend fun getInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig
    ): InterstitialAd2?

    suspend fun getAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig
    ): AdBase?

    suspend fun getBannerAd(
        context: Context,
        adConfig: IaaAdConfig
    ): BannerAdBase?

    suspend fun getNativeAd(
        context: Context,
        adConfig: IaaNativeAdConfig,
        adLayout: ViewGroup? = null,
        suffix: String = "",
        isScheduleRefresh: Boolean = false
    ): NativeAdView2?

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
     * Null when no cached ad of the config's units is ready.
     */
    fun getReadyInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig
    ): InterstitialAd2?

    fun getReadyAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig
    ): AdBase?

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

    fun getReadyRewardedAd(context: Context, adConfig: IaaAdConfig): IaaRewardedAd?

    /**
     * Falls back to 0 when no remote config source is set.
     */
    fun getNativeAdShowDelay(): Long {
        // A null provider and a null result from getLongConfig both yield 0.
        return RemoteConfigHolder.provider?.getLongConfig("__native_ad_delay") ?: 0
    }

    fun getAdConfig(sceneKey: String, adType: IaaAdType): IaaDefaultAdConfig? {
        return try {
            val config = RemoteConfigHolder.provider?.getAdTypeConfig(adType)?.get(sceneKey)
            // config is null when there is no provider, no map for adType or no entry for
            // sceneKey; Gson writes a null value as the text null rather than returning a Kotlin
            // null, so the merge below still runs for a missing scene.
            val json = getGson().toJson(config)
            if (json != null) mergeJsonOrDefault(json, IaaDefaultAdConfig(), IaaDefaultAdConfig::class.java) as IaaDefaultAdConfig? else null
        } catch (e: Exception) {
            // An exception without a message becomes an empty string, so both calls below get a
            // non-null text.
            val message = e.message.orEmpty()
            RemoteConfigHolder.eventListener?.onJsonError(message)
            // The listener is told first, so it still hears of the error if this call throws.
            IaaExceptionType.JSON_ERROR.checkThrowException(message)
            null
        }
    }

}
