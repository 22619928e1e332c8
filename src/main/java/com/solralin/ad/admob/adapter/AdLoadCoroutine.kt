/*
 * Suspends an ad load until the adapter resumes it, then stores the resumed value in instantAd.
 * loadAds fills allAds with highest-price ads first, then cached or newly created normal ads, and
 * attaches a listener to each normal ad before starting its load. Every load outcome, the optional
 * timeout job and cancellation all go through checkAndResume and resumeWithAds into
 * adapter.checkAdResume. That call holds the continuation. The shared AtomicBoolean isGot and the
 * Ref isTimeout are handed to each of those calls, so every trigger works on the same state.
 */
package com.solralin.ad.admob.adapter

import ad.IaaAd
import listener.AdLifecycleListener
import android.content.Context
import com.solralin.ad.admob.manager.AdRetryManager
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.enum_.IaaAdState
import com.solralin.base.enum_.IaaAdLoadType
import iaa.ad.manager.AdManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no state of its own; all shared state lives in the refs, flags and list the caller passes
 * in.
 */
object AdLoadCoroutine {
        /**
         * instantAd and isTimeout are Ref wrappers so the caller can read the resumed value and
         * whether the timeout fired after this returns; allAds is mutated in place, so any entries
         * already in it are also passed to the adapter.
         */
        suspend fun loadAds(
            instantAd: Ref.ObjectRef<Any?>,
            config: IaaAdConfig,
            adFactory: (String) -> IaaAd,
            allAds: MutableList<IaaAd>,
            fromRefresh: Boolean,
            adapter: IaaAdmobAdAdapter,
            adClass: Class<*>,
            context: Context,
            readyAd: IaaAd,
            isTimeout: Ref.BooleanRef,
            isGot:AtomicBoolean
        ) {
            // Suspends until adapter.checkAdResume, reached from a load callback, the timeout or
            // cancellation, resumes continuation; the resumed value is written to
            // instantAd.element.
            instantAd.element = suspendCancellableCoroutine<Any?> { continuation ->
                // 设置超时等待，超时后按已加载的广告恢复协程
                val timeoutJob = if (config.waitTime > 0) {
                    // Runs in its own CoroutineScope rather than the caller's, so it is not
                    // cancelled with the caller; the cancellation handler below cancels it
                    // explicitly.
                    CoroutineScope(Dispatchers.IO).launch {
                        // delay takes milliseconds, so with a waitTime of 3000 the job fires about
                        // 3 s after the loads start, unless it is cancelled first.
                        delay(config.waitTime)
                        // Set before resuming, so both this call and any later load callback read
                        // isTimeout.element as true.
                        isTimeout.element = true
                        // Passes null for job because the running job is the timeout itself.
                        resumeWithAds(
                            allAds,
                            config,
                            adapter,
                            adClass,
                            isGot,
                            isTimeout.element,
                            continuation,
                            null
                        )
                    }
                } else {
                    // With a waitTime of zero or less there is no timeout, and the suspension ends
                    // only through load outcomes or cancellation.
                    null
                }
                // 准备高价位ID的广告
                for (highestAdUnitId in config.highestAdUnitIds) {
                    // Highest-price ads are always created fresh, never taken from the cache, and
                    // are prepared with fromCache false.
                    val highestAd = adFactory.invoke(highestAdUnitId)
                    highestAd.prepare(config, false)
                    // Added before any normal ad, so allAds keeps highest-price ads at the front.
                    allAds.add(highestAd)
                }
                // A refresh draws from refreshableAdUnitIds; any other load draws from adUnitIds.
                val adUnitIds = if (fromRefresh) config.refreshableAdUnitIds else config.adUnitIds
                // 加载普通广告
                for ((index, adUnitId) in adUnitIds.withIndex()) {
                    // A cache hit reuses the stored ad as is; only a miss creates a new ad, tagged
                    // REQUEST and given the adapter's cache config.
                    val cacheResult = adapter.getAdFromCache(adUnitId, adClass)
                    val fromCache = cacheResult != null
                    val ad = cacheResult ?: adFactory.invoke(adUnitId).also {
                        it.setLoadType(IaaAdLoadType.REQUEST)
                        // 初始化缓存配置
                        it.setCacheConfig(adapter.admobCacheConfig)
                    }
                    allAds.add(ad)
                    // 需忽略间隔时做标记
                    if (config.isIgnoreInterval(index, adUnitId)) {
                        // index counts positions within the chosen ID list only, so highest-price
                        // ads do not shift it.
                        ad.markSkipped()
                    }
                    // 准备广告，标明是否来自缓存
                    ad.prepare(config, fromCache)
                    // Each normal ad gets its own listener, which removes itself after its first
                    // failure or load event.
                    val listener = object : AdLifecycleListener() {
                        override fun onAdFailed() {
                            // The resume check runs before the retry and cache removal below, and
                            // reads isTimeout at callback time.
                            checkAndResume(
                                allAds,
                                config,
                                adapter,
                                adClass,
                                isGot,
                                isTimeout.element,
                                continuation, timeoutJob
                            )
                            // 安排延迟重试
                            AdRetryManager.scheduleRetry(
                                context,
                                adUnitId,
                                config,
                                adClass,
                                adFactory,
                                adapter.admobCacheConfig.getItem(adUnitId),
                                adapter::delayRetryLoadAd
                            )
                            // Drops the failed ad from the adapter's cache under adClass.
                            adapter.removeAdFromCache(adClass, ad)
                            ad.removeListener(this)
                        }

                        override fun onAdLoaded() {
                            checkAndResume(
                                allAds,
                                config,
                                adapter,
                                adClass,
                                isGot,
                                isTimeout.element,
                                continuation, timeoutJob
                            )
                            ad.removeListener(this)
                        }
                    }
                    // Attached before load so that an outcome reported during load still reaches
                    // the listener.
                    ad.addListener(listener)
                    ad.load(context, config)
                    // Covers ads that are already ready or failed when load returns, such as a
                    // cached ad; checkAndResume can therefore run for one ad both here and from
                    // its listener.
                    val isReady = ad.isReady()
                    val isFailed = ad.getState() == IaaAdState.FAILURE
                    if (isReady || isFailed) {
                        checkAndResume(
                            allAds,
                            config,
                            adapter,
                            adClass,
                            isGot,
                            isTimeout.element,
                            continuation, timeoutJob
                        )
                    }
                }

                // 上报进入广告流程
                AdManager.reportEnterAdScene(config, readyAd, allAds)
                // Registered after all loads have started; on cancellation the timeout is stopped
                // and the adapter still gets one more check with the current ads.
                continuation.invokeOnCancellation {
                    timeoutJob?.cancel()
                    checkAndResume(
                        allAds,
                        config,
                        adapter,
                        adClass,
                        isGot,
                        isTimeout.element,
                        continuation, timeoutJob
                    )
                }
            }
        }

        /**
         * Called by the listeners, the load loop and the cancellation handler; it forwards its
         * arguments unchanged to resumeWithAds.
         */
        fun checkAndResume(
            allAds: List<IaaAd>,
            config: IaaAdConfig,
            adapter: IaaAdmobAdAdapter,
            adClass: Class<*>,
            isGot: AtomicBoolean,
            isTimeout: Boolean,
            continuation: CancellableContinuation<Any?>,
            job: Job?
        ) {
            resumeWithAds(allAds, config, adapter, adClass, isGot, isTimeout, continuation, job)
        }

        /**
         * Passes every ad, the highest-price ones first. For example, with 2 highest IDs and 3
         * normal IDs, allAds holds 5 ads and the adapter receives all 5. isGot is the same object
         * in every call.
         */
        private fun resumeWithAds(
            allAds: List<IaaAd>,
            config: IaaAdConfig,
            adapter: IaaAdmobAdAdapter,
            adClass: Class<*>,
            isGot: AtomicBoolean,
            isTimeout: Boolean,
            continuation: CancellableContinuation<Any?>,
            job: Job?
        ) {
            // Resumption is left to the adapter, which receives the continuation and the timeout
            // job.
            adapter.checkAdResume(
                config,
                allAds,
                adClass,
                isGot,
                isTimeout,
                continuation,
                job
            )
        }
    }
