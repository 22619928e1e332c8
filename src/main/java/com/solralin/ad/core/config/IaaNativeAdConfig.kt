/*
 * Carries the settings for one native ad placement: ad unit id lists, interval, wait and refresh
 * rules, and nullable style overrides. It is made Parcelable by hand, so an instance can travel
 * through a Parcel and be rebuilt later. writeToParcel writes every field in a fixed order, and
 * Creator.createFromParcel reads them back in exactly that order. Int lists go out as a count
 * followed by the elements, and enums go out by name. Rects go through writeParcelable. Adding,
 * removing or reordering a field means changing both methods in step.
 */
package com.solralin.ad.core.config

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.solralin.ad.core.enum_.IaaNativeAdFlagPosition
import com.solralin.ad.core.enum_.IaaNativeAdLayout
import java.io.Serializable
import java.util.HashMap

/**
 * 原生广告配置
 */
data class IaaNativeAdConfig(
    override val adUnitIds: List<String> = emptyList(),
    override val highestAdUnitIds: List<String> = emptyList(),
    override val ignoreIntervalIndexes: List<Int> = emptyList(),
    /** 是否忽略间隔 */
    override val ignoreInterval: Boolean = false,
    override val waitHighPriorityAd: Boolean = false,
    override val waitIndexes: List<Int> = emptyList(),
    override val waitTime: Long = 0L,
    override val location: String = "",
    override val tag: String = "",
    override val extras: HashMap<String, Serializable>? = null,
    override val preloadAfterShowSceneKeys: List<String> = emptyList(),
    override val show: Boolean = true,
    override val refreshIndexes: List<Int> = emptyList(),
    override val enableClickRefresh: Boolean? = null,
    override val refreshInterval: Int? = null,

    // 自定义布局
    @LayoutRes override var customLayoutRes: Int? = null,

    // 样式
    @DrawableRes override var adFlagRes: Int? = null,

    @DrawableRes override var closeBtnRes: Int? = null,

    override var textColor: String? = null,
    override var bodyTextColor: String? = null,

    override var btnColor: String? = null,
    override var btnTextColor: String? = null,

    override var bgColor: String? = null,

    override var borderColor: String? = null,
    override var borderWidth: Rect? = null,
    override var borderRadius: Int? = null,
    override var borderShow: Boolean? = null,

    override var shimmerColor: String? = null,

    override var isLimitClick: Boolean? = null,

    override var adFlagPosition: IaaNativeAdFlagPosition? = null,

    override var shimmerShow: Boolean? = null,
    override var shimmerKeep: Boolean? = null,

    override var layout: IaaNativeAdLayout? = null,
    override var padding: Rect? = null,

    override var mediaWidth: Int? = null,
    override var mediaHeight: Int? = null,

    override var iconRadius: Int? = null,
    override var mediaRadius: Int? = null,
    override var btnRadius: Int? = null,
    override var closeBtnShow: Boolean? = null
) : IaaAdConfig, IaaNativeAdStyle, Parcelable {

    // Returns 0 because nothing written here is a file descriptor or another special object.
    override fun describeContents(): Int = 0

    /**
     * 写入 Parcel；可空字段先写 0/1 标记，再写值，顺序须与 [Creator.createFromParcel] 一致。
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The reader uses createStringArrayList with !!, which works because these lists are
        // non-null and never written as null.
        dest.writeStringList(adUnitIds)
        dest.writeStringList(highestAdUnitIds)
        // An int list is written as its size and then each element, so [2, 5] becomes 2, 2, 5. The
        // reader's List(size) { readInt() } then consumes exactly that many ints.
        dest.writeInt(ignoreIntervalIndexes.size)
        for (value in ignoreIntervalIndexes) {
            dest.writeInt(value)
        }
        // A Boolean is written as 1 or 0, and the reader treats any non-zero int as true.
        dest.writeInt(if (ignoreInterval) 1 else 0)
        dest.writeInt(if (waitHighPriorityAd) 1 else 0)
        dest.writeInt(waitIndexes.size)
        for (value in waitIndexes) {
            dest.writeInt(value)
        }
        // Must stay a long, to match readLong in the reader.
        dest.writeLong(waitTime)
        // location and tag are non-null Strings, which keeps the reader's readString()!! from
        // throwing.
        dest.writeString(location)
        dest.writeString(tag)
        // Written as a presence flag, then the entry count, then key/value pairs. For example, a
        // one-entry map writes 1, 1, key, value. An empty map writes 1, 0 and comes back as an
        // empty map, not as null.
        if (extras == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(extras.size)
            for ((key, value) in extras) {
                dest.writeString(key)
                // Each value goes through Java serialization, and the reader gets it back with
                // readSerializable.
                dest.writeSerializable(value)
            }
        }
        dest.writeStringList(preloadAfterShowSceneKeys)
        dest.writeInt(if (show) 1 else 0)
        dest.writeInt(refreshIndexes.size)
        for (value in refreshIndexes) {
            dest.writeInt(value)
        }
        // Three states come out of the two ints: null writes 0, false writes 1, 0, and true writes
        // 1, 1.
        if (enableClickRefresh == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (enableClickRefresh) 1 else 0)
        }
        if (refreshInterval == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(refreshInterval)
        }
        // customLayoutRes is a var, so Kotlin cannot smart-cast it. Copying it into a local val
        // lets writeInt take a non-null Int. The same pattern repeats for each nullable var Int
        // below.
        val customLayoutRes = this.customLayoutRes
        if (customLayoutRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(customLayoutRes)
        }
        val adFlagRes = this.adFlagRes
        if (adFlagRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(adFlagRes)
        }
        val closeBtnRes = this.closeBtnRes
        if (closeBtnRes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(closeBtnRes)
        }
        // These colour strings may be null, and writeString/readString carry the null through
        // without a separate flag.
        dest.writeString(textColor)
        dest.writeString(bodyTextColor)
        dest.writeString(btnColor)
        dest.writeString(btnTextColor)
        dest.writeString(bgColor)
        dest.writeString(borderColor)
        // writeParcelable records a null Rect on its own, and the reader passes this class's class
        // loader to rebuild it.
        dest.writeParcelable(borderWidth, flags)
        val borderRadius = this.borderRadius
        if (borderRadius == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(borderRadius)
        }
        if (borderShow == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // borderShow is a var and cannot be smart-cast, so "== true" turns the nullable value
            // into a plain Boolean.
            dest.writeInt(if (borderShow == true) 1 else 0)
        }
        dest.writeString(shimmerColor)
        if (isLimitClick == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isLimitClick == true) 1 else 0)
        }
        // An enum is stored by its constant name. If the name is not a constant of the reading
        // side's enum, valueOf in the reader throws.
        if (adFlagPosition == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(adFlagPosition?.name)
        }
        if (shimmerShow == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (shimmerShow == true) 1 else 0)
        }
        if (shimmerKeep == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (shimmerKeep == true) 1 else 0)
        }
        if (layout == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(layout?.name)
        }
        // Handled the same way as borderWidth: nullable, and written through writeParcelable.
        dest.writeParcelable(padding, flags)
        val mediaWidth = this.mediaWidth
        if (mediaWidth == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(mediaWidth)
        }
        val mediaHeight = this.mediaHeight
        if (mediaHeight == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(mediaHeight)
        }
        val iconRadius = this.iconRadius
        if (iconRadius == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(iconRadius)
        }
        val mediaRadius = this.mediaRadius
        if (mediaRadius == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(mediaRadius)
        }
        val btnRadius = this.btnRadius
        if (btnRadius == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(btnRadius)
        }
        // This is the last field written, and it must also stay the last argument read in
        // createFromParcel.
        if (closeBtnShow == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (closeBtnShow == true) 1 else 0)
        }
    }

    // Kotlin evaluates named arguments in the order they appear at the call site. That makes the
    // textual order of the arguments below, not the constructor's parameter order, the order in
    // which the Parcel is read. Each line must line up with the matching write.
    class Creator : Parcelable.Creator<IaaNativeAdConfig> {
        override fun createFromParcel(parcel: Parcel): IaaNativeAdConfig {
            return IaaNativeAdConfig(
                adUnitIds = parcel.createStringArrayList()!!,
                highestAdUnitIds = parcel.createStringArrayList()!!,
                ignoreIntervalIndexes = List(parcel.readInt()) { parcel.readInt() },
                ignoreInterval = parcel.readInt() != 0,
                waitHighPriorityAd = parcel.readInt() != 0,
                waitIndexes = List(parcel.readInt()) { parcel.readInt() },
                waitTime = parcel.readLong(),
                location = parcel.readString()!!,
                tag = parcel.readString()!!,
                extras = if (parcel.readInt() == 0) {
                    // A 0 flag means extras was null when written, so no count or entries follow
                    // it.
                    null
                } else {
                    // This count is the size written after the flag, and it is also used as the
                    // HashMap's initial capacity.
                    val size = parcel.readInt()
                    // readString and readSerializable return nullable types, so the map is filled
                    // with nullable types and then cast without a per-entry check.
                    @Suppress("UNCHECKED_CAST")
                    (HashMap<String?, Serializable?>(size).apply {
                        repeat(size) {
                            // Keys come from a map on the writing side, so a well-formed stream
                            // holds no duplicate keys.
                            put(parcel.readString(), parcel.readSerializable())
                        }
                    } as HashMap<String, Serializable>)
                },
                preloadAfterShowSceneKeys = parcel.createStringArrayList()!!,
                show = parcel.readInt() != 0,
                refreshIndexes = List(parcel.readInt()) { parcel.readInt() },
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
                borderWidth = parcel.readParcelable(IaaNativeAdConfig::class.java.classLoader),
                borderRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
                borderShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                shimmerColor = parcel.readString(),
                isLimitClick = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                adFlagPosition = if (parcel.readInt() == 0) null else IaaNativeAdFlagPosition.valueOf(parcel.readString()!!),
                shimmerShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                shimmerKeep = if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                layout = if (parcel.readInt() == 0) null else IaaNativeAdLayout.valueOf(parcel.readString()!!),
                padding = parcel.readParcelable(IaaNativeAdConfig::class.java.classLoader),
                mediaWidth = if (parcel.readInt() == 0) null else parcel.readInt(),
                mediaHeight = if (parcel.readInt() == 0) null else parcel.readInt(),
                iconRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
                mediaRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
                btnRadius = if (parcel.readInt() == 0) null else parcel.readInt(),
                closeBtnShow = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of nulls for the framework to fill when it reads arrays of this type.
         */
        override fun newArray(size: Int): Array<IaaNativeAdConfig?> = arrayOfNulls(size)
    }

    // Android looks up a public static CREATOR field on a Parcelable class, and @JvmField makes
    // this companion property exactly that field.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IaaNativeAdConfig> = Creator()
    }
}
