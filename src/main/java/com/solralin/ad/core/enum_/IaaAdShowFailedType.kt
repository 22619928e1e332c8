/*
 * Lists the reasons an ad show attempt can fail, each with its own negative code and a matching
 * snake_case message.
 */
package com.solralin.ad.core.enum_

import com.solralin.base.entity.IaaAdError

enum class IaaAdShowFailedType(private val code: Int = 0,private val message: String = "") {
    NO_FILL(-1,"no_fill"),
    TIME_INTERVAL_LIMIT(-2,"time_interval_limit"),
    VIEW_DESTROY(-3,"view_destroy"),
    SHOW_OTHER_AD(-4,"show_other_ad"),
    NO_MATCH_READY(-5,"no_match_ready"),
    NO_MATCH_HIGHEST_AD(-6,"no_match_highest_ad"),
    UNPROCESSED(-7,"unprocessed");

    /**
     * Builds a new IaaAdError from this constant's code and message.
     */
    fun format():IaaAdError{
        return IaaAdError(code,message)
    }
}
