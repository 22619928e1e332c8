/*
 * Serves AdMob ads of several formats from a per-ad-unit cache of loaded ads, keeping that cache
 * filled by preloading. Every public get, getReady and preload method passes its ad class and a
 * factory lambda to a generic core: getReadyAd takes only ready cached ads, while getAd falls back
 * to getAdRequestInternal. getAdRequestInternal loads one ad per unit and lets checkAdResume
 * choose the winner by priority position, sending leftover ads back to the cache. After an ad
 * shows, fails to show, or no ad is found, the show listener starts scene-key and auto preloads
 * and reports leaving the scene. All cache reads and writes share adCacheLock, and initializeSdk
 * also starts a loop that removes expired ads every 15 minutes.
 */
package com.solralin.ad.admob.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.ads.model.IaaAd
import app.ads.model.IaaRewardedInterstitialAd
import com.solralin.ad.admob.ad.IaaAdmobAppOpenAd
import com.solralin.ad.admob.ad.IaaAdmobBannerAd
import com.solralin.ad.admob.ad.IaaAdmobInterstitialAd
import com.solralin.ad.admob.ad.IaaAdmobNativeAd
import com.solralin.ad.admob.ad.IaaAdmobRewardedAd
import com.solralin.ad.admob.ad.IaaAdmobRewardedInterstitialAd
import com.solralin.ad.admob.manager.AdRetryManager
import com.solralin.ad.admob.manager.NativeAdRefreshManager
import com.solralin.ad.core.R.string
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaAdmobCacheConfig
import com.solralin.ad.core.config.IaaAdmobPreloadConfig
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.ad.core.enum_.IaaAdState
import com.solralin.base.entity.IaaAdError
import com.solralin.base.enum_.IaaAdLoadType
import com.solralin.base.enum_.IaaAdType
import com.solralin.base.enum_.IaaExceptionType
import listener.AdListener2
import app.log.IaaLogger as AdLogger
import iaa.ad.manager.AdManager
import com.solralin.ad.core.view.createNativeAdPlaceholderView
import app.ads.api.AdProvider
import storage.SpUtil
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class IaaAdmobAdAdapter : AdProvider {

    /**
     * Holds loaded or loading ads by ad unit id, with all ads in one set expected to share a class
     * (getAdCaches enforces this). Sets are created by mutableSetOf, so they keep insertion order,
     * and "first" means the oldest entry. Reads and writes go through adCacheLock.
     */
    private val adCacheMap = mutableMapOf<String, MutableSet<IaaAd>>()
    /**
     * Must be reentrant because locked code calls back into locked helpers on the same thread. For
     * example, getReadyAdFromCache locks and then calls getAdCaches, which locks again, and the
     * expiry sweep holds the lock while preloadAd calls addAdToCache.
     */
    private val adCacheLock = ReentrantLock()
    /**
     * Holds the job of the latest getAdRequestInternal call for each request id, so a new request
     * with the same id cancels the previous one. This map is not guarded by adCacheLock.
     */
    private val adRequestsInProgress = mutableMapOf<String, AtomicReference<Job?>>()

    /**
     * The compareAndSet makes this run at most once per request and also marks the request as
     * decided, so later checkAdResume calls return at once. Every ad not in FAILURE state is kept
     * in the cache for later use.
     */
    private fun <T : IaaAd> cancelAdJob(
        adLoadedList: List<T>,
        adClazz: Class<T>,
        isProcessed: AtomicBoolean
    ) {
        if (isProcessed.compareAndSet(false, true)) {
            AdLogger.log(string.cancel_request_ad_job_and_add_ad_to_cache, arrayOf(), true)
            adLoadedList.forEach {
                if (it.getAdState() != IaaAdState.FAILURE) {
                    addAdToCache(adClazz, it)
                }
            }
        }
    }

    /**
     * Looks up the scene keys stored for this page tag in the preload config and preloads each ad
     * they name.
     */
    fun checkPreloadAdOnPageStart(context: Context, tag: String) {
        val preloadSceneKeys = getAdmobPreloadConfig().getPreloadSceneKeys(tag)
        AdLogger.log(string.check_preload_ad_on_page_start, arrayOf(tag, preloadSceneKeys), true)
        preloadAdBySceneKeys(context, preloadSceneKeys, IaaAdLoadType.PRELOAD_ON_PAGE_START)
    }

    /**
     * Starts an endless loop on the main dispatcher in a new scope, and the launched Job is not
     * kept. Each pass waits first, so the first sweep runs 15 minutes after the call, not straight
     * away.
     */
    private fun checkExpiredAd(context: Context) {
        CoroutineScope(Dispatchers.Main).launch {
            while (true) {
                // 每 15 分钟检查一次过期广告
                delay(900_000L)
                // The config is read again on every pass, so a changed stored config applies from
                // the next sweep.
                val adCacheConfig = getAdmobCacheConfig()
                AdLogger.log(string.check_expired_ad, arrayOf(), true)
                adCacheLock.withLock {
                    adCacheMap.forEach { (adUnitId, caches) ->
                        if (caches.isNotEmpty()) {
                            // The foreground check reads the process lifecycle, where STARTED or
                            // RESUMED counts as foreground.
                            val isInForeground = ProcessLifecycleOwner.get().lifecycle.currentState
                                .isAtLeast(Lifecycle.State.STARTED)
                            // The preload type comes from the first cached ad, on the basis that a
                            // unit's set holds a single class.
                            val adType = caches.first().type
                            val expiredAds = caches.filter { adCacheConfig.isAdExpired(adUnitId, it.loadEndTime) }
                            // The count passed is the number of ads left after expiry, computed
                            // before removal. For example, with 3 cached and 2 expired, the check
                            // receives 1.
                            val isAutoPreloadAd = adCacheConfig.isAutoPreloadAd(adUnitId, caches.size - expiredAds.size)
                            AdLogger.log(string.all_ad_count, arrayOf("${caches.size} | $adUnitId"))
                            AdLogger.log(string.expired_ad_count, arrayOf("${expiredAds.size} | $adUnitId"))
                            caches.removeAll(expiredAds)
                            if (isInForeground && isAutoPreloadAd) {
                                // This preload runs while the lock is held, which only works
                                // because the lock is reentrant. The unit's key is already in
                                // adCacheMap, so the getOrPut inside preloadAd adds no entry
                                // during the iteration.
                                preloadAdByType(
                                    context,
                                    adType,
                                    IaaDefaultAdConfig(
                                        adUnitIds = listOf(adUnitId),
                                        location = "check_expired_ad"
                                    ),
                                    IaaAdLoadType.PRELOAD_AFTER_EXPIRED
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * getAdCaches takes and releases the lock, then the add takes it again. Adding an ad that the
     * set already holds changes nothing.
     */
    private fun <T : IaaAd> addAdToCache(adClazz: Class<T>, ad: T) {
        val adCaches = getAdCaches(ad.adUnitId, adClazz)
        adCacheLock.withLock { adCaches.add(ad) }
    }

    internal fun <T : IaaAd> removeAdFromCache(adClazz: Class<T>, ad: T) {
        val adCaches = getAdCaches(ad.adUnitId, adClazz)
        adCacheLock.withLock { adCaches.remove(ad) }
    }

    /**
     * 缓存中的广告类型与请求的类型不一致时返回一个新的空集合
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : IaaAd> getAdCaches(adUnitId: String, adClazz: Class<T>): MutableSet<T> {
        // getOrPut means that even a plain read inserts an empty set for an unseen unit. Every
        // element is checked against adClazz before the unchecked cast, so a typed caller only
        // ever gets a set of its own class or a detached set.
        return adCacheLock.withLock {
            adCacheMap.getOrPut(adUnitId) { mutableSetOf() }.apply {
                forEach {
                    if (!adClazz.isInstance(it)) {
                        IaaExceptionType.AD_TYPE_ERROR.checkThrowException(
                            "adUnitId: $adUnitId configured ad type does not match the requested ad type, please check."
                        )
                        // This non-local return leaves both the forEach and withLock. Anything
                        // added to the returned set is not stored in adCacheMap, and reads from it
                        // see nothing.
                        return mutableSetOf()
                    }
                }
            } as MutableSet<T>
        }
    }

    /**
     * Takes the oldest ready ad and removes it from the set. Ads that are not ready stay, and the
     * result is null when none is ready.
     */
    private fun <T : IaaAd> MutableSet<T>.getReadyAdFromCache(): T? =
        firstOrNull { it.isReady }?.apply { remove(this) }

    /**
     * Prefers a ready ad but otherwise takes the oldest ad in any state, which may still be
     * loading or may have failed. The chosen ad is always removed, and an empty set gives null.
     */
    private fun <T : IaaAd> MutableSet<T>.getAdFromCache(): T? {
        val readyAd = firstOrNull { it.isReady }
        return (readyAd ?: firstOrNull())?.apply { remove(this) }
    }

    private fun <T : IaaAd> getReadyAdFromCache(adUnitId: String, adClazz: Class<T>): T? {
        // The lookup and removal happen under one hold of the lock, so two callers cannot take the
        // same ad.
        return adCacheLock.withLock { getAdCaches(adUnitId, adClazz).getReadyAdFromCache() }
    }

    internal fun <T : IaaAd> getAdFromCache(adUnitId: String, adClazz: Class<T>): T? {
        return adCacheLock.withLock { getAdCaches(adUnitId, adClazz).getAdFromCache() }
    }

    private fun isAdReady(adUnitId: String): Boolean {
        // Reads adCacheMap directly instead of calling getAdCaches, so it neither creates entries
        // nor checks the ad class.
        return adCacheLock.withLock { adCacheMap[adUnitId]?.any { it.isReady } == true }
    }

    override fun isAdReady(adConfig: IaaAdConfig): Boolean {
        // True as soon as any unit in allAdUnitIds has a ready ad.
        return adConfig.allAdUnitIds.any { isAdReady(it) }
    }

    internal fun getAdmobCacheConfig(): IaaAdmobCacheConfig {
        // Falls back to a default config both when SpUtil has no instance and when nothing is
        // stored under that key.
        return SpUtil.getInstance()
            ?.getConfig("__cache_admob_config", IaaAdmobCacheConfig::class.java, IaaAdmobCacheConfig())
            ?: IaaAdmobCacheConfig()
    }

    private fun getAdmobPreloadConfig(): IaaAdmobPreloadConfig {
        return SpUtil.getInstance()
            ?.getConfig("__preload_admob_config", IaaAdmobPreloadConfig::class.java, IaaAdmobPreloadConfig())
            ?: IaaAdmobPreloadConfig()
    }

    /**
     * Returns true when ads may be shown. A stored switch wins when one exists, and a closed
     * switch gives false. Otherwise the default from AdManager decides.
     */
    private fun getGlobalAdSwitch(): Boolean {
        val config = SpUtil.getInstance()
        if (config != null && config.hasGlobalAdSwitch()) {
            return SpUtil.getInstance()?.isGlobalAdClosed() != true
        }
        return AdManager.defaultGlobalAdSwitch.invoke()
    }

    fun getNativeAdPlaceholderView(context: Context, adConfig: IaaNativeAdConfig): View {
        return createNativeAdPlaceholderView(adConfig, context)
    }

    private fun <T : IaaAd, C : IaaAdConfig> preloadAd(
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        preloadAdType: IaaAdLoadType = IaaAdLoadType.PRELOAD,
        generateAd: (String) -> T
    ) {
        // Nothing is loaded when ads are globally off or this config is hidden.
        if (getGlobalAdSwitch().not() || !adConfig.show) return
        // Iterates adUnitIds rather than allAdUnitIds, and each unit is gated by the cache config
        // given its current cached count.
        adConfig.adUnitIds.forEach { adUnitId ->
            if (canPreloadAd(adClazz, adUnitId)) {
                val ad = generateAd(adUnitId).apply {
                    updateLoadType(preloadAdType) // 设置加载广告类型
                    applyConfig(adConfig, false) // 设置广告配置信息
                    applyCacheConfig(getAdmobCacheConfig()) // 设置广告缓存配置信息
                    load(context, adConfig) // 开始加载广告
                    // The ad is cached while still loading, so getAdFromCache in a request can
                    // pick it up before it finishes.
                    addAdToCache(adClazz, this) // 添加广告到缓存中
                }
                ad.addLoadListener(object : AdListener2() {
                    override fun onAdLoaded() {
                        // On success this preloads again over all of the config's adUnitIds as
                        // PRELOAD_TO_FILL_MAX. The recursion goes on for as long as
                        // isContinuePreloadAd and canPreloadAd allow at the new cached counts.
                        if (isContinuePreloadAd(adClazz, adUnitId)) { // 是否继续加载广告
                            preloadAd(
                                context, adConfig, adClazz, IaaAdLoadType.PRELOAD_TO_FILL_MAX, generateAd
                            )
                        }
                        ad.removeLoadListener(this) // 释放监听
                    }

                    override fun onAdFailedToLoad() {
                        // The retry is delegated to AdRetryManager with this unit's cache item and
                        // delayRetryLoadAd as the load step.
                        AdRetryManager.scheduleRetry(
                            context,
                            adUnitId,
                            adConfig,
                            adClazz,
                            generateAd,
                            getAdmobCacheConfig().getItem(adUnitId),
                            this@IaaAdmobAdAdapter::delayRetryLoadAd
                        )
                        // The failed ad leaves the cache so that it is not served or counted
                        // toward the unit's limits.
                        removeAdFromCache(adClazz, ad) // 移除广告信息
                        ad.removeLoadListener(this) // 释放监听
                    }
                })
            }
        }
    }

    /**
     * This and the two helpers below pass the unit's current cached count to the cache config.
     * Because they go through getAdCaches, they create an empty entry for an unseen unit.
     */
    private fun <T : IaaAd> canPreloadAd(
        adClazz: Class<T>,
        adUnitId: String,
    ): Boolean = getAdmobCacheConfig().canPreloadAd(adUnitId, getAdCaches(adUnitId, adClazz).size)

    private fun <T : IaaAd> isAutoPreloadAd(
        adClazz: Class<T>,
        adUnitId: String,
    ): Boolean = getAdmobCacheConfig().isAutoPreloadAd(adUnitId, getAdCaches(adUnitId, adClazz).size)

    private fun <T : IaaAd> isContinuePreloadAd(
        adClazz: Class<T>,
        adUnitId: String,
    ): Boolean = getAdmobCacheConfig().isContinuePreloadAd(adUnitId, getAdCaches(adUnitId, adClazz).size)

    private fun preloadAdByType(
        context: Context,
        adType: IaaAdType,
        adConfig: IaaAdConfig,
        preloadAdType: IaaAdLoadType
    ) {
        // Types not listed fall to the else branch and preload nothing.
        when (adType) {
            IaaAdType.BANNER -> preloadBannerAd(context, adConfig, preloadAdType)
            IaaAdType.NATIVE -> preloadNativeAd(context, adConfig, preloadAdType)
            IaaAdType.INTERSTITIAL -> preloadInterstitialAd(context, adConfig, preloadAdType)
            IaaAdType.REWARDED -> preloadRewardedAd(context, adConfig, preloadAdType)
            IaaAdType.REWARDED_INTERSTITIAL -> preloadRewardedInterstitialAd(
                context,
                adConfig,
                preloadAdType
            )

            IaaAdType.APP_OPEN -> preloadAppOpenAd(context, adConfig, preloadAdType)
            else -> {}
        }
    }

    private fun <T : IaaAd, C : IaaAdConfig> getReadyAd(
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        isJustPeek: Boolean = false,
        generateAd: (String) -> T
    ): T? {
        // Returns null when ads are off. A hidden config still triggers the post-show scene-key
        // preloads before returning null.
        if (getGlobalAdSwitch().not()) return null
        if (adConfig.show.not()) {
            preloadAdBySceneKeys(context, adConfig.preloadAfterShowSceneKeys, IaaAdLoadType.PRELOAD_AFTER_AD_SHOW)
            return null
        }
        if (adConfig.allAdUnitIds.isEmpty()) return null
        var ad: T? = null
        for ((adUnitIdIndex, adUnitId) in adConfig.allAdUnitIds.withIndex()) {
            // This is the offset of the unit from the end of the highest-priority list. For
            // example, with 2 highest ids, index 0 gives -2 and index 3 gives 1.
            val highestIndex = adUnitIdIndex - adConfig.highestAdUnitIds.size
            // A ready ad is removed from the cache here even when isJustPeek is true. A peeking
            // caller that does not use the ad has to add it back, as getAd does on cancellation.
            val readyAd = getReadyAdFromCache(adUnitId, adClazz) ?: continue
            if (adConfig.isIgnoreInterval(highestIndex, adUnitId)) {
                readyAd.ignoreShowInterval()
            }
            readyAd.applyConfig(adConfig, true)
            ad = readyAd
            break
        }
        // When isJustPeek is false, the result goes through processReadyAd even when null, so
        // entering the scene is reported and post-show preloads run in that case too.
        return if (isJustPeek) ad
        else processReadyAd(context, adConfig, ad, adClazz, generateAd)
    }

    private suspend fun <T : IaaAd, C : IaaAdConfig> getAd(
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        delayShowTime: Long = 0L,
        suffix: String = "",
        isAutoReload: Boolean = false,
        generateAd: (String) -> T
    ): T? {
        // processReadyAd returns the ad it was given, so the network request on the elvis side
        // runs only when no ready ad was found in the cache.
        return if (!getGlobalAdSwitch()) {
            null
        } else if (!adConfig.show) {
            preloadAdBySceneKeys(context, adConfig.preloadAfterShowSceneKeys, IaaAdLoadType.PRELOAD_AFTER_AD_SHOW)
            null
        } else {
            val readyAd = getReadyAd(context, adConfig, adClazz, true, generateAd)
            readyAd?.run {
                // The delay applies only to an ad already ready in the cache, not to one loaded by
                // a request. A caller cancelled during it puts the peeked ad back in the cache.
                try {
                    delay(delayShowTime)
                } catch (e: CancellationException) {
                    addAdToCache(adClazz, readyAd)
                    throw e
                }
                processReadyAd(context, adConfig, readyAd, adClazz, generateAd)
            } ?: getAdRequestInternal(context, adConfig, adClazz, suffix, isAutoReload, generateAd)
        }
    }

    private suspend fun <T : IaaAd, C : IaaAdConfig> getAdRequestInternal(
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        suffix: String = "",
        isAutoReload: Boolean = false,
        generateAd: (String) -> T
    ): T? {
        // This emptiness check uses adUnitIds, while the loading below iterates allAdUnitIds.
        if (adConfig.adUnitIds.isEmpty()) return null
        // The id combines the config's hashCode with the suffix. Two configs with equal hashCode
        // and the same suffix share an id, and the later request cancels the earlier one.
        val adRequestId = adConfig.hashCode().toString() + suffix
        // getOrPut, cancel and remove, then a later put, reuse one AtomicReference per id. The
        // earlier request's job is cancelled before the new job is stored in it.
        val adRequestJob = adRequestsInProgress.getOrPut(adRequestId) { AtomicReference(null) }
        val adReference = AtomicReference<T?>()
        val adLoadedList = mutableListOf<T>()
        val isProcessed = AtomicBoolean(false)
        val isCancelHandled = AtomicBoolean(false)
        // CoroutineContext.job throws when the context has no Job, so this must run inside a
        // coroutine with a job.
        val callerJob = coroutineContext.job

        // release jobs
        adRequestJob.get()?.cancel()
        adRequestsInProgress.remove(adRequestId)

        // create new job
        val newJob = CoroutineScope(Dispatchers.Main).launch {
            // isAutoReload is passed on as checkAdResume's isShimmerMode, which turns off all
            // waiting for higher-priority units.
            val resultAd = suspendCancellableCoroutine<T?> { continuation ->
                adConfig.allAdUnitIds.forEach { adUnitId ->
                    val ad = getAdFromCache(adUnitId, adClazz) ?: generateAd(adUnitId).apply {
                        applyConfig(adConfig, false)
                        load(context, adConfig)
                    }
                    // adLoadedList follows allAdUnitIds order, so an index in checkAdResume is the
                    // priority position of that unit.
                    adLoadedList.add(ad)
                    ad.addLoadListener(object : AdListener2() {
                        override fun onAdLoaded() {
                            checkAdResume(adConfig, adLoadedList, adClazz, isProcessed, isAutoReload, continuation)
                            ad.removeLoadListener(this)
                        }

                        override fun onAdFailedToLoad() {
                            checkAdResume(adConfig, adLoadedList, adClazz, isProcessed, isAutoReload, continuation)
                            ad.removeLoadListener(this)
                        }
                    })
                }
                // This final check runs after every ad and listener is in place, so ads that are
                // already settled, such as ready ads taken from the cache, are decided without
                // waiting for a callback.
                checkAdResume(adConfig, adLoadedList, adClazz, isProcessed, isAutoReload, continuation)
            }
            adReference.set(resultAd)
        }
        adRequestJob.set(newJob)
        adRequestsInProgress[adRequestId] = adRequestJob

        // listen caller job complete; a cancelled caller takes the request job with it
        callerJob.invokeOnCompletion {
            getAdOnJobCancelInternal(
                isCancelHandled, adLoadedList, adConfig, adClazz,
                isProcessed, context, adReference, generateAd, callerJob
            )
            newJob.cancel()
        }

        // listen request job complete
        newJob.invokeOnCompletion {
            getAdOnJobCancelInternal(
                isCancelHandled, adLoadedList, adConfig, adClazz,
                isProcessed, context, adReference, generateAd, newJob
            )
        }

        // join throws CancellationException if the caller is cancelled while waiting, and then the
        // caller's completion handler does the cleanup.
        newJob.join()
        return adReference.get()
    }

    private fun <T : IaaAd, C : IaaAdConfig> getAdOnJobCancelInternal(
        isCancelHandled: AtomicBoolean, adLoadedList: MutableList<T>, adConfig: C,
        adClazz: Class<T>, isProcessed: AtomicBoolean, context: Context, adReference: AtomicReference<T?>,
        generateAd: (String) -> T, job: Job
    ) {
        // Only the first call for a request does anything.
        if (isCancelHandled.compareAndSet(false, true)) {
            if (job.isCancelled) {
                // 任务被取消: 跳过最高优先级的广告, 其余未失败的广告加入缓存
                cancelAdJob(adLoadedList.drop(adConfig.highestAdUnitIds.size), adClazz, isProcessed)
            }
            // With isInit false, this attaches the show listener to the delivered ad. If that ad
            // is null, the leave-scene report and post-show preloads run immediately.
            if (adLoadedList.isNotEmpty()) {
                setAdShowListener(
                    adReference.get(), null, false, adLoadedList, context, adConfig, adClazz, generateAd
                )
            }
        }
    }

    private fun <T : IaaAd, C : IaaAdConfig> processReadyAd(
        context: Context,
        adConfig: C,
        currentAd: T?,
        adClazz: Class<T>,
        generateAd: (String) -> T
    ): T? {
        var isPreload = false
        val adLoadedList = mutableListOf<T>()
        // Builds one entry per unit in allAdUnitIds for the enter-scene report. Only the first
        // slot that matches the served ad's unit holds that ad.
        adConfig.allAdUnitIds.forEach { adUnitId ->
            val adOrNull = if (!isPreload && adUnitId == currentAd?.adUnitId) {
                isPreload = true
                currentAd
            } else {
                // Other units get new ad objects that are never loaded. They only record whether
                // the cache has a ready ad for that unit.
                generateAd(adUnitId).apply {
                    applyConfigState(adConfig, false, isAdReady(adUnitId))
                }
            }
            adOrNull?.let { adLoadedList.add(it) }
        }
        AdManager.reportEnterAdScene(adConfig, currentAd, adLoadedList)
        // isInit is true here, and the served ad is passed as both the current ad and the
        // show-result ad.
        setAdShowListener(currentAd, currentAd, true, adLoadedList, context, adConfig, adClazz, generateAd)
        return currentAd
    }

    private fun <T : IaaAd, C : IaaAdConfig> setAdShowListener(
        currentAd: T?,
        adShowResultAd: T?,
        isInit: Boolean,
        adLoadedList: List<T>,
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        generateAd: (String) -> T
    ) {
        // With no ad, the result handling runs at once. With an ad, it waits for a single show
        // outcome, and the listener removes itself after the first one.
        if (currentAd != null) {
            currentAd.addShowListener(
                object : AdListener2() {
                    override fun onAdFailedToShow(adError: IaaAdError) {
                        // The ad goes back to the cache when the error says it can be shown again.
                        if (adError.canShowAdAgain) addAdToCache(adClazz, currentAd) else removeAdFromCache(adClazz, currentAd)
                        setAdShowListenerHandleAdShowResultInternal(
                            context, adConfig, adClazz, generateAd, currentAd,
                            adShowResultAd, isInit, adLoadedList, adError
                        )
                        currentAd.removeShowListener(this)
                    }

                    override fun onAdShown() {
                        // A shown ad is used up, so it leaves the cache before the post-show
                        // preloads count the cached ads.
                        removeAdFromCache(adClazz, currentAd)
                        setAdShowListenerHandleAdShowResultInternal(
                            context, adConfig, adClazz, generateAd, currentAd,
                            adShowResultAd, isInit, adLoadedList, null
                        )
                        currentAd.removeShowListener(this)
                    }
                }
            )
        } else {
            setAdShowListenerHandleAdShowResultInternal(
                context, adConfig, adClazz, generateAd, currentAd,
                adShowResultAd, isInit, adLoadedList, null
            )
        }
    }

    private fun <T : IaaAd, C : IaaAdConfig> setAdShowListenerHandleAdShowResultInternal(
        context: Context,
        adConfig: C,
        adClazz: Class<T>,
        generateAd: (String) -> T,
        currentAd: T?,
        adShowResultAd: T?,
        isInit: Boolean,
        adLoadedList: List<T>,
        adError: IaaAdError?
    ) {
        // Post-show preloads run before the leave-scene report. A null ad gives an empty unit id
        // for the auto-preload check.
        checkPreloadAdAfterShow(
            context,
            currentAd?.adUnitId.orEmpty(),
            adConfig.location,
            adConfig.preloadAfterShowSceneKeys,
            adClazz,
            generateAd
        )
        AdManager.reportLeaveAdScene(adConfig, currentAd, adError, adShowResultAd, isInit, adLoadedList)
    }

    private fun <T : IaaAd> checkPreloadAdAfterShow(
        context: Context, adUnitId: String, location: String, sceneKeys: List<String>, adClazz: Class<T>, generateAd: (String) -> T
    ) {
        AdLogger.log(string.check_preload_ad_after_show, arrayOf(sceneKeys, adUnitId), true)
        preloadAdBySceneKeys(context, sceneKeys, IaaAdLoadType.PRELOAD_AFTER_AD_SHOW)
        // Preloads the shown unit again only when the cache config allows it at the unit's current
        // cached count. The reload uses a single-unit default config that keeps the original
        // location.
        val isAutoPreloadAd = isAutoPreloadAd(adClazz, adUnitId)
        if (isAutoPreloadAd) {
            val adConfig = IaaDefaultAdConfig(adUnitIds = listOf(adUnitId), location = location)
            AdLogger.log(string.auto_preload_ad_by_ad_unit_id, arrayOf(adUnitId), true)
            preloadAd(context, adConfig, adClazz, IaaAdLoadType.PRELOAD_AFTER_AD_SHOW, generateAd)
        }
    }

    private fun preloadAdBySceneKeys(
        context: Context,
        sceneKeys: List<String>,
        preloadAdType: IaaAdLoadType
    ) {
        sceneKeys.forEach { sceneKey ->

            // sceneKey is like: BANNER:<adUnitId>
            val sceneKeyInfo = sceneKey.split(":")
            // Keys with fewer than two parts are skipped, and parts after the second are ignored.
            // For example, "BANNER:x" gives type BANNER and unit "x".
            if (sceneKeyInfo.size < 2) return@forEach // 格式合规 校验

            val adUnitId = sceneKeyInfo[1]
            val adType = IaaAdType.safeValueOf(sceneKeyInfo[0])

            // A scene key for which getAdConfig returns null is skipped.
            getAdConfig(adUnitId, adType)?.let {
                AdLogger.log(
                    string.auto_preload_ad_by_ad_scene_keys,
                    arrayOf(sceneKey, it),
                    true
                )
                preloadAdByType(context, adType, it, preloadAdType)
            }
        }
    }

    internal fun <T : IaaAd> checkPreloadNativeAdAfterClick(
        context: Context,
        adConfig: IaaNativeAdConfig,
        adClazz: Class<T>,
        generateAd: (String) -> T
    ) {
        // Loads again only when ads are on, click refresh is enabled, and none of the config's
        // units has a ready ad.
        if (getGlobalAdSwitch() && adConfig.getSafeEnableClickRefresh() && isAdReady(adConfig).not()) {
            adConfig.refreshableAdUnitIds.forEach {
                // Each refreshable unit is loaded only if the cache config allows it, and the ad
                // is cached while it loads.
                if (canPreloadAd(adClazz, it)) {
                    val ad = generateAd(it).apply {
                        updateLoadType(IaaAdLoadType.PRELOAD_AFTER_AD_CLICK) // 设置加载广告类型
                        applyConfig(adConfig, false) // 设置广告配置信息
                        load(context, adConfig) // 开始加载广告
                        addAdToCache(adClazz, this) // 添加广告到缓存中
                    }
                    ad.addLoadListener(CacheRemovingAdListener(ad, this, adClazz))
                }
            }
        }
    }

    internal suspend fun <T : IaaAd, C : IaaAdConfig> delayRetryLoadAd(
        context: Context,
        adUnitId: String,
        adConfig: C,
        adClazz: Class<T>,
        generateAd: (String) -> T
    ): Boolean = suspendCancellableCoroutine { continuation ->
        val retryLoadAd = this.getAdmobCacheConfig().canDelayRetryLoadAd(adUnitId)
        // Resumes with false at once when ads are off, the config is hidden, or the cache config
        // forbids a retry for this unit. Otherwise the result depends on the listener that is
        // given the continuation.
        if (getGlobalAdSwitch() && adConfig.show && retryLoadAd) {
            val ad = generateAd(adUnitId).apply {
                updateLoadType(IaaAdLoadType.DELAY_RETRY_LOAD_AD) // 设置加载广告类型
                applyConfig(adConfig, false) // 设置广告配置信息
                load(context, adConfig) // 开始加载广告
                addAdToCache(adClazz, this) // 添加广告到缓存中
            }
            ad.addLoadListener(ResumingAdListener(continuation, ad, this, adClazz))
            // The retried ad is already in the cache, and cancelling the retry does not remove it.
            continuation.invokeOnCancellation(ResumeOnErrorHandler(continuation))
        } else {
            continuation.resume(false)
        }
    }

    /**
     * Decides the result of one getAdRequestInternal call. It may run many times (once per load
     * callback plus once after setup), but isProcessed lets only one run resume the continuation.
     * adLoadedList holds ads in getAllAdUnitIds order, so an index here is a priority position.
     */
    internal fun <T : IaaAd, C : IaaAdConfig> checkAdResume(
        adConfig: C,
        adLoadedList: List<T>,
        adClazz: Class<T>,
        isProcessed: AtomicBoolean,
        isShimmerMode: Boolean,
        continuation: CancellableContinuation<T?>,
        job: Job? = null,
    ) {
        // Once a request is decided, later callbacks for it do nothing.
        if (isProcessed.get()) return
        // A cancelled waiter gets no ad. Its loaded ads are cached instead, and the optional job
        // is cancelled.
        if (continuation.isCancelled) {
            cancelAdJob(adLoadedList, adClazz, isProcessed)
            job?.cancel()
            continuation.resume(null)
            return
        }
        // isFailed stays true only while every ad scanned so far is in FAILURE. isSuccess becomes
        // true at the first SUCCESS before the loop breaks.
        var isFailed = true
        var isSuccess = false
        for ((index, ad) in adLoadedList.withIndex()) {
            val isWait = adConfig.isWait(index)
            val hasAfterAd = adConfig.hasWaitAdsAfter(index)
            val isWaitHighestPriority = adConfig.waitHighPriorityAd
            when (ad.getAdState()) {
                IaaAdState.SUCCESS -> {
                    isFailed = false
                    isSuccess = true
                }
                IaaAdState.FAILURE -> Unit
                else -> isFailed = false
            }
            when {
                // 需要等待的高优先级广告仍在加载中
                isShimmerMode.not() && isWait && isWaitHighestPriority && ad.getAdState() == IaaAdState.LOADING -> return
                // For a wait unit without strict high-priority waiting, a success anywhere earlier
                // ends the scan. It keeps waiting only if this unit is still loading and no later
                // unit is one to wait for.
                isShimmerMode.not() && isWait && isWaitHighestPriority.not() -> {
                    when {
                        // 已有广告加载成功, 结束遍历
                        isSuccess -> break
                        // 后续没有需要等待的广告且当前广告仍在加载中
                        hasAfterAd.not() && ad.getAdState() == IaaAdState.LOADING -> return
                        else -> {}
                    }
                }
                // Example with strict waiting: if A is a wait unit that is still loading and B has
                // succeeded, the function returns and waits. Once A fails, the scan reaches B and
                // breaks, and B is delivered.
                isSuccess -> break
                else -> {}
            }
        }
        // It keeps waiting while nothing has succeeded yet but something is still pending. An
        // empty list or an all-failed list goes on and resumes with null.
        if (isSuccess.not() && isFailed.not()) return
        // Every other ad that did not fail goes into the cache. Only the first ready ad reaches
        // the continuation, and it stays out of the cache.
        adLoadedList.forEach {
            if (it.getAdState() != IaaAdState.FAILURE) {
                // The first ready ad in priority order wins. The check uses isReady rather than
                // SUCCESS state.
                if (it.isReady && isProcessed.compareAndSet(false, true)) {
                    job?.cancel()
                    continuation.resume(it)
                } else addAdToCache(adClazz, it)
            }
        }
        // No ad was ready, so the request ends with null unless it was already decided.
        if (isProcessed.compareAndSet(false, true)) {
            job?.cancel()
            continuation.resume(null)
        }
    }

    /**
     * Each typed getter only supplies the ad class and a factory for getAd. The banner factory
     * also passes the config's extras.
     */
    override suspend fun getAppOpenAd(context: Context, adConfig: IaaAdConfig): IaaAdmobAppOpenAd? {
        return getAd(context, adConfig, IaaAdmobAppOpenAd::class.java) { adUnitId ->
            IaaAdmobAppOpenAd(adUnitId)
        }
    }

    override suspend fun getBannerAd(context: Context, adConfig: IaaAdConfig): IaaAdmobBannerAd? {
        return getAd(context, adConfig, IaaAdmobBannerAd::class.java) { adUnitId ->
            IaaAdmobBannerAd(adUnitId, adConfig.extras)
        }
    }

    suspend fun getRewardedAd(context: Context, adConfig: IaaAdConfig): IaaAdmobRewardedAd? {
        return getAd(context, adConfig, IaaAdmobRewardedAd::class.java) { adUnitId ->
            IaaAdmobRewardedAd(adUnitId)
        }
    }

    suspend fun getRewardedInterstitialAd(context: Context, adConfig: IaaAdConfig): IaaAdmobRewardedInterstitialAd? {
        return getAd(context, adConfig, IaaAdmobRewardedInterstitialAd::class.java) { adUnitId ->
            IaaAdmobRewardedInterstitialAd(adUnitId)
        }
    }

    override suspend fun getInterstitialAd(context: Context, adConfig: IaaAdConfig): IaaAdmobInterstitialAd? {
        return getAd(context, adConfig, IaaAdmobInterstitialAd::class.java) { adUnitId ->
            IaaAdmobInterstitialAd(adUnitId)
        }
    }

    internal fun getNativeAdScheduleRefreshInternal(
        context: Context,
        adConfig: IaaNativeAdConfig,
        adLayout: ViewGroup?,
        suffix: String,
        customAdapter: IaaAdmobAdAdapter,
        currentAd: AtomicReference<IaaAdmobNativeAd?>
    ) {
        // The refresh manager gets this adapter's getNativeAd to fetch new ads and a callback that
        // swaps in each refreshed ad.
        NativeAdRefreshManager.registerNativeAd(
            context, adConfig, adLayout, suffix,
            customAdapter::getNativeAd
        ) { onNativeAdRefresh(it, context, adConfig, adLayout, currentAd) }
    }

    private fun onNativeAdRefresh(
        resultAd: IaaAdmobNativeAd,
        context: Context,
        adConfig: IaaNativeAdConfig,
        adLayout: ViewGroup?,
        currentAd: AtomicReference<IaaAdmobNativeAd?>
    ) {
        // The old ad is destroyed before the new one is bound to the layout. The reference is
        // updated only after binding.
        currentAd.get()?.destroy() // 释放当前广告
        resultAd.bindAdView(context, adConfig, adLayout)
        currentAd.set(resultAd)
    }

    override suspend fun getNativeAd(
        context: Context,
        adConfig: IaaNativeAdConfig,
        adLayout: ViewGroup?,
        suffix: String,
        isScheduleRefresh: Boolean
    ): IaaAdmobNativeAd? {

        // Scheduled refresh calls with invalid refresh indexes get no ad and do not register a new
        // refresh.
        if (isScheduleRefresh && !adConfig.isValidRefreshIndexes()) return null

        // The shimmer placeholder is shown only on the first call, not on scheduled refreshes, and
        // only when a layout is given.
        if (adConfig.getSafeShimmerShow() && isScheduleRefresh.not() && adLayout != null) {
            adLayout.removeAllViews()
            val placeholderView = getNativeAdPlaceholderView(context, adConfig)
            adLayout.addView(placeholderView)
        }

        val currentAd = AtomicReference<IaaAdmobNativeAd?>(null)

        val delayShowTime = getNativeAdShowDelay()
        // A scheduled refresh also turns off priority waiting in checkAdResume through
        // isAutoReload. The show delay applies only to an ad that is already cached.
        val targetAd = getAd(
            context, adConfig, IaaAdmobNativeAd::class.java, delayShowTime, suffix, isScheduleRefresh
        ) { adUnitId -> IaaAdmobNativeAd(adUnitId) }
        currentAd.set(targetAd)

        // Schedule ad refresh
        if (currentAd.get() == null) {
            // When no ad is found, a scheduled refresh is registered. The placeholder is then
            // cleared unless the config keeps it, but never during a refresh call.
            getNativeAdScheduleRefreshInternal(
                context, adConfig, adLayout, suffix, this, currentAd
            )
            // Clear placeholder view
            if (!adConfig.getSafeShimmerKeep() && !isScheduleRefresh && adLayout != null) {
                adLayout.removeAllViews()
            }
        }

        // Return ad with refresh callback
        return currentAd.get()?.apply {
            // A found ad gets NativeAdRefreshCallback with the same currentAd reference that
            // onNativeAdRefresh updates.
            addShowListener(NativeAdRefreshCallback(context, adConfig, adLayout, suffix, this@IaaAdmobAdAdapter, currentAd))
        }
    }

    /**
     * Each preload wrapper passes the ad class and a factory to preloadAd with the caller's load
     * type.
     */
    override fun preloadInterstitialAd(context: Context, adConfig: IaaAdConfig, adLoadType: IaaAdLoadType) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobInterstitialAd::class.java,
            adLoadType
        ) { IaaAdmobInterstitialAd(it) }
    }

    override fun preloadNativeAd(context: Context, adConfig: IaaAdConfig, adLoadType: IaaAdLoadType) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobNativeAd::class.java,
            adLoadType
        ) { IaaAdmobNativeAd(it) }
    }

    override fun preloadRewardedAd(context: Context, adConfig: IaaAdConfig, adLoadType: IaaAdLoadType) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobRewardedAd::class.java,
            adLoadType
        ) { IaaAdmobRewardedAd(it) }
    }

    override fun preloadAppOpenAd(
        context: Context,
        adConfig: IaaAdConfig,
        adLoadType: IaaAdLoadType,
    ) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobAppOpenAd::class.java,
            adLoadType
        ) { IaaAdmobAppOpenAd(it) }
    }

    fun preloadBannerAd(
        context: Context,
        adConfig: IaaAdConfig,
        adLoadType: IaaAdLoadType,
    ) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobBannerAd::class.java,
            adLoadType
        ) { IaaAdmobBannerAd(it, adConfig.extras) }
    }

    fun preloadRewardedInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig,
        adLoadType: IaaAdLoadType,
    ) {
        preloadAd(
            context,
            adConfig,
            IaaAdmobRewardedInterstitialAd::class.java,
            adLoadType
        ) { IaaAdmobRewardedInterstitialAd(it) }
    }

    override fun initializeSdk(
        context: Context,
        appId: String,
        key: String,
        isDebug: Boolean
    ) {
        // SDK setup is launched on the default dispatcher and not awaited, so the expiry loop
        // below starts without waiting for it.
        CoroutineScope(Dispatchers.Default).launch {
            initializeSdk(isDebug, context)
        }
        checkExpiredAd(context)
    }

    /**
     * The getReady methods do not suspend and return only an ad that is already ready in the
     * cache, taking it out of the cache. When none is ready, they still report entering the scene
     * with no ad.
     */
    override fun getReadyAppOpenAd(context: Context, adConfig: IaaAdConfig): IaaAdmobAppOpenAd? {
        return getReadyAd(context, adConfig, IaaAdmobAppOpenAd::class.java) { IaaAdmobAppOpenAd(it) }
    }

    fun getReadyRewardedInterstitialAd(
        context: Context,
        adConfig: IaaAdConfig
    ): IaaRewardedInterstitialAd? {
        return getReadyAd(context, adConfig, IaaAdmobRewardedInterstitialAd::class.java) {
            IaaAdmobRewardedInterstitialAd(it)
        }
    }

    override fun getReadyInterstitialAd(context: Context, adConfig: IaaAdConfig): IaaAdmobInterstitialAd? {
        return getReadyAd(context, adConfig, IaaAdmobInterstitialAd::class.java) { IaaAdmobInterstitialAd(it) }
    }

    override fun getReadyRewardedAd(context: Context, adConfig: IaaAdConfig): IaaAdmobRewardedAd? {
        return getReadyAd(context, adConfig, IaaAdmobRewardedAd::class.java) { IaaAdmobRewardedAd(it) }
    }

}
