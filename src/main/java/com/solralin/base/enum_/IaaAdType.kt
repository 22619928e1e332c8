/*
 * Ad formats with integer codes, plus a name lookup that never throws.
 */
package com.solralin.base.enum_

enum class IaaAdType(val value: Int) {
    IDLE(-1),
    BANNER(0),
    INTERSTITIAL(1),
    NATIVE(2),
    REWARDED(3),
    REWARDED_INTERSTITIAL(4),
    APP_OPEN(5),
    MREC(6),
    ;

    companion object {
        /**
         * Matches constant names exactly, e.g. "BANNER" gives BANNER while "banner" gives IDLE.
         */
        fun safeValueOf(value: String): IaaAdType {
            return try {
                valueOf(value)
            } catch (e: IllegalArgumentException) {
                IDLE
            }
        }
    }

}
