/*
 * Bridges IaaAdAdapter to the AnyThink ATSDK: initializeSdk starts the SDK with the given app id
 * and key, and each get…Ad call returns a new Topon ad object of the matching format.
 */
package com.solralin.ad.topon

import adapter.IaaAdAdapter
import android.content.Context
import com.anythink.core.api.ATDebuggerConfig
import com.anythink.core.api.ATSDK

internal class IaaToponAdAdapter : IaaAdAdapter {
    override fun initializeSdk(context: Context, appId: String, key: String, debugMode: Boolean) {
        // Debug logging and the debugger config are set before ATSDK.init runs; when debugMode is
        // false, neither is set.
        if (debugMode) {
            ATSDK.setNetworkLogDebug(true);
            val build = ATDebuggerConfig.Builder(2).build()
            ATSDK.setDebuggerConfig(
                context,
                "",
                build
            );
        }

//        Init
        ATSDK.init(context, appId, key);
    }


    override fun getInterstitialAd(
    ): IaaToponInterstitialAd {
        return IaaToponInterstitialAd()
    }

    override fun getRewardVideoAd(
    ): IaaToponRewardedAd {
        return IaaToponRewardedAd()
    }

    override fun getAppOpenAd(
    ): IaaToponAppOpenAd {
        return IaaToponAppOpenAd()
    }

    override fun getBannerAd(
    ): IaaToponBannerAd {
        return IaaToponBannerAd()
    }

    override fun getNativeAd(
    ): IaaToponNativeAd {
        return IaaToponNativeAd()
    }
}
