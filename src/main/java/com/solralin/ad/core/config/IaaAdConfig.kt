/*
 * Defines an ad placement's unit id lists and its position-indexed rules for waiting, ignoring
 * intervals and refreshing. Implementations supply the values and Parcelable support, and the
 * default members derive answers from those values.
 */
package com.solralin.ad.core.config

import android.os.Parcelable
import java.io.Serializable

interface IaaAdConfig : Parcelable {
    val tag: String
    val location: String
    val adUnitIds: List<String>
    val highestAdUnitIds: List<String>
    val refreshIndexes: List<Int>
    val waitTime: Long
    val waitIndexes: List<Int>
    val waitHighPriorityAd: Boolean
    val ignoreInterval: Boolean
    val show: Boolean
    val preloadAfterShowSceneKeys: List<String>
    val ignoreIntervalIndexes: List<Int>

    val extras: HashMap<String, Serializable>?

    fun isWait(position: Int): Boolean {
        // Waiting needs a positive waitTime, and an empty waitIndexes then means every position
        // waits; for example, waitTime 3000 with an empty list gives true for any position.
        return waitTime > 0 && (waitIndexes.isEmpty() || waitIndexes.contains(position))
    }

    fun hasWaitAdsAfter(position: Int): Boolean {
        return waitIndexes.any { it > position }
    }

    fun isIgnoreInterval(position: Int, adUnitId: String): Boolean {
        return ignoreInterval || ignoreIntervalIndexes.contains(position) || highestAdUnitIds.contains(adUnitId)
    }

    fun isValidRefreshIndexes(): Boolean {
        // An index is valid only when it falls within 0 until adUnitIds.size, so an empty
        // refreshIndexes always passes.
        return refreshIndexes.all { !(it < 0 || it >= adUnitIds.size) }
    }

    val refreshableAdUnitIds: List<String>
        get() = if (refreshIndexes.isEmpty()) {
            adUnitIds
        } else {
            // Out-of-range indexes are dropped silently, so adUnitIds [a, b] with refreshIndexes
            // [1, 5] yields [b].
            refreshIndexes.mapNotNull {
                adUnitIds.getOrNull(it)
            }
        }

    val allAdUnitIds: List<String>
        get() = highestAdUnitIds + adUnitIds
}
