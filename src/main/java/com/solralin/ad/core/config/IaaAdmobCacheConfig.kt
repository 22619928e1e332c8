/*
 * Holds per-ad-unit cache rules, falling back to defaultValue for any unit missing from value. It
 * answers whether a unit may preload, keep filling, retry later or has expired.
 */
package com.solralin.ad.core.config

import android.os.Parcelable
import kotlin.ranges.coerceAtLeast
import kotlinx.parcelize.Parcelize

@Parcelize
data class IaaAdmobCacheConfig(
    val id: String = "",
    val defaultValue: Item = Item(),
    val value: HashMap<String, Item> = hashMapOf()
) : Parcelable {
    @Parcelize
    data class Item(
        /** 最大缓存数量 */
        val maxCacheCount: Int = 1,
        /** 最大重试数量 */
        val maxRetryCount: Int = 0,
        /** 是否填满到最大数量？ */
        val isFillMax: Boolean = false,
        /** 是否自动预加载广告？ */
        val isAutoPreload: Boolean = false,
        /** 过期时间（分钟） */
        val expiredTime: Int = 60,
        /** 延迟重试间隔 */
        val delayRetryInterval: Int = 60,
        /** 延迟重试次数 */
        val delayRetryCount: Int = 0,
    ) : Parcelable

    fun getItem(adUnitId: String): Item {
        return value[adUnitId] ?: defaultValue
    }

    fun getMaxRetryCount(adUnitId: String): Int {
        return getItem(adUnitId).maxRetryCount
    }

    fun isAutoPreloadAd(adUnitId: String, currentCacheCount: Int): Boolean {
        return getItem(adUnitId).isAutoPreload && canPreloadAd(adUnitId, currentCacheCount)
    }

    fun canPreloadAd(adUnitId: String, currentCacheCount: Int): Boolean {
        // Empty ids are refused before the lookup, so the default item cannot allow preloading for
        // them.
        if (adUnitId.isEmpty()) return false
        // A configured maxCacheCount of 0 or below still allows one cached ad; for example, max 0
        // with current 0 gives true.
        val maxCacheCount = getItem(adUnitId).maxCacheCount.coerceAtLeast(1)
        return currentCacheCount < maxCacheCount
    }

    fun canDelayRetryLoadAd(adUnitId: String): Boolean {
        if (adUnitId.isEmpty()) return false
        return getItem(adUnitId).delayRetryCount > 0
    }

    fun isContinuePreloadAd(adUnitId: String, currentCacheCount: Int): Boolean {
        // Uses the same count limit as canPreloadAd, gated by isFillMax instead of isAutoPreload.
        return getItem(adUnitId).isFillMax && canPreloadAd(adUnitId, currentCacheCount)
    }

    fun isAdExpired(adUnitId: String, loadedTime: Long): Boolean {
        // expiredTime is in minutes, so the default 60 becomes 3,600,000 ms.
        val expiredTime = getItem(adUnitId).expiredTime * 60 * 1000L
        // A loadedTime of 0 never counts as expired.
        return loadedTime != 0L && System.currentTimeMillis() - loadedTime > expiredTime
    }

}
