// Stand-in for Google Mobile Ads (not served here): SDK start and request settings.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    var requestConfiguration = RequestConfiguration(emptyList())
        private set

    /** Nothing to start here: the listener hears, on the main thread, that the SDK is ready. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        StubAdService.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }
}

/**
 * This stub keeps only test device ids, while the real configuration also carries content ratings
 * and child-directed tags.
 */
class RequestConfiguration(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids.toList() }

        fun build() = RequestConfiguration(testDeviceIds)
    }
}
