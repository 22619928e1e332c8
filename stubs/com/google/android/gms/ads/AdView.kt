// Stand-in for Google Mobile Ads (not served here): the banner view.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

/** A filled banner records its impression, which pays, once it is on a window. */
class AdView(context: Context) : FrameLayout(context) {
    private var adUnitId = ""
    private var adListener: AdListener? = null
    private var value: AdValue? = null
    private var impressed = false
    var onPaidEventListener: OnPaidEventListener? = null
    var responseInfo: ResponseInfo? = null
        private set

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    /** The banner takes the height of its size. */
    fun setAdSize(size: AdSize) {
        // This stub only sets the minimum height, while the real setAdSize fixes the ad's size and
        // may be called only once.
        minimumHeight = (size.height * resources.displayMetrics.density).toInt()
    }

    /**
     * The request is ignored here, unlike in the real SDK.
     */
    fun loadAd(request: AdRequest) {
        StubAdService.request(adUnitId, { paid ->
            value = paid
            responseInfo = StubAdService.newResponseInfo()
            setOnClickListener { adListener?.onAdClicked() }
            adListener?.onAdLoaded()
            if (isAttachedToWindow) recordImpression()
        }, { adListener?.onAdFailedToLoad(it) })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recordImpression()
    }

    private fun recordImpression() {
        val paid = value ?: return
        if (impressed) return
        impressed = true
        adListener?.onAdImpression()
        onPaidEventListener?.onPaidEvent(paid)
    }

    /** A destroyed banner loads and reports nothing more. */
    fun destroy() {
        adListener = null
        onPaidEventListener = null
        value = null
    }
}
