/*
 * An open base class with empty bodies, so a listener overrides only the ad events it cares about.
 */
package listener

import com.solralin.base.entity.IaaAdError

/**
 * Hears one ad's events; every callback is optional. An event that callers know under several
 * names is delivered under each of them, one after the other (see IaaAd).
 */
open class AdListener2 {
    open fun onAdLoaded() {}

    /**
     * This is an overload: override the one carrying IaaAdError to see the cause.
     */
    open fun onAdFailedToLoad() {}

    open fun onAdFailedToLoad(adError: IaaAdError) {}

    open fun onAdImpression() {}

    open fun onAdShown() {}

    open fun onAdFailedToShow(adError: IaaAdError) {}

    /** A load or show failure. */
    open fun onAdFailed(adError: IaaAdError) {}

    /** A load or show failure. */
    open fun onAdError() {}

    open fun onAdClicked() {}

    open fun onAdDismissed() {}

    open fun onAdClosed() {}

    /** A native ad is on screen and its slot may be refreshed later. */
    open fun onRefreshScheduled() {}
}
