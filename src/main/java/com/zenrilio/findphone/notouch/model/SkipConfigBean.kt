/*
 * Holds a text color string and a show flag, and flattens them into a Parcel so the object can be
 * passed through a Bundle or Intent.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class SkipConfigBean(
    var textColor: String = "#88C9FF",
    var show: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(textColor)
        dest.writeInt(if (show) 1 else 0)
    }


    companion object CREATOR : Parcelable.Creator<SkipConfigBean> {
        override fun createFromParcel(parcel: Parcel): SkipConfigBean {
            // Reads fields back in the order writeToParcel wrote them, where any nonzero int
            // becomes true; the !! throws if the string read back is null.
            return SkipConfigBean(parcel.readString()!!, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SkipConfigBean?> {
            return arrayOfNulls(size)
        }
    }

}
