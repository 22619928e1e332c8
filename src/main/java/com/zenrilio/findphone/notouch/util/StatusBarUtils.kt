/*
 * Looks up the platform's status_bar_height dimension for an activity and returns it in pixels, or
 * 0 when the activity is null.
 */
package com.zenrilio.findphone.notouch.util

import android.app.Activity

object StatusBarUtils {

    fun getStatusBarHeight(activity: Activity?): Int {
        val resourceId: Int? = activity?.resources?.getIdentifier("status_bar_height", "dimen", "android")
        return resourceId?.let { id -> activity?.resources?.getDimensionPixelSize(id)!! } ?: 0
    }
}
