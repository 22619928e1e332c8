/*
 * Runs a one-time in-app purchase screen with pay, reset and close buttons, using Google Play
 * Billing through BillingHelper. initViews binds the lateinit views; initListeners and initData
 * use them, so calling either of those first throws UninitializedPropertyAccessException. A
 * BillingHelper is created only when SubscriptionStatus.isPurchased() is false, or when reset is
 * tapped. Pay then asks its billingClient for the product "findphone_01" and opens the purchase
 * flow, and BillingCallback receives what the helper reports.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.util.BillingHelper
import com.zenrilio.findphone.notouch.util.EventReporter
import com.blankj.utilcode.util.ToastUtils
import status.SubscriptionStatus
import tasks.ActivityTask

class SubscriptionActivity : BaseActivty(), View.OnClickListener {
    lateinit var closeButton: ImageView
    lateinit var hasSubscriptionLayout: LinearLayout
    lateinit var noSubscriptionLayout: LinearLayout
    lateinit var payButton: TextView
    lateinit var resetButton: TextView
    /**
     * Stays null when a purchase is already recorded and reset hasn't been tapped; pay then shows
     * the toast, because billingClient?.isReady evaluates to null.
     */
    var billingHelper: BillingHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_subscription

    override fun initListeners() {
        closeButton.setOnClickListener(this)
        payButton.setOnClickListener(this)
        resetButton.setOnClickListener(this)
    }

    override fun initData() {
        // The price is a fixed literal put into the one_time_purchase format, not the price from
        // Play's product details.
        payButton.text =
            String.format(getString(R.string.one_time_purchase).toString(), "$5.99")
        // ActivityTask is posted to this layout's queue, so it runs later on the UI thread instead
        // of during initData.
        hasSubscriptionLayout.post(ActivityTask(this, 8))
        
        if (!SubscriptionStatus.isPurchased()) {
            billingHelper = BillingHelper(this, BillingCallback(this))
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        // The same tag is sent as the screen name by EventReporter.reportResource in onClick.
        tag = "SubscriptionActivity"
        
        hasSubscriptionLayout = findViewById(R.id.ll_has_subscription)
        noSubscriptionLayout = findViewById(R.id.ll_no_subscription)
        closeButton = findViewById(R.id.iv_subscription_close)
        payButton = findViewById(R.id.tv_subscription_pay)
        resetButton = findViewById(R.id.tv_subscription_reset)
    }

    override fun onClick(view: View?) {
        // Every click is reported with the clicked view id before dispatch, including ids that the
        // when below doesn't handle.
        view?.let { EventReporter.reportResource(this, tag, it.id) }
        when (view?.id) {
            R.id.iv_subscription_close -> finish()
            R.id.tv_subscription_pay -> {
                val billingClient = billingHelper?.billingClient
                // The comparison to true covers both a missing helper and a client that isn't
                // ready; either case shows the network/Google toast instead of a query.
                if (billingClient?.isReady == true) {
                    // Query the one-time purchase product details
                    billingHelper?.let { helper ->
                        SkuDetailsParams.newBuilder()
                            .setSkusList(listOf("findphone_01"))
                            .setType(BillingClient.SkuType.INAPP)
                            .build().also { params ->
                                helper.billingClient.querySkuDetailsAsync(params) { result, skuDetails ->
                                    // Opens Play's purchase sheet for the product once its details came.
                                    if (result.responseCode == BillingClient.BillingResponseCode.OK && !skuDetails.isNullOrEmpty()) {
                                        // Only the first returned SkuDetails is used. A non-OK
                                        // response or an empty list does nothing, with no message
                                        // to the user.
                                        helper.billingClient.launchBillingFlow(
                                            this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails[0]).build()
                                        )
                                    }
                                }
                            }
                    }
                } else {
                    ToastUtils.showShort(R.string.check_network_or_google)
                }
            }
            R.id.tv_subscription_reset -> {
                // Builds a new helper even when a purchase is recorded, replacing any earlier one,
                // which makes the pay path usable again.
                billingHelper = BillingHelper(this, BillingCallback(this))
            }
        }
    }
}
