/*
 * Holds the default look of a native ad as a data class that implements IaaNativeAdStyle, and
 * carries it across Android Parcels. writeToParcel flattens the properties in a fixed order, and
 * Creator.createFromParcel rebuilds an instance by reading that same sequence, so the two must
 * always change together. Nullable numbers and flags travel as a presence int followed by the
 * value. Enums travel by constant name, colors as plain strings and Rects as nested Parcelables.
 * CREATOR hands the Creator to the framework.
 */
package com.solralin.ad.core.config

import android.content.Context
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.solralin.ad.core.R
import com.solralin.ad.core.enum_.IaaNativeAdFlagPosition
import com.solralin.ad.core.enum_.IaaNativeAdLayout

/**
 * IAA Native 广告全局样式 — IaaNativeAdStyle 的 Parcelable 实现。
 *
 * @param id 样式 ID
 */
data class IaaNativeAdGlobalStyle(
    val id: String = "",
    override val enableClickRefresh: Boolean? = true,
    override val refreshInterval: Int? = 0,
    @param:LayoutRes @get:LayoutRes override var customLayoutRes: Int? = null,
    @param:DrawableRes @get:DrawableRes override var adFlagRes: Int? = R.drawable.iaa_ic_ad_flag,
    @param:DrawableRes @get:DrawableRes override var closeBtnRes: Int? = R.drawable.iaa_ic_native_ad_close_btn,
    override var textColor: String? = "#000000",
    override var bodyTextColor: String? = "#666666",
    override var btnColor: String? = "#8176FF",
    override var btnTextColor: String? = "#FFFFFF",
    override var bgColor: String? = "#FFFFFF",
    override var borderColor: String? = "#8176FF",
    override var borderRadius: Int? = 0,
    override var borderWidth: Rect? = Rect(0, 1, 0, 0),
    override var borderShow: Boolean? = true,
    override var shimmerColor: String? = "#05000000",
    override var isLimitClick: Boolean? = false,
    override var adFlagPosition: IaaNativeAdFlagPosition? = IaaNativeAdFlagPosition.TITLE_LEFT,
    override var shimmerShow: Boolean? = true,
    override var shimmerKeep: Boolean? = false,
    override var layout: IaaNativeAdLayout? = IaaNativeAdLayout.ICON_IMG_BTN,
    override var padding: Rect? = Rect(),
    override var mediaWidth: Int? = -1,
    override var mediaHeight: Int? = -1,
    override var iconRadius: Int? = -1,
    override var mediaRadius: Int? = -1,
    override var btnRadius: Int? = -1,
    override var closeBtnShow: Boolean? = false
) : IaaNativeAdStyle, Parcelable {

    // Each nullable Int or Boolean becomes either a single 0, or a 1 followed by its value. The
    // else block writes the 1 first and then yields the value, which the outer writeInt writes.
    // For refreshInterval = 30 the parcel gets 1 then 30. For null it gets only 0, and
    // createFromParcel then skips the second read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Booleans are stored as 1 or 0 after the presence marker, so true gives 1, 1 and false
        // gives 1, 0. The reader turns any nonzero second int into true.
        parcel.writeInt(if (enableClickRefresh == null) 0 else { parcel.writeInt(1); if (enableClickRefresh!!) 1 else 0 })
        parcel.writeInt(if (refreshInterval == null) 0 else { parcel.writeInt(1); refreshInterval!! })
        parcel.writeInt(if (customLayoutRes == null) 0 else { parcel.writeInt(1); customLayoutRes!! })
        parcel.writeInt(if (adFlagRes == null) 0 else { parcel.writeInt(1); adFlagRes!! })
        parcel.writeInt(if (closeBtnRes == null) 0 else { parcel.writeInt(1); closeBtnRes!! })
        // Color strings are written directly, even when null, because writeString accepts null and
        // readString returns it, so they need no presence marker.
        parcel.writeString(textColor)
        parcel.writeString(bodyTextColor)
        parcel.writeString(btnColor)
        parcel.writeString(btnTextColor)
        parcel.writeString(bgColor)
        parcel.writeString(borderColor)
        parcel.writeInt(if (borderRadius == null) 0 else { parcel.writeInt(1); borderRadius!! })
        // The Rect goes in as a nested Parcelable and may be null. The reader restores it using
        // this class's class loader.
        parcel.writeParcelable(borderWidth, flags)
        parcel.writeInt(if (borderShow == null) 0 else { parcel.writeInt(1); if (borderShow!!) 1 else 0 })
        parcel.writeString(shimmerColor)
        parcel.writeInt(if (isLimitClick == null) 0 else { parcel.writeInt(1); if (isLimitClick!!) 1 else 0 })
        // Enums are written by constant name after the marker. Reading uses valueOf, which throws
        // IllegalArgumentException when the name is not a constant of the reading side's enum, so
        // renaming a constant breaks parcels written under the old name.
        if (adFlagPosition == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeString(adFlagPosition!!.name) }
        parcel.writeInt(if (shimmerShow == null) 0 else { parcel.writeInt(1); if (shimmerShow!!) 1 else 0 })
        parcel.writeInt(if (shimmerKeep == null) 0 else { parcel.writeInt(1); if (shimmerKeep!!) 1 else 0 })
        if (layout == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeString(layout!!.name) }
        parcel.writeParcelable(padding, flags)
        // The -1 defaults for sizes and radii are sent like any other int, so after a round trip
        // they stay distinct from null.
        parcel.writeInt(if (mediaWidth == null) 0 else { parcel.writeInt(1); mediaWidth!! })
        parcel.writeInt(if (mediaHeight == null) 0 else { parcel.writeInt(1); mediaHeight!! })
        parcel.writeInt(if (iconRadius == null) 0 else { parcel.writeInt(1); iconRadius!! })
        parcel.writeInt(if (mediaRadius == null) 0 else { parcel.writeInt(1); mediaRadius!! })
        parcel.writeInt(if (btnRadius == null) 0 else { parcel.writeInt(1); btnRadius!! })
        // This is the last field written. A new property must be added here and read at the same
        // position in createFromParcel, or every later read shifts onto the wrong bytes.
        parcel.writeInt(if (closeBtnShow == null) 0 else { parcel.writeInt(1); if (closeBtnShow!!) 1 else 0 })
    }

    // Returns 0 because no property holds a file descriptor.
    override fun describeContents(): Int = 0

    // Every constructor argument is taken from the parcel, so the declared defaults never apply
    // during unparcelling. A null written for any property comes back as null. The id is read with
    // !! because writeToParcel always writes the non-null id.
    class Creator : Parcelable.Creator<IaaNativeAdGlobalStyle> {
        // Fields are read in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): IaaNativeAdGlobalStyle = IaaNativeAdGlobalStyle(
            id = parcel.readString()!!,
            enableClickRefresh = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            refreshInterval = if (parcel.readInt() == 0) null else parcel.readInt(),
            customLayoutRes = if (parcel.readInt() == 0) null else parcel.readInt(),
            adFlagRes = if (parcel.readInt() == 0) null else parcel.readInt(),
            closeBtnRes = if (parcel.readInt() == 0) null else parcel.readInt(),
            textColor = parcel.readString(),
            bodyTextColor = parcel.readString(),
            btnColor = parcel.readString(),
            btnTextColor = parcel.readString(),
            bgColor = parcel.readString(),
            borderColor = parcel.readString(),
            borderRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
            borderWidth = parcel.readParcelable(IaaNativeAdGlobalStyle::class.java.classLoader),
            borderShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            shimmerColor = parcel.readString(),
            isLimitClick = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            adFlagPosition = if (parcel.readInt() == 0) null else IaaNativeAdFlagPosition.valueOf(parcel.readString()!!),
            shimmerShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            shimmerKeep = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            layout = if (parcel.readInt() == 0) null else IaaNativeAdLayout.valueOf(parcel.readString()!!),
            padding = parcel.readParcelable(IaaNativeAdGlobalStyle::class.java.classLoader),
            mediaWidth = if (parcel.readInt() == 0) null else parcel.readInt(),
            mediaHeight = if (parcel.readInt() == 0) null else parcel.readInt(),
            iconRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
            mediaRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
            btnRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
            closeBtnShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )

        /**
         * Lets the framework allocate typed arrays when unparcelling collections of styles. Every
         * slot starts as null.
         */
        override fun newArray(size: Int): Array<IaaNativeAdGlobalStyle?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IaaNativeAdGlobalStyle> = Creator()
    }
}
