/*
 * Holds an id, a refresh flag and a count, with defaults "default", true and 1, and moves them
 * through a Parcel in that field order.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class HomeNativeRefreshConfig(

   var id: String = "default",

   var isRefresh: Boolean = true,

    var refreshChangeCount: Int = 1

) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The flag is stored as 1 or 0, and the constructor reads any nonzero int as true, so 1
        // gives true.
        dest.writeInt(if (isRefresh) 1 else 0)
        dest.writeInt(refreshChangeCount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HomeNativeRefreshConfig> {
            override fun createFromParcel(parcel: Parcel): HomeNativeRefreshConfig {
                return HomeNativeRefreshConfig(parcel)
            }

            override fun newArray(size: Int): Array<HomeNativeRefreshConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
