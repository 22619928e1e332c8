package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sends an id and an optional nested Value, which holds one switch flag, through a Parcel. The
 * writer emits the id, then a 1-or-0 presence int, then the Value's fields only when value is
 * present. createFromParcel reads that int to decide whether to call Value.createFromParcel or to
 * leave value null.
 */
data class AdStrategySwitch(
    val id: String = "ad_strategy_switch_default",
    val value: Value? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Presence flag for the optional value
        parcel.writeInt(if (value != null) 1 else 0)
        // When value is null nothing follows the flag, so the flag alone stops the reader from
        // reading bytes that were never written.
        value?.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    data class Value(
        var switch: Boolean = true
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Value writes no header of its own because the outer presence int covers it, so it
            // takes up a single int.
            parcel.writeInt(if (switch) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                return Value(
                    switch = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<AdStrategySwitch> {
        override fun createFromParcel(parcel: Parcel): AdStrategySwitch {
            return AdStrategySwitch(
                id = parcel.readString()!!,
                value = if (parcel.readInt() != 0) {
                    // Resolves to Value's companion CREATOR, which reads exactly the one switch
                    // int.
                    Value.createFromParcel(parcel)
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<AdStrategySwitch?> {
            return arrayOfNulls(size)
        }
    }
}
