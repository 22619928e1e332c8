/*
 * The read-only attributes analytics takes from an ad: identity, type, network, mediation,
 * placement, load time, revenue with its currency and precision, plus two maps of extra values.
 * Everything is a val, so consumers cannot change an ad through this interface.
 */
package com.solralin.base.entity

import com.solralin.base.enum_.IaaAdLevel
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdPlatform
import com.solralin.base.enum_.IaaAdType

/** What analytics reads of an ad (every ad object is one). */
interface IaaAdInfo {
    val placementId: String
    val type: IaaAdType
    val platform: IaaAdPlatform
    val seq: String
    val mediation: IaaAdMediation
    val adUnitId: String
    val location: String
    val level: IaaAdLevel
    val loadDuration: Long
    val revenue: Double
    val currency: String
    val precision: String
    val properties: Map<String, Any?>
    val conversionProperties: Map<String, Any?>
}
