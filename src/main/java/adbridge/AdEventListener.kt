/*
 * Declares every event the ad code reports to analytics: entering and leaving an ad scene with its
 * unit ids and readiness, each stage of one ad's life passed as its IaaAdInfo, and JSON or SDK
 * error messages. Ad code finds the implementation through RemoteConfigHolder and reports only
 * when one is registered there.
 */
package adbridge

import com.solralin.base.entity.IaaAdError
import com.solralin.base.entity.IaaAdInfo
import com.solralin.base.enum_.IaaAdType

/** What the ad SDK reports to analytics (AdAnalytics implements it). */
interface AdEventListener {
    /** The name of the last clicked widget, added to ad events. */
    var lastClickName: String

    fun onJsonError(errorMessage: String)

    fun onSdkError(errorMessage: String)

    fun onEnterAdScene(
        adType: IaaAdType,
        adLocation: String,
        adUnitIdList: List<*>,
        adReady: Boolean,
        adTag: String,
        adInnerName: String
    )

    /**
     * Besides the fields of onEnterAdScene, this carries whether the scene got its ad and, as
     * parallel lists, the unit ids, codes and messages of the errors.
     */
    fun onLeaveAdScene(
        adType: IaaAdType,
        adLocation: String,
        adUnitIdList: List<*>,
        adReady: Boolean,
        adResult: Boolean,
        errorAdUnitId: List<*>,
        errorCode: List<*>,
        errorMessage: List<*>,
        adTag: String,
        adInnerName: String
    )

    fun onAdLoadBegin(ad: IaaAdInfo)

    fun onAdLoaded(ad: IaaAdInfo)

    fun onAdLoadFailed(ad: IaaAdInfo, error: IaaAdError)

    fun onAdToShow(ad: IaaAdInfo)

    fun onAdShowFailed(ad: IaaAdInfo, error: IaaAdError)

    /**
     * Passes the ad itself; its revenue, currency and precision are whatever IaaAd.setPaidInfo
     * last stored.
     */
    fun onAdRevenue(ad: IaaAdInfo)

    fun onAdClickedTracked(ad: IaaAdInfo)

    fun onAdClosed(ad: IaaAdInfo)

    fun onAdRewarded(ad: IaaAdInfo)

    fun onAdCompleted(ad: IaaAdInfo)
}
