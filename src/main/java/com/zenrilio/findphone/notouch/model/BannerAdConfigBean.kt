/*
 * Holds one banner ad setting for each screen or step of the app, 23 in all, plus a string id, and
 * lets the whole bundle travel through a Parcel. Every setting defaults to a freshly built
 * IaaDefaultAdConfig, so a bean made with no arguments is complete. The Parcel constructor and
 * writeToParcel must handle fields in the same order, id first and then the 23 settings in
 * declaration order. CREATOR is how Android rebuilds the bean from a Parcel: createFromParcel
 * simply delegates to that constructor.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable
import com.solralin.ad.core.config.IaaDefaultAdConfig

/**
 * Being a data class, equality, hashCode and copy cover the id and all 23 settings, so copy(home =
 * x) replaces one screen's setting and keeps the rest.
 */
data class BannerAdConfigBean(
    val id : String = "banner_ad_config_default",
    val splash: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val guide: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val guide1: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val guide2: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val guide3: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val guide4: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val home: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val soundChoose: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val soundSelect: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val use: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val close: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val language: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val countDownTime: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val permission: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val exit: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val setting: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingSound: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingFlash: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingVibration: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val settingSensitivity: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val uninstallNote: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val uninstallReason: IaaDefaultAdConfig = IaaDefaultAdConfig(),
    val feature : IaaDefaultAdConfig = IaaDefaultAdConfig(),
) : Parcelable {

    // Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
    // the same position in both. Each read resolves the nested class through this class's loader.
    // Every value is forced non-null with !!, so a Parcel holding a null at any slot throws
    // NullPointerException instead of building a partial bean.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!,
        parcel.readParcelable<IaaDefaultAdConfig>(BannerAdConfigBean::class.java.classLoader,)!!
    ) {
    }

    // Writes id and then each setting in declaration order, passing the caller's flags on to every
    // nested writeParcelable call. Swapping two lines here without swapping the matching reads
    // would give both screens each other's settings on restore, since every slot holds the same
    // type.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(splash, flags)
        parcel.writeParcelable(guide, flags)
        parcel.writeParcelable(guide1, flags)
        parcel.writeParcelable(guide2, flags)
        parcel.writeParcelable(guide3, flags)
        parcel.writeParcelable(guide4, flags)
        parcel.writeParcelable(home, flags)
        parcel.writeParcelable(soundChoose, flags)
        parcel.writeParcelable(soundSelect, flags)
        parcel.writeParcelable(use, flags)
        parcel.writeParcelable(close, flags)
        parcel.writeParcelable(language, flags)
        parcel.writeParcelable(countDownTime, flags)
        parcel.writeParcelable(permission, flags)
        parcel.writeParcelable(exit, flags)
        parcel.writeParcelable(setting, flags)
        parcel.writeParcelable(settingSound, flags)
        parcel.writeParcelable(settingFlash, flags)
        parcel.writeParcelable(settingVibration, flags)
        parcel.writeParcelable(settingSensitivity, flags)
        parcel.writeParcelable(uninstallNote, flags)
        parcel.writeParcelable(uninstallReason, flags)
        // feature is the last slot, so it matches the final read in the Parcel constructor.
        parcel.writeParcelable(feature, flags)
    }

    // Returns 0 because this class writes only a string and nested parcelables, with no file
    // descriptors of its own.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up a static field named CREATOR, which naming the companion object CREATOR
    // supplies.
    companion object CREATOR : Parcelable.Creator<BannerAdConfigBean> {
        override fun createFromParcel(parcel: Parcel): BannerAdConfigBean {
            return BannerAdConfigBean(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill
         * in as it reads elements.
         */
        override fun newArray(size: Int): Array<BannerAdConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
