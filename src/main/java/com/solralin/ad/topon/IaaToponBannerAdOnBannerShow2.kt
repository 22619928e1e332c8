/*
 * Function object that passes revenue, currency and precision unchanged to its owner's
 * setPaidInfo.
 */
package com.solralin.ad.topon

internal class IaaToponBannerAdOnBannerShow2(private val owner: IaaToponBannerAd) :
    (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, currency: String, precision: String) {
        owner.setPaidInfo(revenue, currency, precision)
    }
}
