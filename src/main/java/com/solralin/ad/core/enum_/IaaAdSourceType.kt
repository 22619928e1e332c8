/*
 * Ad source kinds, each mapped to an integer value, with IDLE at -1.
 */
package com.solralin.ad.core.enum_

enum class IaaAdSourceType(val value:Int = 0) {
    IDLE(-1),
    BIDDING(0),
    WATERFALL(1)
}
