/*
 * Pairs an id string with an optional Value holding an int switch, which defaults to 1, and
 * serialises both through an Android Parcel. Writing puts the id, then a 1 or 0 presence flag,
 * then the switch int. The parcel constructor reads in the same order and passes the Value part to
 * the nested CREATOR.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class PermissionConfigBean (
    val id: String = "permission_config_default",
    val value: Value? = null
) : Parcelable {
    /**
     * A flag of 0 yields a null value; otherwise the next int becomes switch, so flag 1 followed
     * by 0 gives Value(switch = 0).
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if(parcel.readInt() == 0) null else Value.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if(value != null) {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    data class Value(
        var switch: Int = 1
    ): Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(switch)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                return Value(parcel)
            }

            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<PermissionConfigBean> {
        override fun createFromParcel(parcel: Parcel): PermissionConfigBean {
            return PermissionConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<PermissionConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
