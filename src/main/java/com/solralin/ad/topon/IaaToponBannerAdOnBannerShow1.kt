/*
 * Function object that passes an ad unit id and platform unchanged to its IaaToponBannerAd owner's
 * setBaseInfo.
 */
package com.solralin.ad.topon

import com.solralin.base.enum_.IaaAdPlatform

internal class IaaToponBannerAdOnBannerShow1(private val owner: IaaToponBannerAd) :
    (String, IaaAdPlatform) -> Unit {
    override fun invoke(adUnitId: String, adPlatform: IaaAdPlatform) {
        owner.setBaseInfo(adUnitId, adPlatform)
    }
}
