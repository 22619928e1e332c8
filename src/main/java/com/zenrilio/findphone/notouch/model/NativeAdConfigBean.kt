/*
 * Holds one id string plus thirty IaaNativeAdConfig values and carries them across Android Parcel
 * boundaries. writeToParcel writes the id, then every config in a fixed sequence. The CREATOR
 * rebuilds the bean by reading that same sequence back and passing the values to the constructor
 * by position. The two methods share nothing but that order, so they must change together.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable
import com.solralin.ad.core.config.IaaNativeAdConfig

/**
 * Every parameter has a default, so NativeAdConfigBean() gives the fixed id and a no-argument
 * IaaNativeAdConfig in each slot. Being a data class, equality and copy() cover all thirty-one
 * properties.
 */
data class NativeAdConfigBean(
    val id: String = "native_ad_config_default",
    val splash: IaaNativeAdConfig = IaaNativeAdConfig(),
    val splashPreload: IaaNativeAdConfig = IaaNativeAdConfig(),
    val splashFirstPreload: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guidePreload: IaaNativeAdConfig = IaaNativeAdConfig(),
    val homePreload: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guide: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guide1: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guide2: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guide3: IaaNativeAdConfig = IaaNativeAdConfig(),
    val guide4: IaaNativeAdConfig = IaaNativeAdConfig(),
    val language: IaaNativeAdConfig = IaaNativeAdConfig(),
    val languageFirst: IaaNativeAdConfig = IaaNativeAdConfig(),
    val languageFirstPreload: IaaNativeAdConfig = IaaNativeAdConfig(),
    val home: IaaNativeAdConfig = IaaNativeAdConfig(),
    val homeN: IaaNativeAdConfig = IaaNativeAdConfig(),
    val soundChoose: IaaNativeAdConfig = IaaNativeAdConfig(),
    val soundSelect: IaaNativeAdConfig = IaaNativeAdConfig(),
    val use: IaaNativeAdConfig = IaaNativeAdConfig(),
    val close: IaaNativeAdConfig = IaaNativeAdConfig(),
    val countDownTime: IaaNativeAdConfig = IaaNativeAdConfig(),
    val permission: IaaNativeAdConfig = IaaNativeAdConfig(),
    val exit: IaaNativeAdConfig = IaaNativeAdConfig(),
    val setting: IaaNativeAdConfig = IaaNativeAdConfig(),
    val settingSound: IaaNativeAdConfig = IaaNativeAdConfig(),
    val settingFlash: IaaNativeAdConfig = IaaNativeAdConfig(),
    val settingVibration: IaaNativeAdConfig = IaaNativeAdConfig(),
    val settingSensitivity: IaaNativeAdConfig = IaaNativeAdConfig(),
    val uninstallNote: IaaNativeAdConfig = IaaNativeAdConfig(),
    val uninstallReason: IaaNativeAdConfig = IaaNativeAdConfig(),
    val feature: IaaNativeAdConfig = IaaNativeAdConfig(),
) : Parcelable {

    // The write order is the wire format. It matches the constructor's parameter order so that
    // createFromParcel can read positionally. Two neighbours written in swapped order, such as
    // home and homeN, would come back swapped with no error, because both have the same type.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is a non-null String, so writeString never stores a null here, and the readString()!!
        // on the other side holds for bytes this method wrote.
        parcel.writeString(id)
        // writeParcelable requires IaaNativeAdConfig to be Parcelable. It records the nested
        // object's class name ahead of its contents, which is why the reading side must pass a
        // class loader. The caller's flags are forwarded to each nested write unchanged.
        parcel.writeParcelable(splash, flags)
        parcel.writeParcelable(splashPreload, flags)
        parcel.writeParcelable(splashFirstPreload, flags)
        parcel.writeParcelable(guidePreload, flags)
        parcel.writeParcelable(homePreload, flags)
        parcel.writeParcelable(guide, flags)
        parcel.writeParcelable(guide1, flags)
        parcel.writeParcelable(guide2, flags)
        parcel.writeParcelable(guide3, flags)
        parcel.writeParcelable(guide4, flags)
        parcel.writeParcelable(language, flags)
        parcel.writeParcelable(languageFirst, flags)
        parcel.writeParcelable(languageFirstPreload, flags)
        parcel.writeParcelable(home, flags)
        parcel.writeParcelable(homeN, flags)
        parcel.writeParcelable(soundChoose, flags)
        parcel.writeParcelable(soundSelect, flags)
        parcel.writeParcelable(use, flags)
        parcel.writeParcelable(close, flags)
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
        parcel.writeParcelable(feature, flags)
    }

    // Returns 0, so the bean declares no file descriptors among its own fields.
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NativeAdConfigBean> {
            // Reads the string and then thirty configs in exactly the order writeToParcel wrote
            // them, and feeds them to the primary constructor positionally. Each !! turns a null
            // read into a NullPointerException rather than a half-built bean. Each nested read
            // uses this class's class loader to resolve the IaaNativeAdConfig class name stored in
            // the parcel. A parcel written with fewer or reordered fields misaligns every later
            // read.
            override fun createFromParcel(parcel: Parcel): NativeAdConfigBean = NativeAdConfigBean(
                parcel.readString()!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
                parcel.readParcelable<IaaNativeAdConfig>(NativeAdConfigBean::class.java.classLoader)!!,
            )

            // Gives the platform a typed array of the requested size, for example four null slots
            // for size 4, which it fills when unparceling arrays of this bean.
            override fun newArray(size: Int): Array<NativeAdConfigBean?> = arrayOfNulls(size)
        }
    }
}
