/*
 * Resolves an ad unit's level by name from the remote-config level map, defaulting to IDLE.
 */
package com.solralin.base.enum_

import adbridge.RemoteConfigHolder

enum class IaaAdLevel(val value: Int) {
    IDLE(-1),
    LOW(0),
    MID(1),
    HIGH(2);

    companion object {
        fun fromMap(adUnitId: String): IaaAdLevel {
            return try {
                // Names must match exactly, e.g. "HIGH" gives HIGH, while "high" makes valueOf
                // throw and yields IDLE.
                valueOf(RemoteConfigHolder.provider?.getAdUnitLevelMap()?.get(adUnitId) ?: IDLE.name)
            } catch (e: IllegalArgumentException) {
                IDLE
            }
        }
    }
}
