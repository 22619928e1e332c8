/*
 * Bundles an id string with an optional Value of three boolean flags and makes both Parcelable.
 * The outer object writes the id and a presence flag, then hands off to Value, which stores each
 * boolean as an int. Reading mirrors writing field for field, so reordering either side shifts
 * every later read.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

//首页广告参数：tabAd、soundAd、backAd
data class MainTabConfig(
    val id: String = "home_ad_config_default",
    val value: MainTabConfig.Value? = null
): Parcelable {

    data class Value(
        var tabAd: Boolean = false,
        var soundAd: Boolean = false,
        var backAd: Boolean = false
        ): Parcelable {
        /**
         * Any nonzero int reads as true, and the values come back in the same tabAd, soundAd,
         * backAd order that writeToParcel uses below.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if(tabAd) 1 else 0)
            parcel.writeInt(if(soundAd) 1 else 0)
            parcel.writeInt(if(backAd) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MainTabConfig.Value> {
            override fun createFromParcel(parcel: Parcel): MainTabConfig.Value {
                return MainTabConfig.Value(parcel)
            }

            override fun newArray(size: Int): Array<MainTabConfig.Value?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The !! throws if the id slot holds null; a 0 flag leaves value null without reading any
     * further.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if(parcel.readInt() == 0) null else MainTabConfig.Value.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        if(value != null) {
            parcel.writeInt(1)
            value.writeToParcel(parcel, flags)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MainTabConfig> {
        override fun createFromParcel(parcel: Parcel): MainTabConfig {
            return MainTabConfig(parcel)
        }

        override fun newArray(size: Int): Array<MainTabConfig?> {
            return arrayOfNulls(size)
        }
    }

}
