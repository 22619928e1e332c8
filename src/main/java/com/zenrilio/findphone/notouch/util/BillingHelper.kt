/*
 * Builds the Play Billing client with BillingCallback as its purchase listener and with pending
 * purchases enabled, hands the client to the callback, then starts the connection.
 */
package com.zenrilio.findphone.notouch.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.zenrilio.findphone.notouch.ui.BillingCallback

/**
 * A Google Play billing connection for the purchase screen; the callback learns of the connection
 * and of purchases. Without the Play Store the connection never gets ready.
 */
class BillingHelper(activity: Activity, callback: BillingCallback) {
    val billingClient: BillingClient = BillingClient.newBuilder(activity)
        .setListener(callback)
        .enablePendingPurchases()
        .build()

    init {
        // Assigned before startConnection, so the client is already set when
        // onBillingSetupFinished queries purchases.
        callback.billingClient = billingClient
        billingClient.startConnection(callback)
    }
}
