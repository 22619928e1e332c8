/*
 * Holds a mode string, a maxPlan string and two AdConfigBean lists, d and p, and moves them
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel must follow the same
 * order: both strings, then d, then p, with each list written as a count followed by its elements.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class AdInterstitialBean(
    var mode: String = "",
    var maxPlan: String = "",
    var d: List<AdConfigBean> = ArrayList(),
    var p: List<AdConfigBean> = ArrayList()
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mode)
        parcel.writeString(maxPlan)
        // The size prefix tells the reader how many records to read back. An empty list writes
        // only 0, and the loop after it does nothing.
        parcel.writeInt(d.size)
        for (config in d) {
            // Elements are written back to back with no marker between them, so AdConfigBean's own
            // write and read must match exactly or every later field is misread.
            config.writeToParcel(parcel, flags)
        }
        parcel.writeInt(p.size)
        for (config in p) {
            config.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AdInterstitialBean> {
        override fun createFromParcel(parcel: Parcel): AdInterstitialBean {
            // The !! throws only if the string read back is null, which cannot happen for the
            // non-null strings writeToParcel writes.
            val mode = parcel.readString()!!
            val maxPlan = parcel.readString()!!
            val configCount = parcel.readInt()
            val configs = ArrayList<AdConfigBean>(configCount)
            for (i in 0 until configCount) {
                configs.add(AdConfigBean.CREATOR.createFromParcel(parcel))
            }
            val backupCount = parcel.readInt()
            val backupConfigs = ArrayList<AdConfigBean>(backupCount)
            for (i in 0 until backupCount) {
                backupConfigs.add(AdConfigBean.CREATOR.createFromParcel(parcel))
            }
            return AdInterstitialBean(mode, maxPlan, configs, backupConfigs)
        }

        override fun newArray(size: Int): Array<AdInterstitialBean?> {
            return arrayOfNulls(size)
        }
    }
}
