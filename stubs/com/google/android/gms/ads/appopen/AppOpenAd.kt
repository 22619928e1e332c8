// Stand-in for Google Mobile Ads (not served here): the app-open format.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StubAdService

class AppOpenAd private constructor(value: AdValue) : FullScreenAd(value) {
    fun show(activity: Activity) = present()

    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {}
        open fun onAdFailedToLoad(error: LoadAdError) {}
    }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: AppOpenAdLoadCallback) {
            // Context and request are ignored in this stub, while the real load sends the request.
            StubAdService.request(adUnitId, { callback.onAdLoaded(AppOpenAd(it)) }, callback::onAdFailedToLoad)
        }
    }
}
