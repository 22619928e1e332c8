/*
 * Parcelable config for a notification time window: an id plus an optional value holding start and
 * end time strings and two flags. The outer write puts the id, then a 0/1 presence marker, then
 * the value's fields. createFromParcel reads them back in that same order.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class SilentNotificationConfigBean(val id: String = "night_silent_notification_config", val value: Value? = null) : Parcelable {
    data class Value(
        var startTime: String = "22:00",
        var endTime: String = "22:00",
        var nextDaySend: Boolean = true,
        var isAlwaysPush: Boolean = false
    ) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(startTime)
            dest.writeString(endTime)
            // Flags are stored as ints, 1 for true and 0 for false, and read back as true for any
            // nonzero int.
            dest.writeInt(if (nextDaySend) 1 else 0)
            dest.writeInt(if (isAlwaysPush) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                return Value(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A null value is written as a lone 0, so reading stops after the marker.
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            value.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SilentNotificationConfigBean> {
        override fun createFromParcel(parcel: Parcel): SilentNotificationConfigBean {
            return SilentNotificationConfigBean(parcel.readString()!!, if (parcel.readInt() == 0) null else Value.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<SilentNotificationConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
