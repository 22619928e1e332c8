// Stand-in for Google Mobile Ads (not served here): what the full-screen formats share. Not in the real SDK.
package com.google.android.gms.ads

/** A filled full-screen ad; each impression pays [value]. */
abstract class FullScreenAd internal constructor(private val value: AdValue) {
    val responseInfo: ResponseInfo = StubAdService.newResponseInfo()
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    /** An ad shows once; it is then on screen until the user closes it. */
    protected fun present() {
        if (shown) {
            StubAdService.post {
                fullScreenContentCallback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown."))
            }
            return
        }
        shown = true
        StubAdService.showing = this
        // In this stub no onAdShowedFullScreenContent call comes before the impression, unlike in
        // the real SDK.
        StubAdService.post {
            fullScreenContentCallback?.onAdImpression()
            onPaidEventListener?.onPaidEvent(value)
        }
    }

    internal fun click() {
        fullScreenContentCallback?.onAdClicked()
    }

    internal open fun close() {
        StubAdService.showing = null
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }
}
