/*
 * Holds an id and an optional switch value and passes them through an Android Parcel.
 * writeToParcel writes the id, then an int flag, then the nested Value only when it is present.
 * The Parcel constructor reads them back in that same order, so both sides must change together.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class AuthorizationStateConfigBean(
    val id: String = "show_authorization_state_default",

    val value: Value? = null
) : Parcelable {
    /**
     * Reads the id, then the presence flag: 0 gives a null value, and any other int reads a Value
     * from the following bytes.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else Value.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Writing 1 before the Value, or 0 in its place, lets the reader tell a null value from a
        // present one.
        if (value != null) {
            dest.writeInt(1)
            value.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthorizationStateConfigBean> {
            override fun createFromParcel(parcel: Parcel): AuthorizationStateConfigBean {
                return AuthorizationStateConfigBean(parcel)
            }

            override fun newArray(size: Int): Array<AuthorizationStateConfigBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Value(
        var switch: Int = 1
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readInt()
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(switch)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Value> {
                override fun createFromParcel(parcel: Parcel): Value {
                    return Value(parcel)
                }

                override fun newArray(size: Int): Array<Value?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
