/*
 * Holds one global setting, testDeviceId, which debug code reads. It starts as an empty string.
 */
package com.solralin.ad.core.config

/** Ad debugging settings: the test device that gets test ads and the consent debug form in debug mode. */
object IaaAdDebuggerConfig {
    var testDeviceId: String = ""
}
