// Stand-in for Google Mobile Ads (not served here): a filled native ad (the stand-in serves no creative assets).
package com.google.android.gms.ads.nativead

import android.graphics.drawable.Drawable
import android.net.Uri
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo

class NativeAd internal constructor(
    private val value: AdValue,
    val responseInfo: ResponseInfo?,
    private var adListener: AdListener?,
) {
    /**
     * Every asset is always null in this stub, while a real native ad carries its creative's
     * headline, body, icon and rating.
     */
    val headline: String? = null
    val body: String? = null
    val callToAction: String? = null
    val icon: Image? = null
    val starRating: Double? = null
    private var paidListener: OnPaidEventListener? = null
    private var impressed = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    /** Its first display in a [NativeAdView] is the impression, which pays. */
    internal fun recordImpression() {
        if (impressed) return
        impressed = true
        adListener?.onAdImpression()
        paidListener?.onPaidEvent(value)
    }

    internal fun recordClick() {
        adListener?.onAdClicked()
    }

    fun destroy() {
        adListener = null
        paidListener = null
    }

    abstract class Image {
        abstract val drawable: Drawable?
        abstract val uri: Uri?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
