/*
 * Parcelable config of thresholds and discount factors for ad-paid reporting, with a default for
 * every field.
 */
package com.solralin.analytics.config

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Discounts default to 1.0, except afAdValueDiscount, which defaults to 0.6.
 */
@Parcelize
data class AdPaidReportLimit(
    val id:String = "",
    val windowTime:Long = 0,
    val fbAdValueThreshold:Double = 0.01,
    val fbAdValueDiscount:Double = 1.0,
    val fbAdPurchaseThreshold:Double = -1.0,
    val fbAdPurchaseDiscount:Double = 1.0,
    val ggAdValueDiscount:Double = 1.0,
    val afAdValueDiscount:Double = 0.6
): Parcelable
