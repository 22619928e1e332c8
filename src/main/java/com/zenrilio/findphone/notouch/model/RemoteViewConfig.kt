/*
 * Parcelable config holding an id and an optional single boolean flag. The outer class writes the
 * id, then a 0/1 presence marker, then hands off to the nested value's own parcel methods, so
 * reads must follow that same order.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class RemoteViewConfig(val id: String = "remote_view_config_default", val value: Value? = null) : Parcelable {
    data class Value(var `switch`: Boolean = true) : Parcelable {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The boolean is stored as an int, 1 for true and 0 for false. Reading treats any
            // nonzero int as true.
            dest.writeInt(if (switch) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                return Value(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }

    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The presence marker lets createFromParcel rebuild a null value; leaving it out would
        // shift every later read.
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

    companion object CREATOR : Parcelable.Creator<RemoteViewConfig> {
        override fun createFromParcel(parcel: Parcel): RemoteViewConfig {
            return RemoteViewConfig(parcel.readString()!!, if (parcel.readInt() == 0) null else Value.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<RemoteViewConfig?> {
            return arrayOfNulls(size)
        }
    }
}
