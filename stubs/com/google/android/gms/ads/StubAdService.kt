// Stand-in for Google Mobile Ads (not served here): the ad service the stand-in SDK asks. Not in the real SDK.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper
import java.util.UUID

/**
 * No ad service runs here, so every request fails with "no fill", later on the main thread, as the
 * real SDK does offline. Only a test's own [fill] makes the requests of one ad unit succeed; the
 * test then acts as the user on the full-screen ad that is [showing].
 */
object StubAdService {
    private const val ERROR_CODE_NO_FILL = 3

    /** Ad unit id -> what one impression of its ads pays, in micros. */
    private val fills = mutableMapOf<String, Long>()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** The full-screen ad on screen, until it is closed. */
    var showing: FullScreenAd? = null
        internal set

    /** Lets the requests of [adUnitId] fill from now on; each impression pays [valueMicros]. */
    fun fill(adUnitId: String, valueMicros: Long) {
        fills[adUnitId] = valueMicros
    }

    /** Back to no fill for every ad unit, with nothing on screen. */
    fun reset() {
        fills.clear()
        showing = null
    }

    /** The user taps the full-screen ad on screen. */
    fun clickShowing() {
        showing?.click()
    }

    /** The user closes the full-screen ad on screen. */
    fun closeShowing() {
        showing?.close()
    }

    internal fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    /** Answers a request for [adUnitId] later on the main thread: [onFill] with the paid value, or [onNoFill]. */
    internal fun request(adUnitId: String, onFill: (AdValue) -> Unit, onNoFill: (LoadAdError) -> Unit) {
        post {
            val valueMicros = fills[adUnitId]
            // Every fill in this stub pays in USD with PRECISE precision, while real paid events
            // may report other currencies and precisions.
            if (valueMicros == null) onNoFill(LoadAdError(ERROR_CODE_NO_FILL, "No fill."))
            else onFill(AdValue(AdValue.PRECISE, "USD", valueMicros))
        }
    }

    internal fun newResponseInfo() = ResponseInfo(UUID.randomUUID().toString(), null)
}
