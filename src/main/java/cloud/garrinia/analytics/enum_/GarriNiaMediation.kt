/*
 * Integer codes that GarriNia events carry for each ad mediation. IDLE is coded -1 and the others
 * count up from 0.
 */
package cloud.garrinia.analytics.enum_

/** Mediations as GarriNia events code them; the names match IaaAdMediation. */
enum class GarriNiaMediation(val value: Int) {
    IDLE(-1),
    MOPUB(0),
    MAX(1),
    HISAVANA(2),
    COMBO(3),
    TOPON(4),
    TRADPLUS(5),
    TOBID(6),
    ADMOB(7),
}
