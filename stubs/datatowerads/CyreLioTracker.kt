// Stand-in for the CyreLio analytics SDK (not served here): keeps each ad report as an event of CyreLioEvents.
package datatowerads

import ai.cyrelio.ad.AdMediation
import ai.cyrelio.ad.AdPlatform
import ai.cyrelio.ad.AdType
import cyrelio.CyreLioEvents

object CyreLioTracker {
    private fun keep(
        eventName: String,
        placementId: String,
        type: AdType,
        platform: AdPlatform,
        mediation: AdMediation,
        adUnitId: String,
        seq: String,
        properties: Map<String, Any?>,
        vararg fields: Pair<String, Any?>,
    ) {
        CyreLioEvents.track(
            eventName,
            properties + mapOf(
                "ad_id" to placementId,
                "ad_type" to type.name,
                "ad_platform" to platform.name,
                "ad_mediation" to mediation.name,
                "ad_mediation_id" to adUnitId,
                "ad_seq" to seq,
            ) + fields
        )
    }

    fun reportLoadBegin(
        placementId: String, type: AdType, platform: AdPlatform, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_load_begin", placementId, type, platform, mediation, adUnitId, seq, properties)

    fun reportLoadEnd(
        placementId: String, type: AdType, platform: AdPlatform, duration: Long, result: Boolean, seq: String,
        errorCode: Int = 0, errorMessage: String = "", properties: Map<String, Any?> = emptyMap(),
        mediation: AdMediation, adUnitId: String,
    ) = keep(
        "ad_load_end", placementId, type, platform, mediation, adUnitId, seq, properties,
        "load_duration" to duration, "load_result" to result, "error_code" to errorCode, "error_message" to errorMessage,
    )

    fun reportToShow(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_to_show", placementId, type, platform, mediation, adUnitId, seq, properties, "location" to location)

    fun reportShowFailed(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        errorCode: Int, errorMessage: String, properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep(
        "ad_show_failed", placementId, type, platform, mediation, adUnitId, seq, properties,
        "location" to location, "error_code" to errorCode, "error_message" to errorMessage,
    )

    fun reportPaid(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        revenue: Double, currency: String, precision: String, properties: Map<String, Any?>,
        mediation: AdMediation, adUnitId: String,
    ) = keep(
        "ad_paid", placementId, type, platform, mediation, adUnitId, seq, properties,
        "location" to location, "value" to revenue, "currency" to currency, "precision" to precision,
    )

    fun reportClose(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_close", placementId, type, platform, mediation, adUnitId, seq, properties, "location" to location)

    fun reportClick(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_click", placementId, type, platform, mediation, adUnitId, seq, properties, "location" to location)

    fun reportClickConversion(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep(
        "ad_conversion", placementId, type, platform, mediation, adUnitId, seq, properties,
        "location" to location, "conversion_source" to "by_click",
    )

    fun reportRewarded(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_rewarded", placementId, type, platform, mediation, adUnitId, seq, properties, "location" to location)

    fun reportRewardedConversion(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep(
        "ad_conversion", placementId, type, platform, mediation, adUnitId, seq, properties,
        "location" to location, "conversion_source" to "by_rewarded",
    )

    fun reportCompleted(
        placementId: String, type: AdType, platform: AdPlatform, location: String, seq: String,
        properties: Map<String, Any?>, mediation: AdMediation, adUnitId: String,
    ) = keep("ad_complete", placementId, type, platform, mediation, adUnitId, seq, properties, "location" to location)
}
