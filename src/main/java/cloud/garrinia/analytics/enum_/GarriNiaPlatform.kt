/*
 * Integer codes that GarriNia events carry for each ad network. IDLE is coded -1 and the others
 * count up from 0.
 */
package cloud.garrinia.analytics.enum_

/** Ad networks as GarriNia events code them; the names match IaaAdPlatform. */
enum class GarriNiaPlatform(val value: Int) {
    IDLE(-1),
    ADMOB(0),
    INMOBI(1),
    FACEBOOK(2),
    VUNGLE(3),
    APPLOVIN(4),
    MINTEGRAL(5),
    UNITY_ADS(6),
    PANGLE(7),
    IRONSOURCE(8),
}
