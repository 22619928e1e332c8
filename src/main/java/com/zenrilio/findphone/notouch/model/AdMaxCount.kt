package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sends a placement id, a show limit and a cached flag through a Parcel, in the order string, int,
 * then the Boolean written as an int.
 */
data class AdMaxCount(
    var placementId: String = "",
    var showMaxCount: Int = 0,
    var isCached: Boolean = true
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(placementId)
        parcel.writeInt(showMaxCount)
        // Writes true as 1 and false as 0. The reader treats any nonzero value as true, so both
        // values read back unchanged.
        parcel.writeInt(if (isCached) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdMaxCount> {
        override fun createFromParcel(parcel: Parcel): AdMaxCount {
            return AdMaxCount(
                placementId = parcel.readString()!!,
                showMaxCount = parcel.readInt(),
                isCached = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AdMaxCount?> {
            return arrayOfNulls(size)
        }
    }
}
