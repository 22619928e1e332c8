/*
 * Function object that passes revenue, currency and precision unchanged to its IaaToponNativeAd
 * owner's setPaidInfo.
 */
package com.solralin.ad.topon

internal class IaaToponNativeAdOnAdImpressed2(private val owner: IaaToponNativeAd) :
    (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, currency: String, precision: String) {
        owner.setPaidInfo(revenue, currency, precision)
    }
}
