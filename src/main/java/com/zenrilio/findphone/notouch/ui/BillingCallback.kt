/*
 * Listens to the Play Billing client and keeps SubscriptionStatus in line with ownership of
 * PRODUCT_ID. BillingHelper builds the client, assigns billingClient and then starts the
 * connection. Once setup succeeds, the owned in-app purchases are queried; later purchases come in
 * through onPurchasesUpdated. Both paths acknowledge each owned purchase that is not yet
 * acknowledged, then post ActivityTask SHOW_PURCHASE_STATE to the UI thread so the screen redraws.
 */
package com.zenrilio.findphone.notouch.ui

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import status.SubscriptionStatus
import tasks.ActivityTask

/**
 * Keeps SubscriptionStatus to what Play reports for the one-time product: owned purchases are
 * looked up once connected, new ones arrive through onPurchasesUpdated. Each purchase is
 * acknowledged, and the screen's purchase state is shown again.
 */
class BillingCallback(private val activity: Activity) : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Set by BillingHelper before the connection starts; while it is null, the safe calls skip
     * both the query and the acknowledgements.
     */
    var billingClient: BillingClient? = null

    override fun onBillingSetupFinished(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { queryResult, purchases ->
            if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The status is set from the whole owned list, so it can also become false, for
                // example when the only purchase is still pending.
                SubscriptionStatus.setPurchased(purchases.any { owns(it) })
                purchases.forEach { acknowledge(it) }
                activity.runOnUiThread(ActivityTask(activity, ActivityTask.SHOW_PURCHASE_STATE))
            }
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) return
        // Unlike the setup query, this path only ever sets the status to true; an update with no
        // owned product leaves it unchanged.
        if (purchases.any { owns(it) }) {
            SubscriptionStatus.setPurchased(true)
        }
        purchases.forEach { acknowledge(it) }
        activity.runOnUiThread(ActivityTask(activity, ActivityTask.SHOW_PURCHASE_STATE))
    }

    /**
     * A purchase counts only when it is completed (PURCHASED, not PENDING) and its products
     * include PRODUCT_ID.
     */
    private fun owns(purchase: Purchase) =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED && PRODUCT_ID in purchase.products

    private fun acknowledge(purchase: Purchase) {
        // A purchase that is already acknowledged is not sent again; the acknowledgement result is
        // ignored.
        if (owns(purchase) && !purchase.isAcknowledged) {
            billingClient?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) {}
        }
    }

    companion object {
        const val PRODUCT_ID = "findphone_01"
    }
}
