/*
 * Acts as a single entry point to ad mediation. Each mediation maps to one AdProvider, created by
 * reflection on first use and cached, and every readiness, preload and fetch call is logged and
 * forwarded to the provider of the given or current mediation. The current mediation is set by
 * initialize, or by the first provider lookup while it is still IDLE. Scene reporting stamps
 * per-ad properties, works out a failure reason for each ad and sends enter and leave events to
 * the listener from RemoteConfigHolder. requestConsent runs the Google UMP consent flow and
 * signals when ads may be requested.
 */
package iaa.ad.manager

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.ads.api.AdProvider
import app.util.toJsonArray
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.solralin.ad.core.R
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaAdDebuggerConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.ad.core.config.IaaNativeAdGlobalStyle
import com.solralin.ad.core.enum_.IaaAdShowFailedType
import com.solralin.ad.core.enum_.IaaAdState
import com.solralin.base.entity.IaaAdError
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType
import com.solralin.base.enum_.IaaExceptionType
import app.ads.model.AdBase
import app.ads.model.BannerAdBase
import app.ads.model.IaaAd
import app.ads.model.InterstitialAd2
import app.ads.model.IaaRewardedAd
import app.ads.model.NativeAdView2
import app.log.IaaLogger
import adbridge.RemoteConfigHolder
import java.util.EnumMap
import java.util.UUID

@Suppress("UNUSED")
object AdManager {

    /**
     * One shared style instance, held for the lifetime of the process because this is an object.
     */
    val nativeAdStyle = IaaNativeAdGlobalStyle()

    /**
     * 记录时间戳
     */
    var timestamp = 0L

    /**
     * Set by initialize and read through isDebug, which has no setter.
     */
    internal var debugMode = false
    private var currentMediation = IaaAdMediation.IDLE
    /**
     * Holds at most one provider per mediation and fills in lazily via getAdapter. Kotlin's
     * getOrPut treats a stored null as absent, so a mediation whose provider could not be created
     * is tried again on every lookup.
     */
    private val adapterCache: EnumMap<IaaAdMediation, AdProvider?> =
        EnumMap<IaaAdMediation, AdProvider?>(IaaAdMediation::class.java)

    val isDebug get() = debugMode

    /**
     * Stores the application context rather than the passed context, so this object does not keep
     * an Activity alive.
     */
    var appContext: Context? = null
        private set

    /**
     * The provider is looked up, and created if needed, before the SDK init call. If creation
     * fails, the SDK init is skipped, but appContext and debugMode are still updated.
     */
    fun initialize(
        context: Context,
        mediation: IaaAdMediation,
        appId: String = "",
        key: String = "",
        debugMode: Boolean = false,
        setCurrentMediation: Boolean = true,
    ) {
        // Assigned before getAdapter so that getAdapter's IDLE fallback does not pick the
        // mediation. With setCurrentMediation false, the mediation can still become current if
        // none was chosen yet.
        if (setCurrentMediation) currentMediation = mediation
        val adProvider = getAdapter(mediation)
        appContext = context.applicationContext
        AdManager.debugMode = debugMode
        IaaLogger.log(R.string.init)
        adProvider?.initializeSdk(context, appId, key, debugMode)
    }

    /**
     * One call per scene entry. Every ad in ads is tagged, an onAdToShow event is sent per ad, and
     * then one onEnterAdScene event is sent.
     */
    fun reportEnterAdScene(adConfig: IaaAdConfig, readyAd: IaaAd?, ads: List<IaaAd>) {
        val adUnitIdList = adConfig.allAdUnitIds
        // A fresh id for this entry, written into every ad's properties so that their to-show
        // events can be grouped with this scene.
        val adToShowSeqId = UUID.randomUUID().toString()
        val isReady = readyAd != null
        var adTag = ""
        var adInnerName = ""
        var adType = IaaAdType.IDLE
        IaaLogger.log(
            R.string.enter_ad_scene,
            "location: ${adConfig.location}, isReady: $isReady, allAdUnitIds: $adUnitIdList",
            important = true
        )
        // adType, adTag and adInnerName are overwritten on each pass, so the scene event carries
        // the values of the last ad. An empty list leaves IDLE and empty strings.
        ads.forEach { ad ->
            adType = ad.type
            adTag = ad.properties["tag"] as? String ?: ""
            adInnerName = ad.properties["name"] as? String ?: ""
            ad.addProperties(
                mapOf(
                    "ad_to_show_seq_id" to adToShowSeqId,
                    "ad_scene_name" to ad.location,
                    "ad_scene_ids" to adUnitIdList.toJsonArray(),
                    "ad_scene_type" to ad.type.name,
                    "ad_scene_ready" to isReady
                )
            )
            IaaLogger.log(
                R.string.to_show_ad,
                "location: ${adConfig.location}, isReady: ${ad.properties["ad_match_ready"]}, adUnitId: ${ad.adUnitId}"
            )
            // Sent once per ad, after its scene properties are added, so the listener sees them.
            RemoteConfigHolder.getAdEventListener()?.onAdToShow(ad)
        }
        // Sent after every per-ad event.
        RemoteConfigHolder.getAdEventListener()?.onEnterAdScene(
            adType = adType,
            adLocation = adConfig.location,
            adUnitIdList = adUnitIdList,
            adReady = isReady,
            adTag = adTag,
            adInnerName = adInnerName
        )
    }

    /**
     * Works out one failure reason for each ad that was not shown cleanly, collects them into
     * parallel lists, and sends a single onLeaveAdScene event. life separates a view that is still
     * alive from one that was destroyed.
     */
    fun reportLeaveAdScene(
        adConfig: IaaAdConfig,
        showedAd: IaaAd?,
        showError: IaaAdError?,
        readyAd: IaaAd?,
        life: Boolean,
        ads: List<IaaAd>
    ) {
        val adUnitIdList = adConfig.allAdUnitIds
        // Success needs both an ad that was shown and no show error.
        val adResult = showedAd != null && showError == null
        val adReady = readyAd != null
        var adType = IaaAdType.IDLE
        var adTag = ""
        var adInnerName = ""
        val errorMessageAdUnitIdList = mutableListOf<String>()
        val errorMessageCodeList = mutableListOf<Int>()
        val errorMessageList = mutableListOf<String?>()
        // The index is compared with the size of highestAdUnitIds, so ads is expected to list the
        // highest-tier units first.
        ads.forEachIndexed { index, ad ->
            adType = ad.type
            adTag = ad.properties["tag"] as? String ?: ""
            adInnerName = ad.properties["name"] as? String ?: ""
            // The checks are tried in order. For example, with two highest unit ids, three ads,
            // ads[2] shown without error and none in FAILURE: ads[0] and ads[1] get
            // NO_MATCH_HIGHEST_AD and ads[2] gets null. If nothing was shown and life is true,
            // ads[2] gets NO_MATCH_READY instead, or VIEW_DESTROY when life is false.
            val error: IaaAdError? =
                if (ad == showedAd && showError == null) null
                else if (ad == showedAd && showError != null) showError
                else (if (ad.state == IaaAdState.FAILURE) IaaAdShowFailedType.NO_FILL
                else if (index < adConfig.highestAdUnitIds.size) IaaAdShowFailedType.NO_MATCH_HIGHEST_AD
                else if (life && showedAd == null) IaaAdShowFailedType.NO_MATCH_READY
                else if (!life && showedAd == null) IaaAdShowFailedType.VIEW_DESTROY
                else if (showError == null) IaaAdShowFailedType.SHOW_OTHER_AD
                else IaaAdShowFailedType.UNPROCESSED).format()
            error?.let {
                errorMessageAdUnitIdList.add(ad.adUnitId)
                errorMessageCodeList.add(it.code)
                errorMessageList.add(it.message)
                // The shown ad keeps its own showError. Only the other ads get the computed
                // reason.
                if (ad != showedAd) ad.showError = it
            }
        }
        // The three error lists stay aligned by position, with one entry per failing ad.
        RemoteConfigHolder.getAdEventListener()?.onLeaveAdScene(
            adType = adType,
            adLocation = adConfig.location,
            adUnitIdList = adUnitIdList,
            adReady = adReady,
            adResult = adResult,
            errorAdUnitId = errorMessageAdUnitIdList,
            errorCode = errorMessageCodeList,
            errorMessage = errorMessageList,
            adTag = adTag,
            adInnerName = adInnerName,
        )
        IaaLogger.log(
            R.string.leave_ad_scene,
            "location: ${adConfig.location}, isReady: $adReady, result: $adResult, failedAdUnits: $errorMessageAdUnitIdList, codes: $errorMessageCodeList, messages: $errorMessageList",
            important = true
        )
    }

    /**
     * The callbacks can fire more than once in total. onLoadError and onAgree may both run, and
     * onAgree is guarded so that it runs at most once per call.
     */
    fun requestConsent(
        activity: Activity,
        debugMode: Boolean = false,
        onAgree: () -> Unit = {},
        onLoadError: () -> Unit = {},
        onRequestError: () -> Unit = {},
    ) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        val consentRequestParameters = ConsentRequestParameters.Builder()
        // Shared between the synchronous check at the end and the form callback, so that onAgree
        // does not fire twice.
        var canRequestAds = false
        // Forces the EEA geography only in debug mode with a test device id set, so that the
        // consent form can be tested outside the EEA.
        if (debugMode && IaaAdDebuggerConfig.testDeviceId.isNotEmpty()) {
            val debugSettings = ConsentDebugSettings.Builder(activity)
                .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
            debugSettings.addTestDeviceHashedId(IaaAdDebuggerConfig.testDeviceId)
            consentRequestParameters.setConsentDebugSettings(debugSettings.build())
        }
        IaaLogger.log(R.string.request_consent_info_update)
        consentInformation.requestConsentInfoUpdate(
            activity,
            consentRequestParameters.build(),
            {
                // Runs after the consent info update succeeds. A form error is reported, but
                // consent is still checked, because earlier consent may allow ads anyway.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { loadAndShowError ->
                    loadAndShowError?.let {
                        onLoadError.invoke()
                    }
                    // Skipped if the synchronous check below has already granted and called
                    // onAgree.
                    if (!canRequestAds && consentInformation.canRequestAds()) {
                        canRequestAds = true
                        onAgree.invoke()
                    }
                }
            },
            {
                onRequestError.invoke()
            })
        // Checks consent that is already stored, without waiting for the update, so a returning
        // user can get onAgree right away.
        if (consentInformation.canRequestAds()) {
            canRequestAds = true
            onAgree.invoke()
        }
    }

    /**
     * Returns false when no provider can be created for the mediation. Kotlin evaluates the
     * default currentMediation at each call, so later mediation changes apply here too.
     */
    fun isAdReady(adConfig: IaaAdConfig, mediation: IaaAdMediation = currentMediation) =
        getAdapter(mediation)?.isAdReady(adConfig) ?: false

    /*
    =================================================================================================
    === 预缓存 ===
    */
    fun preloadAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ) {
        // Every preload and fetch method below follows the same pattern: log, then forward to the
        // provider, doing nothing or returning null when no provider exists.
        IaaLogger.log(R.string.preload_app_open_ad, adConfig, important = true)
        getAdapter(mediation)?.preloadAppOpenAd(context, adConfig)
    }

    fun preloadInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ) {
        IaaLogger.log(R.string.preload_interstitial_ad, adConfig, important = true)
        getAdapter(mediation)?.preloadInterstitialAd(context, adConfig)
    }

    fun preloadNativeAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ) {
        IaaLogger.log(R.string.preload_native_ad, adConfig, important = true)
        getAdapter(mediation)?.preloadNativeAd(context, adConfig)
    }

    fun preloadRewardedAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ) {
        IaaLogger.log(R.string.preload_rewarded_ad, adConfig, important = true)
        getAdapter(mediation)?.preloadRewardedAd(context, adConfig)
    }
    /* ========================================================================================= */

    /*
    =================================================================================================
    === 获取广告视图 ===
    */
    suspend fun getInterstitialAd(
        context: Context,
        config: IaaAdConfig,
        adMediation: IaaAdMediation = currentMediation,
    ): InterstitialAd2? {
        // The suspending fetches return whatever the provider yields, and null if there is no
        // provider.
        IaaLogger.log(R.string.get_interstitial_ad, config, important = true)
        return getAdapter(adMediation)?.getInterstitialAd(context, config)
    }

    suspend fun getBannerAd(
        context: Context,
        config: IaaAdConfig,
        adMediation: IaaAdMediation = currentMediation,
    ): BannerAdBase? {
        IaaLogger.log(R.string.get_banner_ad, config, important = true)
        return getAdapter(adMediation)?.getBannerAd(context, config)
    }

    suspend fun getAppOpenAd(
        context: Context,
        config: IaaAdConfig,
        adMediation: IaaAdMediation = currentMediation,
    ): AdBase? {
        IaaLogger.log(R.string.get_app_open_ad, config, important = true)
        return getAdapter(adMediation)?.getAppOpenAd(context, config)
    }

    suspend fun getNativeAd(
        context: Context,
        config: IaaNativeAdConfig,
        container: ViewGroup? = null,
        suffix: String = "",
        adMediation: IaaAdMediation = currentMediation,
    ): NativeAdView2? {
        IaaLogger.log(R.string.get_native_ad, config, important = true)
        // container and suffix are passed to the provider unchanged.
        return getAdapter(adMediation)
            ?.getNativeAd(context, config, container, suffix)
    }

    fun getReadyInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ): InterstitialAd2? {
        IaaLogger.log(R.string.get_ready_interstitial_ad, adConfig, important = true)
        // These getReady methods are non-suspending counterparts of the fetches above and have the
        // same null handling.
        return getAdapter(mediation)?.getReadyInterstitialAd(context, adConfig)
    }

    fun getReadyRewardedAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ): IaaRewardedAd? {
        IaaLogger.log(R.string.get_ready_rewarded_ad, adConfig, important = true)
        return getAdapter(mediation)?.getReadyRewardedAd(context, adConfig)
    }

    fun getReadyAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig,
        mediation: IaaAdMediation = currentMediation,
    ): AdBase? {
        IaaLogger.log(R.string.get_ready_app_open_ad, adConfig, important = true)
        return getAdapter(mediation)?.getReadyAppOpenAd(context, adConfig)
    }
    /* =================================================================================== */

    /*
    * Adapter Manager
    * */
    private fun getAdapter(adMediation: IaaAdMediation): AdProvider? {
        // The IaaAdMediation enum is the key, so each mediation shares one cached provider
        // instance across all callers.
        return adapterCache.getOrPut(adMediation) {
            // 默认的 AdProvider
            if (currentMediation == IaaAdMediation.IDLE) {
                // Only runs when the provider is created, so the first mediation ever looked up
                // becomes the default if none was set.
                currentMediation = adMediation
            }
            createAdapter(adMediation)
        }
    }

    /**
     * Loads the adapter class for the mediation by name and calls its no-argument constructor.
     * This avoids a compile-time dependency on each mediation module.
     */
    private fun createAdapter(adMediation: IaaAdMediation): AdProvider? {
        return try {
            val adapterPackageName = when (adMediation) {
                IaaAdMediation.MAX -> {
                    "com.solralin.ad.max.adapter.IaaMaxAdAdapter"
                }

                IaaAdMediation.TOPON -> {
                    "com.solralin.ad.topon.adapter.IaaToponAdAdapter"
                }

                IaaAdMediation.ADMOB -> {
                    "com.solralin.ad.admob.adapter.IaaAdmobAdAdapter"
                }

                else -> {
                    ""
                }
            }
            // The cast expects the loaded class to implement AdProvider. A class that is missing
            // or of the wrong type ends up in the catch below.
            Class.forName(adapterPackageName).getDeclaredConstructor().newInstance() as AdProvider
        } catch (e: Exception) {
            // The failure is printed, sent to the listener's onSdkError and passed to
            // INIT_ERROR.checkThrowException. If that call returns, null is returned and cached as
            // a missing provider.
            e.printStackTrace()
            RemoteConfigHolder.getAdEventListener()?.onSdkError(e.message.toString())
            IaaExceptionType.INIT_ERROR.checkThrowException(e.message ?: "")
            null
        }
    }

    /**
     * The default switch always reports true.
     */
    val defaultGlobalAdSwitch: () -> Boolean = ::alwaysTrue

    private fun alwaysTrue(): Boolean = true
}
