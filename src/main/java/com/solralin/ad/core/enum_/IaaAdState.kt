/*
 * Lifecycle states an ad can be in, from INITIAL to DESTROYED.
 */
package com.solralin.ad.core.enum_

enum class IaaAdState {
    INITIAL,
    LOADING,
    SUCCESS,
    FAILURE,
    SHOWING,
    DESTROYED,
}
