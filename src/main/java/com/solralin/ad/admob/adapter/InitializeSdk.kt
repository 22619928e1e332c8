/*
 * Initializes the Mobile Ads SDK, first registering the debugger's test device id in debug builds,
 * and routes the initialization callback to a private handler.
 */
package com.solralin.ad.admob.adapter

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.solralin.ad.core.config.IaaAdDebuggerConfig

suspend fun initializeSdk(
    isDebug: Boolean,
    context: Context,
) {
    if (isDebug) {
        // Register the debugger's test device before initializing the SDK
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(listOf(IaaAdDebuggerConfig.testDeviceId))
                .build(),
        )
    }
    // initialize returns at once and the lambda runs later with the adapter statuses, so this
    // suspend function does not wait for initialization to finish.
    MobileAds.initialize(context) {
        onInitializationStatus(it)
    }
}

private fun onInitializationStatus(initializationStatus: InitializationStatus) {

}
