// Stand-in for Google Mobile Ads (not served here): the view that shows a native ad and its asset views.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

/** Taps on the registered asset views are the ad's clicks; being on a window is its impression. */
class NativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var bodyView: View? = null
    var iconView: View? = null
    var callToActionView: View? = null
    var mediaView: MediaView? = null
    private var ad: NativeAd? = null

    fun setNativeAd(nativeAd: NativeAd) {
        ad = nativeAd
        listOfNotNull(headlineView, bodyView, iconView, callToActionView, mediaView).forEach {
            it.setOnClickListener { nativeAd.recordClick() }
        }
        if (isAttachedToWindow) nativeAd.recordImpression()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ad?.recordImpression()
    }
}

class MediaView(context: Context) : FrameLayout(context) {
    private var scaleType: ImageView.ScaleType? = null

    fun setImageScaleType(scaleType: ImageView.ScaleType) {
        // The scale type is only stored here, while the real MediaView scales its image by it.
        this.scaleType = scaleType
    }
}
