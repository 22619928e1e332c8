/*
 * Error categories with negative codes; checkThrowException throws only when the remote-config
 * debug override is on.
 */
package com.solralin.base.enum_

import adbridge.RemoteConfigHolder

enum class IaaExceptionType(val code: Int) {
    INIT_ERROR(-1001),
    JSON_ERROR(-1002),
    EVENT_ERROR(-1003),
    AD_TYPE_ERROR(-1004),
    ;

    fun checkThrowException(message: String) {
        // A missing provider or null flag returns without throwing.
        val isDebug = RemoteConfigHolder.provider?.isDebugOverride ?: return
        if (isDebug) {
            throw Exception("[code: $code] message: $message")
        }
    }
}
