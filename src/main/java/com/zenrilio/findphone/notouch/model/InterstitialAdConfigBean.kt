/*
 * Holds one interstitial ad config per app screen or feature, plus an id, and lets the whole set
 * pass between Android components inside a Parcel. Every field defaults to a new
 * IaaDefaultAdConfig, so a bean built with no arguments is complete. writeToParcel and
 * createFromParcel must keep the same field order, because a Parcel is read back strictly in the
 * order it was written.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable
import com.solralin.ad.core.config.IaaDefaultAdConfig

/**
 * The constructor parameter order is the positional order createFromParcel relies on, so a new
 * field must go in at the same position here, in writeToParcel and in createFromParcel.
 */
data class InterstitialAdConfigBean(
    val id: String = "interstitial_ad_config_default",
    val guide: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val home: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingSound: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingFlash: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingVibration: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingSensitivity: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val soundChoose: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val createPasscode: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val voiceRecord: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val voiceText: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val splash: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val uninstallNote: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val soundSelect: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val feature: IaaDefaultAdConfig = IaaDefaultAdConfig()
) : Parcelable {

    /**
     * Writes the id string first, then the fourteen nested configs in declaration order, each
     * through its own Parcelable implementation with the caller's flags passed along.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(guide, flags)
        parcel.writeParcelable(home, flags)
        parcel.writeParcelable(settingSound, flags)
        parcel.writeParcelable(settingFlash, flags)
        parcel.writeParcelable(settingVibration, flags)
        parcel.writeParcelable(settingSensitivity, flags)
        parcel.writeParcelable(soundChoose, flags)
        parcel.writeParcelable(createPasscode, flags)
        parcel.writeParcelable(voiceRecord, flags)
        parcel.writeParcelable(voiceText, flags)
        parcel.writeParcelable(splash, flags)
        parcel.writeParcelable(uninstallNote, flags)
        parcel.writeParcelable(soundSelect, flags)
        parcel.writeParcelable(feature, flags)
    }

    /**
     * Returning 0 declares no special objects, such as file descriptors, in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR is what the Parcelable mechanism looks up to rebuild instances of this
     * class.
     */
    companion object CREATOR : Parcelable.Creator<InterstitialAdConfigBean> {
        override fun createFromParcel(parcel: Parcel): InterstitialAdConfigBean {
            // Reads map positionally onto the constructor, the first to id and the last to
            // feature. A null value throws through !!, so a mismatched parcel fails here instead
            // of yielding nulls.
            return InterstitialAdConfigBean(
                parcel.readString()!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable(InterstitialAdConfigBean::class.java.classLoader)!!
            )
        }

        /**
         * Returns an array of size nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<InterstitialAdConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
