/*
 * Function object that passes revenue, currency and precision unchanged to its
 * IaaToponInterstitialAd owner's setPaidInfo.
 */
package com.solralin.ad.topon

internal class IaaToponInterstitialAdOnInterstitialAdShow2(private val owner: IaaToponInterstitialAd) :
    (Double, String, String) -> Unit {
    override fun invoke(revenue: Double, currency: String, precision: String) {
        owner.setPaidInfo(revenue, currency, precision)
    }
}
