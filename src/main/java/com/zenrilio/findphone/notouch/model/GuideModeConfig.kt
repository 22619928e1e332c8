/*
 * Carries an id and an optional nested Value, whose switch defaults to 2, and moves them through a
 * Parcel. writeToParcel writes the id, an int presence flag and then the Value if there is one,
 * and the constructor reads them back in that order.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class GuideModeConfig(
    val id: String = "guide_mode_config_default",

    val value: Value? = null
) : Parcelable {
    /**
     * readString()!! throws if the id slot holds null. The flag read next decides whether a Value
     * follows, with 0 meaning none.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else Value.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The 1 or 0 marker is what the constructor checks before reading a Value.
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
        val CREATOR = object : Parcelable.Creator<GuideModeConfig> {
            override fun createFromParcel(parcel: Parcel): GuideModeConfig {
                return GuideModeConfig(parcel)
            }

            override fun newArray(size: Int): Array<GuideModeConfig?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Value parcels only its single int, so its reader and writer each use exactly one int from
     * the stream.
     */
    data class Value(
        var switch: Int = 2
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
