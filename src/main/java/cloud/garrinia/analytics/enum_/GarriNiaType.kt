/*
 * Integer codes that GarriNia events carry for each ad format. IDLE is coded -1 and the others
 * count up from 0.
 */
package cloud.garrinia.analytics.enum_

/** Ad formats as GarriNia events code them; the names match IaaAdType. */
enum class GarriNiaType(val value: Int) {
    IDLE(-1),
    BANNER(0),
    INTERSTITIAL(1),
    NATIVE(2),
    REWARDED(3),
    REWARDED_INTERSTITIAL(4),
    APP_OPEN(5),
    MREC(6),
}
