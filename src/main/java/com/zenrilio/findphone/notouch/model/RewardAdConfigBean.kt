/*
 * Parcelable bean pairing an id with two ad config objects, written and read in the fixed order
 * id, homeIcon, soundChoose.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable
import com.solralin.ad.core.config.IaaDefaultAdConfig

data class RewardAdConfigBean(
    val id: String = "rewarded_ad_config_default",
    val homeIcon: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val soundChoose: IaaDefaultAdConfig = IaaDefaultAdConfig()
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Each ad config is written through its own Parcelable implementation rather than field by
        // field.
        dest.writeParcelable(homeIcon, flags)
        dest.writeParcelable(soundChoose, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RewardAdConfigBean> {
        override fun createFromParcel(parcel: Parcel): RewardAdConfigBean {
            return RewardAdConfigBean(
                parcel.readString()!!,
                parcel.readParcelable<IaaDefaultAdConfig>(RewardAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaDefaultAdConfig>(RewardAdConfigBean::class.java.classLoader)!!,
            )
        }

        override fun newArray(size: Int): Array<RewardAdConfigBean?> {
            return arrayOfNulls(size)
        }
    }

}
