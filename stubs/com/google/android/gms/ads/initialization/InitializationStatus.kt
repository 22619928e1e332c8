// Stand-in for Google Mobile Ads (not served here): the SDK's start result.
package com.google.android.gms.ads.initialization

/** No mediation adapters start here, so there is nothing to report. */
class InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
