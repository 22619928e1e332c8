/*
 * Holds one ad's identity, state, revenue and scene properties, and turns what a format's SDK
 * reports into state changes, analytics events and listener calls. A subclass implements loadAd
 * and isReady; load sets LOADING, stamps the start time, tells analytics and calls loadAd, and the
 * format then calls one notify function or alias per SDK callback. Each notify first updates
 * state, then tells the AdEventListener registered in RemoteConfigHolder, if any, then calls every
 * listener. A failed load calls loadAd again with the kept context until the count from
 * applyCacheConfig is used up.
 */
package app.ads.model

import adbridge.RemoteConfigHolder
import android.content.Context
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaAdmobCacheConfig
import com.solralin.ad.core.enum_.IaaAdState
import com.solralin.base.entity.IaaAdError
import com.solralin.base.entity.IaaAdInfo
import com.solralin.base.enum_.IaaAdLevel
import com.solralin.base.enum_.IaaAdLoadType
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdPlatform
import com.solralin.base.enum_.IaaAdType
import listener.AdListener2
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The base of every ad format: one ad's identity, state and settings, its listeners, and the events
 * analytics hears through [RemoteConfigHolder]. A format loads and shows through its SDK and reports
 * what the SDK tells it with the notify functions (or their other names, at the end).
 */
abstract class IaaAd(final override val adUnitId: String) : IaaAdInfo {
    override var mediation = IaaAdMediation.IDLE
    override var type = IaaAdType.IDLE
    /**
     * Equals adUnitId until setBaseInfo replaces it.
     */
    final override var placementId = adUnitId
        private set
    final override var platform = IaaAdPlatform.IDLE
        private set

    /** One id per ad object, so the events of one ad can be joined. */
    override val seq: String = UUID.randomUUID().toString()
    final override var location = ""
        private set
    /**
     * Computed through IaaAdLevel.fromMap on every read, not stored.
     */
    override val level: IaaAdLevel get() = IaaAdLevel.fromMap(adUnitId)
    /**
     * Set only by notifyLoaded, as end minus start in milliseconds; stays 0 until a load succeeds.
     */
    final override var loadDuration = 0L
        private set
    /**
     * Stays 0.0, with empty currency and precision, until setPaidInfo runs.
     */
    final override var revenue = 0.0
        private set
    final override var currency = ""
        private set
    final override var precision = ""
        private set

    /** The scene and config this ad was requested in (tag, scene ids, readiness). */
    override val properties: MutableMap<String, Any?> = mutableMapOf()

    /** What the SDK's response tells of the ad's source. */
    override val conversionProperties: MutableMap<String, Any?> = mutableMapOf()

    /**
     * Goes INITIAL, then LOADING in load, then SUCCESS or FAILURE, then SHOWING on an impression,
     * and DESTROYED in destroy; a retry leaves it at LOADING.
     */
    var state = IaaAdState.INITIAL
        private set
    var loadType = IaaAdLoadType.IDLE
        private set
    var loadEndTime = 0L
        private set
    var credentials = ""
        private set
    /**
     * The last show error from notifyShowFailed; this class does not clear it.
     */
    var showError: IaaAdError? = null
    var isShowIntervalIgnored = false
        private set

    /**
     * Set by load and used by notifyLoaded to compute loadDuration.
     */
    private var loadStartTime = 0L
    /**
     * Kept only while a load is running, so a retry can call loadAd with it; notifyLoaded and the
     * final failure clear it.
     */
    private var loadContext: Context? = null
    /**
     * 0 until applyCacheConfig runs, so by default a failed load is not retried.
     */
    private var maxRetryCount = 0
    private var retryCount = 0
    /**
     * True only right after the first destroy call; see destroy.
     */
    private var destroyable = false
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners during a callback,
     * and addIfAbsent keeps each listener at most once.
     */
    private val listeners = CopyOnWriteArrayList<AdListener2>()
    private var adListener: AdListener2? = null

    abstract val isReady: Boolean

    protected abstract fun loadAd(context: Context)

    fun getAdState(): IaaAdState = state

    /** Why the ad is loaded (a preload, a retry, ...), reported with its events. */
    fun updateLoadType(loadType: IaaAdLoadType) {
        this.loadType = loadType
        // A later call overwrites the ad_load_type property.
        addProperties(mapOf("ad_load_type" to loadType.value))
    }

    /** [isMatchReady]: the ad was taken ready from the cache for this config's scene. */
    fun applyConfig(adConfig: IaaAdConfig, isMatchReady: Boolean) {
        location = adConfig.location
        addProperties(mapOf("tag" to adConfig.tag, "ad_match_ready" to isMatchReady))
    }

    /** As [applyConfig], and whether the cache holds a ready ad of this unit ([isCacheReady]). */
    fun applyConfigState(adConfig: IaaAdConfig, isMatchReady: Boolean, isCacheReady: Boolean) {
        applyConfig(adConfig, isMatchReady)
        addProperties(mapOf("ad_cache_ready" to isCacheReady))
    }

    /** A failed load is tried again at once, up to the unit's max retry count. */
    fun applyCacheConfig(cacheConfig: IaaAdmobCacheConfig) {
        // Example: a count of 2 lets one load call loadAd up to three times before failure is
        // reported.
        maxRetryCount = cacheConfig.getMaxRetryCount(adUnitId)
    }

    fun ignoreShowInterval() {
        isShowIntervalIgnored = true
    }

    /**
     * Keys already present are overwritten by the new values.
     */
    fun addProperties(properties: Map<String, Any?>) {
        this.properties.putAll(properties)
    }

    fun setAdInfo(adInfo: Map<String, Any>) {
        conversionProperties.putAll(adInfo)
    }

    fun setBaseInfo(placementId: String, credentials: String, platform: IaaAdPlatform) {
        this.placementId = placementId
        this.credentials = credentials
        this.platform = platform
    }

    fun setPaidInfo(value: Double, precision: String, currency: String) {
        revenue = value
        this.precision = precision
        this.currency = currency
    }

    fun load(context: Context, adConfig: IaaAdConfig) {
        state = IaaAdState.LOADING
        loadStartTime = System.currentTimeMillis()
        loadContext = context
        // Reset here so each load gets the full retry count.
        retryCount = 0
        // Sent once per load; retries do not send it again.
        eventListener()?.onAdLoadBegin(this)
        loadAd(context)
    }

    /** Releases the ad; [isDestroyable] tells the format to release its SDK ad (once). */
    open fun destroy() {
        // The first destroy sees a live state and sets this true; a second call sees DESTROYED and
        // sets it false, so the format releases its SDK ad once.
        destroyable = state != IaaAdState.DESTROYED
        state = IaaAdState.DESTROYED
        // After this no notify reaches any listener, including the app's.
        listeners.clear()
        adListener = null
    }

    fun isDestroyable(): Boolean = destroyable

    fun shouldDestroyAd(): Boolean = destroyable

    fun addListener(listener: AdListener2) {
        // Adding the same listener twice still calls it once per event.
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: AdListener2) {
        listeners.remove(listener)
    }

    fun addLoadListener(listener: AdListener2) = addListener(listener)

    fun removeLoadListener(listener: AdListener2) = removeListener(listener)

    fun addShowListener(listener: AdListener2) = addListener(listener)

    fun removeShowListener(listener: AdListener2) = removeListener(listener)

    /** The app's listener: it replaces the one set before; listeners added otherwise stay. */
    fun setAdListener(listener: AdListener2) {
        // Only the previous app listener is removed; listeners added through addListener stay.
        adListener?.let { removeListener(it) }
        adListener = listener
        addListener(listener)
    }

    protected fun forEachListener(action: (AdListener2) -> Unit) {
        listeners.forEach(action)
    }

    private fun eventListener() = RemoteConfigHolder.getAdEventListener()

    protected fun notifyLoaded() {
        state = IaaAdState.SUCCESS
        loadEndTime = System.currentTimeMillis()
        // Example: start 1000 and end 1800 give a loadDuration of 800.
        loadDuration = loadEndTime - loadStartTime
        // Cleared so a failure reported after success is not retried.
        loadContext = null
        eventListener()?.onAdLoaded(this)
        forEachListener { it.onAdLoaded() }
    }

    protected fun notifyLoadFailed(adError: IaaAdError) {
        val context = loadContext
        // Example with a max of 2: the first and second failures each call loadAd again and report
        // nothing; the third sets FAILURE and tells analytics and the listeners.
        if (context != null && retryCount < maxRetryCount) {
            retryCount++
            loadAd(context)
            return
        }
        // Reached without a context too, so a failure reported outside load is never retried.
        state = IaaAdState.FAILURE
        loadContext = null
        eventListener()?.onAdLoadFailed(this, adError)
        // Every listener gets all four forms of the failure, in this order.
        forEachListener {
            it.onAdFailedToLoad(adError)
            it.onAdFailedToLoad()
            it.onAdFailed(adError)
            it.onAdError()
        }
    }

    protected fun notifyImpression() {
        // An impression goes to the listeners only, not to analytics.
        state = IaaAdState.SHOWING
        forEachListener {
            it.onAdImpression()
            it.onAdShown()
        }
    }

    protected fun notifyShowFailed(adError: IaaAdError) {
        // The state is not changed, so an ad that failed to show stays SUCCESS.
        showError = adError
        eventListener()?.onAdShowFailed(this, adError)
        forEachListener {
            it.onAdFailedToShow(adError)
            it.onAdFailed(adError)
            it.onAdError()
        }
    }

    protected fun notifyClicked() {
        eventListener()?.onAdClickedTracked(this)
        forEachListener { it.onAdClicked() }
    }

    protected fun notifyClosed() {
        eventListener()?.onAdClosed(this)
        forEachListener {
            it.onAdDismissed()
            it.onAdClosed()
        }
    }

    protected fun notifyPaidEvent() {
        // Reaches analytics only; no listener is called.
        eventListener()?.onAdRevenue(this)
    }

    /** The reward is earned when the ad has run to its end. */
    protected fun notifyRewarded() {
        // Both events go to analytics only, rewarded first, then completed.
        eventListener()?.onAdRewarded(this)
        eventListener()?.onAdCompleted(this)
    }

    // The names the formats use for the same reports.
    protected fun onLoaded() = notifyLoaded()
    protected fun onAdLoaded() = notifyLoaded()
    protected fun onLoadFailed(adError: IaaAdError) = notifyLoadFailed(adError)
    protected fun handleAdFailedToLoad(adError: IaaAdError) = notifyLoadFailed(adError)
    protected fun onImpression() = notifyImpression()
    protected fun handleAdImpression() = notifyImpression()
    protected fun onShowFailed(adError: IaaAdError) = notifyShowFailed(adError)
    protected fun onClicked() = notifyClicked()
    protected fun handleAdClicked() = notifyClicked()
    protected fun notifyDismissed() = notifyClosed()
    protected fun onDismissed() = notifyClosed()
    protected fun handleAdClosed() = notifyClosed()
    protected fun notifyPaid() = notifyPaidEvent()
    protected fun onPaidEventDone() = notifyPaidEvent()
    protected fun onRewarded() = notifyRewarded()
}
