/*
 * Function object that passes an ad unit id and platform unchanged to setBaseInfo on its
 * IaaToponInterstitialAd owner.
 */
package com.solralin.ad.topon

import com.solralin.base.enum_.IaaAdPlatform

internal class IaaToponInterstitialAdOnInterstitialAdShow1(private val owner: IaaToponInterstitialAd) :
    (String, IaaAdPlatform) -> Unit {
    override fun invoke(adUnitId: String, adPlatform: IaaAdPlatform) {
        owner.setBaseInfo(adUnitId, adPlatform)
    }
}
