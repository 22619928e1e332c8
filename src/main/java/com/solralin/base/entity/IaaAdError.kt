package com.solralin.base.entity

/** An ad load or show failure. [canShowAdAgain]: the ad may stay cached and be shown later. */
data class IaaAdError(val code: Int, val message: String, val canShowAdAgain: Boolean = false)
