/*
 * Function object that passes revenue, currency and precision unchanged to its IaaToponRewardedAd
 * owner's setPaidInfo.
 */
package com.solralin.ad.topon

internal class IaaToponRewardedAdOnRewardedVideoAdPlayStart2(private val owner: IaaToponRewardedAd) :
    (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, currency: String, precision: String) {
        owner.setPaidInfo(revenue, currency, precision)
    }
}
