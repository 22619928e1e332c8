package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sends a Long time, whose default is 85800, and a switch flag through a Parcel, as a long
 * followed by a 1-or-0 int.
 */
data class AdPaidReportLimit(
    var time: Long = 85800L,
    var switch: Boolean = false
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(time)
        parcel.writeInt(if (switch) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdPaidReportLimit> {
        override fun createFromParcel(parcel: Parcel): AdPaidReportLimit {
            // Reads in the same order the fields were written, readLong before readInt, so each
            // value lands in the right field.
            return AdPaidReportLimit(
                time = parcel.readLong(),
                switch = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AdPaidReportLimit?> {
            return arrayOfNulls(size)
        }
    }
}
