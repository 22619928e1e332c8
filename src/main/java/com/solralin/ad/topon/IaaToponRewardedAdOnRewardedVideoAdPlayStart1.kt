/*
 * Function object that passes an ad unit id and platform unchanged to setBaseInfo on its
 * IaaToponRewardedAd owner.
 */
package com.solralin.ad.topon

import com.solralin.base.enum_.IaaAdPlatform

internal class IaaToponRewardedAdOnRewardedVideoAdPlayStart1(private val owner: IaaToponRewardedAd) :
    (String, IaaAdPlatform) -> Unit {
    override fun invoke(adUnitId: String, adPlatform: IaaAdPlatform) {
        owner.setBaseInfo(adUnitId, adPlatform)
    }
}
