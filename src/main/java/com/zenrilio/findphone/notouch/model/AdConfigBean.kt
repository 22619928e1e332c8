/*
 * Mutable, parcelable, shrink-kept ad placement settings; every field has a default, so an
 * instance can be built with no arguments.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AdConfigBean(
    var placementId: String = "",
    var buttonColor: String = "#E77421",
    var layoutId: String = "icon_img_btn",
    var abLayoutId: String = "",
    var fbLayoutId: String = "",
    var show: Boolean = true,
    var start: Int = 0,
    var end: Int = 0,
    var isCached: Boolean = true,
) : Parcelable
