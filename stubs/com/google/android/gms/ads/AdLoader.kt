// Stand-in for Google Mobile Ads (not served here): the native ad loader.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    /**
     * This stub ignores the request and answers by ad unit alone, while the real loader sends the
     * request and its extras.
     */
    fun loadAd(request: AdRequest) {
        StubAdService.request(adUnitId, { paid ->
            nativeAdListener?.onNativeAdLoaded(NativeAd(paid, StubAdService.newResponseInfo(), adListener))
        }, { adListener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        /** The stand-in's native ads have no options to apply. */
        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build() = AdLoader(adUnitId, nativeAdListener, adListener)
    }
}
