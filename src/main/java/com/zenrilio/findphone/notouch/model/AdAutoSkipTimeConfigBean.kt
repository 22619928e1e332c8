/*
 * Parcelable, shrink-kept config holding an id and an optional value whose time defaults to 5.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AdAutoSkipTimeConfigBean(val id: String = "ad_auto_skip_time_config_default", val value: Value? = null) :
    Parcelable {
    @Keep
    @Parcelize
    data class Value(var time: Int = 5) : Parcelable
}
