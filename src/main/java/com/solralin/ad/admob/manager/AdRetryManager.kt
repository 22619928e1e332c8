/*
 * Runs delayed retry loops for ad loads, one per ad unit, on the process lifecycle scope.
 * Scheduling cancels the unit's earlier loop, then waits the configured interval and calls the
 * supplied loader, stopping at the first success or after the configured number of attempts. A
 * unit's entry in the shared job map is removed when its latest loop ends.
 */
package com.solralin.ad.admob.manager

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.ads.model.IaaAd
import com.solralin.ad.core.R
import com.solralin.ad.core.config.IaaAdConfig
import com.solralin.ad.core.config.IaaAdmobCacheConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.log.IaaLogger

object AdRetryManager {

    /**
     * Maps each ad unit id to its current retry loop, so each unit has at most one entry.
     */
    private val retryJobs = mutableMapOf<String, Job>()

    private val scope = ProcessLifecycleOwner.get().lifecycleScope

    fun <T : IaaAd> scheduleRetry(
        context: Context,
        adUnitId: String,
        adConfig: IaaAdConfig,
        adClass: Class<T>,
        adFactory: (String) -> T,
        cacheConfig: IaaAdmobCacheConfig.Item,
        loadAd: suspend (
            Context,
            String,
            IaaAdConfig,
            Class<T>,
            (String) -> T,
        ) -> Boolean,
    ) {

        // A count of zero or less disables retries, and any loop already running for the unit
        // keeps going.
        if (cacheConfig.delayRetryCount <= 0) {
            return
        }

        retryJobs[adUnitId]?.cancel()

        val job =
            scope.launch {

                repeat(cacheConfig.delayRetryCount) {
                    // The interval is in seconds: a value of 5 waits 5000 ms before each attempt,
                    // including the first.
                    delay(
                        cacheConfig.delayRetryInterval * 1000L,
                    )
                    IaaLogger.log(R.string.delay_retry_load_ad, arrayOf<Any>(cacheConfig), true)
                    // A loader that throws counts as a failed attempt, and the loop moves on to
                    // the next one.
                    val success =
                        runCatching {
                            loadAd(
                                context,
                                adUnitId,
                                adConfig,
                                adClass,
                                adFactory,
                            )
                        }.getOrDefault(false)

                    if (success) {
                        return@launch
                    }
                }
            }

        retryJobs[adUnitId] = job

        // A newer loop stored for the unit by then keeps its entry, so the next schedule cancels it.
        job.invokeOnCompletion {
            if (retryJobs[adUnitId] === job) removeJob(adUnitId, it)
        }
    }

    private fun removeJob(
        adUnitId: String,
        cause: Throwable?,
    ) {
        retryJobs.remove(adUnitId)
    }
}
