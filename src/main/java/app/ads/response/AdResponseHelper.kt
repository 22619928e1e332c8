/*
 * Turns Google Mobile Ads results into the app's own ad records: errors become IaaAdError, and a
 * paid event becomes a value in currency units. A loaded ad's ResponseInfo is mined for its
 * platform, placement id and source type. fillAdInfo drives the main path: it names the mediation
 * platform from the winning adapter's class name and picks that platform's placement key out of
 * the adapter credentials. It then builds an info map that also sorts the source into bidding,
 * waterfall or idle. AdResponseHelper exposes the same extension functions as plain members of an
 * object.
 */
package app.ads.response

import app.ads.model.IaaAd
import app.ads.callback.PaidInfoCallback

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.solralin.ad.core.enum_.IaaAdSourceType
import com.solralin.base.entity.IaaAdError
import com.solralin.base.enum_.IaaAdPlatform

import java.util.regex.Pattern

// AdResponse 辅助函数

fun AdError.fromAdError(): IaaAdError {
    return IaaAdError(code, message)
}

fun LoadAdError.fromLoadAdError(): IaaAdError {
    return IaaAdError(code, message)
}

/**
 * Missing response fields become empty strings, so the map holds no nulls and always has the seven
 * base keys; native keys are added only when present.
 */
private fun buildAdInfo(responseInfo: ResponseInfo, adUnitId: String, nativeAd: NativeAd?): Map<String, Any> {
    val adSourceName = responseInfo.loadedAdapterResponseInfo?.adSourceName ?: ""
    val type = resolveSourceType(responseInfo, adUnitId)

    val info = mutableMapOf<String, Any>(
        "ad_response_id" to (responseInfo.responseId ?: ""),
        "ad_source_id" to (responseInfo.loadedAdapterResponseInfo?.adSourceId ?: ""),
        "ad_source_name" to adSourceName,
        "ad_source_type" to type.value,
        "ad_source_type_name" to type.name,
        "ad_source_instance_id" to (responseInfo.loadedAdapterResponseInfo?.adSourceInstanceId ?: ""),
        "ad_source_instance_name" to (responseInfo.loadedAdapterResponseInfo?.adSourceInstanceName ?: ""),
    )

    // 原生广告
    val headline = nativeAd?.headline
    // Both a null ad and an empty headline leave the key out.
    if (!headline.isNullOrEmpty()) {
        info["ad_native_headline"] = headline
    }

    val iconUri = nativeAd?.icon?.uri
    if (iconUri != null) {
        info["ad_native_icon"] = iconUri.toString()
    }

    return info
}

fun AdValue.reportPaidInfo(setPaidInfo: PaidInfoCallback) {
    // Converts micros to currency units, so 1_500_000 micros gives 1.5.
    val value = valueMicros / 1_000_000.0
    // The precision type is passed on as its string form rather than as a number.
    val precisionType = precisionType.toString()
    setPaidInfo(value, precisionType, currencyCode)
}

// ==================== 平台解析 ====================

private fun resolvePlatform(info: ResponseInfo): IaaAdPlatform {
    // A response with no loaded adapter yields IDLE, the same as an unknown class name.
    val adapterClassName = info.loadedAdapterResponseInfo?.adapterClassName ?: return IaaAdPlatform.IDLE

    // Matches the exact full class name; several platforms list two adapter names, and any
    // unlisted adapter falls to IDLE.
    return when (adapterClassName) {
        "com.google.ads.mediation.admob.AdMobAdapter" -> IaaAdPlatform.ADMOB
        "com.google.ads.mediation.inmobi.InMobiAdapter",
        "com.google.ads.mediation.inmobi.InMobiMediationAdapter" -> IaaAdPlatform.INMOBI
        "com.google.ads.mediation.facebook.FacebookMediationAdapter",
        "com.google.ads.mediation.facebook.FacebookAdapter" -> IaaAdPlatform.FACEBOOK
        "com.vungle.mediation.VungleAdapter",
        "com.google.ads.mediation.vungle.VungleMediationAdapter" -> IaaAdPlatform.VUNGLE
        "com.google.ads.mediation.applovin.AppLovinMediationAdapter",
        "com.applovin.mediation.ApplovinAdapter" -> IaaAdPlatform.APPLOVIN
        "com.google.ads.mediation.mintegral.MintegralMediationAdapter" -> IaaAdPlatform.MINTEGRAL
        "com.google.ads.mediation.unity.UnityAdapter",
        "com.google.ads.mediation.unity.UnityMediationAdapter" -> IaaAdPlatform.UNITY_ADS
        "com.google.ads.mediation.pangle.PangleMediationAdapter" -> IaaAdPlatform.PANGLE
        "com.google.ads.mediation.ironsource.IronSourceAdapter",
        "com.google.ads.mediation.ironsource.IronSourceRewardedAdapter" -> IaaAdPlatform.IRONSOURCE
        else -> IaaAdPlatform.IDLE
    }
}

// ==================== Placement ID 解析 ====================

private fun resolvePlacementId(info: ResponseInfo, adUnitId: String): String {
    val platform = resolvePlatform(info)
    val credentials = info.loadedAdapterResponseInfo?.credentials

    val placementId = when (platform) {
        IaaAdPlatform.ADMOB -> {
            // If the credentials have no pubid, the ad unit id is returned at once and the pattern
            // is skipped.
            val pubid = credentials?.getString("pubid") ?: return adUnitId
            // Unlike the other branches, a pubid with no match gives an empty string, which is
            // non-null and so is returned instead of adUnitId.
            extractAppPubId(pubid)
        }
        IaaAdPlatform.INMOBI -> credentials?.getString("placementid")
        IaaAdPlatform.IRONSOURCE -> credentials?.getString("instanceId")
        IaaAdPlatform.VUNGLE -> credentials?.getString("placementID")
        IaaAdPlatform.FACEBOOK -> credentials?.getString("placement_id")
        IaaAdPlatform.MINTEGRAL -> credentials?.getString("ad_unit_id")
        IaaAdPlatform.APPLOVIN -> credentials?.getString("zone_id")
        IaaAdPlatform.PANGLE -> credentials?.getString("placementid")
        IaaAdPlatform.UNITY_ADS -> credentials?.getString("zoneId")
        else -> null
    }

    // A missing key, missing credentials or an IDLE platform gives null, which falls back to
    // adUnitId.
    return placementId ?: adUnitId
}

private fun extractAppPubId(pubid: String): String {
    val pattern = Pattern.compile("ca-app-pub-[^/]+/[^/]+")
    val matcher = pattern.matcher(pubid)
    // find takes the first match anywhere in the text, and the match stops at the next slash, so
    // "ca-app-pub-A/B/C" gives "ca-app-pub-A/B".
    return if (matcher.find()) matcher.group() else ""
}

// ==================== Source Type 解析 ====================

private fun resolveSourceType(info: ResponseInfo, adUnitId: String): IaaAdSourceType {
    val adSourceName = info.loadedAdapterResponseInfo?.adSourceName ?: ""
    val placementId = resolvePlacementId(info, adSourceName)

    return when {
        // The checks run in order: a "(bidding)" name wins before the AdMob Network test, and any
        // other non-empty name counts as waterfall unless it mentions a reservation campaign.
        adSourceName.contains("(bidding)") -> IaaAdSourceType.BIDDING
        adSourceName.contains("AdMob Network") -> {
            if (placementId == adUnitId) IaaAdSourceType.BIDDING
            else IaaAdSourceType.WATERFALL
        }
        adSourceName.isNotEmpty() && !adSourceName.contains("Reservation campaign") -> IaaAdSourceType.WATERFALL
        else -> IaaAdSourceType.IDLE
    }
}

/**
 * 设置广告 info，自动解析 ResponseInfo
 */
fun IaaAd.fillAdInfo(
    adUnitId: String,
    responseInfo: ResponseInfo,
    setBaseInfo: (String, String, IaaAdPlatform) -> Unit,
    nativeAd: NativeAd? = null
) {
    // A null credentials bundle becomes the text "null" through Kotlin's nullable toString.
    setBaseInfo(
        resolvePlacementId(responseInfo, adUnitId),
        responseInfo.loadedAdapterResponseInfo?.credentials.toString(),
        resolvePlatform(responseInfo)
    )
    // Base info is set before the info map; buildAdInfo resolves the platform and placement again
    // through resolveSourceType.
    setAdInfo(buildAdInfo(responseInfo, adUnitId, nativeAd))
}

/** The ad classes call the helpers above as members of this object. */
object AdResponseHelper {
    /**
     * Delegates to the extension functions above, so both ways of calling give the same result.
     */
    fun fromAdError(adError: AdError): IaaAdError = adError.fromAdError()

    fun fromLoadAdError(loadAdError: LoadAdError): IaaAdError = loadAdError.fromLoadAdError()

    fun reportPaidInfo(adValue: AdValue, setPaidInfo: PaidInfoCallback) = adValue.reportPaidInfo(setPaidInfo)

    fun fillAdInfo(
        adInfoHandle: IaaAd,
        unitId: String,
        responseInfo: ResponseInfo,
        infoCallback: (String, String, IaaAdPlatform) -> Unit,
        nativeAd: NativeAd? = null
    ) = adInfoHandle.fillAdInfo(unitId, responseInfo, infoCallback, nativeAd)
}
