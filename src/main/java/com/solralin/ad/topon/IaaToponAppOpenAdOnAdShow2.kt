/*
 * Function object that passes revenue, currency and precision unchanged to its owner's
 * setPaidInfo.
 */
package com.solralin.ad.topon

internal class IaaToponAppOpenAdOnAdShow2(private val owner: IaaToponAppOpenAd) :
    (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, currency: String, precision: String) {
        owner.setPaidInfo(revenue, currency, precision)
    }
}
