/*
 * The ad networks an ad can be filled by. IDLE comes first, before any network.
 */
package com.solralin.base.enum_

/** The ad network that filled an ad (from the mediation's response info). */
enum class IaaAdPlatform {
    IDLE,
    ADMOB,
    INMOBI,
    FACEBOOK,
    VUNGLE,
    APPLOVIN,
    MINTEGRAL,
    UNITY_ADS,
    PANGLE,
    IRONSOURCE,
}
