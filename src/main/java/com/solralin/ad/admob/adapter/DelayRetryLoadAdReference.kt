/*
 * Exposes the adapter's delayRetryLoadAd as a callable object: invoking it passes all five
 * arguments unchanged to the held receiver and returns its Boolean result.
 */
package com.solralin.ad.admob.adapter

import android.content.Context
import app.ads.model.IaaAd
import com.solralin.ad.core.config.IaaAdConfig

internal class DelayRetryLoadAdReference(
    private val receiver: IaaAdmobAdAdapter,
) {
    suspend operator fun invoke(
        context: Context,
        adUnitId: String,
        adConfig: IaaAdConfig,
        adClass: Class<IaaAd>,
        adFactory: (String) -> IaaAd,
    ): Boolean {
        return receiver.delayRetryLoadAd(context, adUnitId, adConfig, adClass, adFactory)
    }
}
