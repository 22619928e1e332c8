/*
 * Holds an id and two IaaDefaultAdConfig values, normal and back, and flattens them into a Parcel.
 * Each IaaDefaultAdConfig is written as a nested Parcelable, and the creator reads the id and then
 * both configs in the same order.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

import com.solralin.ad.core.config.IaaDefaultAdConfig

data class SplashAdConfigBean(
    val id: String = "splash_ad_config_default",
    val normal: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val back: IaaDefaultAdConfig = IaaDefaultAdConfig()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // Passing flags on keeps the nested writes under the same write flags as this object.
        dest.writeParcelable(normal, flags)
        dest.writeParcelable(back, flags)
    }

    companion object CREATOR : Parcelable.Creator<SplashAdConfigBean> {
        override fun createFromParcel(parcel: Parcel): SplashAdConfigBean {
            // readParcelable uses this class's class loader to find the IaaDefaultAdConfig
            // creator, and reads normal before back to match the writes; the !! throws if a value
            // reads back as null.
            return SplashAdConfigBean(
                parcel.readString()!!,
                parcel.readParcelable<IaaDefaultAdConfig>(SplashAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaDefaultAdConfig>(SplashAdConfigBean::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<SplashAdConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
