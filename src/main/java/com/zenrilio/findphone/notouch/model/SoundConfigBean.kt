/*
 * Holds an id, a pop-show flag and two lists of strings, and flattens them into a Parcel. The
 * creator reads the values back in the same order writeToParcel wrote them.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class SoundConfigBean(
    val id: String = "default",
    val is_reward_pop_show: Boolean = false,
    val show_reward_ad_sound: MutableList<String> = mutableListOf(),
    val show_interstitial_ad_sound: MutableList<String> = mutableListOf()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here is the wire format: reordering these writes without changing createFromParcel
     * would swap the two lists or misread the flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(if (is_reward_pop_show) 1 else 0)
        dest.writeStringList(show_reward_ad_sound)
        dest.writeStringList(show_interstitial_ad_sound)
    }

    companion object CREATOR : Parcelable.Creator<SoundConfigBean> {
        override fun createFromParcel(parcel: Parcel): SoundConfigBean {
            // createStringArrayList builds a new ArrayList per list, which satisfies the
            // MutableList fields; the !! throws if either list reads back as null.
            return SoundConfigBean(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<SoundConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
