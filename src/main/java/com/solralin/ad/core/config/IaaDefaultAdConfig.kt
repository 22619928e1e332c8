/*
 * Holds one ad placement's settings as an immutable value with defaults, and moves it through
 * Android Parcels by hand-written code. writeToParcel writes every field in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order. Int lists are written as a count
 * followed by the elements, booleans as 1 or 0, and extras as a presence flag, a count, then
 * key/value pairs. Any change to field order or encoding must be made in both methods, or later
 * fields are read from the wrong positions.
 */
package com.solralin.ad.core.config

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * 广告配置类
 */
data class IaaDefaultAdConfig(
    override val adUnitIds: List<String> = emptyList(),             // 广告位ID
    override val highestAdUnitIds: List<String> = emptyList(),      // 优选广告位ID
    override val ignoreIntervalIndexes: List<Int> = emptyList(),    // 忽略间隔索引
    override val ignoreInterval: Boolean = false,                   // 是否忽略间隔
    override val waitHighPriorityAd: Boolean = false,               // 是否等待高优先级广告
    override val waitIndexes: List<Int> = emptyList(),              // 等待广告索引
    override val waitTime: Long = 0L,                               // 等待广告时间
    override val location: String = "",                             // 位置
    override val tag: String = "",                                  // 标签
    override val extras: HashMap<String, Serializable>? = null,              // 额外数据
    override val preloadAfterShowSceneKeys: List<String> = emptyList(),      // 展示后预加广告的场景
    override val show: Boolean = true,                              // 是否展示
    override val refreshIndexes: List<Int> = emptyList()                     // 刷新索引
) : IaaAdConfig, Parcelable {

    //region Parcelable
    override fun describeContents(): Int {
        // Returning 0 tells Android the parcel carries no special objects such as file
        // descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(adUnitIds)
        dest.writeStringList(highestAdUnitIds)
        // The count lets the reader know how many ints follow; for example, [2, 5] is written as
        // 2, 2, 5.
        dest.writeInt(ignoreIntervalIndexes.size)
        for (index in ignoreIntervalIndexes) {
            dest.writeInt(index)
        }
        // A boolean is stored as 1 or 0; on reading, any nonzero value becomes true.
        dest.writeInt(if (ignoreInterval) 1 else 0)
        dest.writeInt(if (waitHighPriorityAd) 1 else 0)
        dest.writeInt(waitIndexes.size)
        for (index in waitIndexes) {
            dest.writeInt(index)
        }
        dest.writeLong(waitTime)
        dest.writeString(location)
        dest.writeString(tag)

        // 手动序列化extras
        if (extras == null) {
            // A 0 flag lets the reader restore null instead of an empty map. Otherwise a 1 flag is
            // followed by the size and then each key with its value.
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(extras.size)
            for ((key, value) in extras) {
                dest.writeString(key)
                // Values go through Java serialization, so each value's whole object graph must be
                // serializable.
                dest.writeSerializable(value)
            }
        }

        // These last three fields come after extras and must keep this position on the read side
        // too.
        dest.writeStringList(preloadAfterShowSceneKeys)
        dest.writeInt(if (show) 1 else 0)
        dest.writeInt(refreshIndexes.size)
        for (index in refreshIndexes) {
            dest.writeInt(index)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IaaDefaultAdConfig> = object : Parcelable.Creator<IaaDefaultAdConfig> {
            override fun createFromParcel(source: Parcel): IaaDefaultAdConfig {
                // Each read below mirrors one write in writeToParcel, in the same order.
                val adUnitIds = source.createStringArrayList()
                val highestAdUnitIds = source.createStringArrayList()
                val ignoreIntervalIndexesSize = source.readInt()
                // The capacity comes from the count read just before, and the loop reads exactly
                // that many ints.
                val ignoreIntervalIndexes = ArrayList<Int>(ignoreIntervalIndexesSize)
                for (i in 0 until ignoreIntervalIndexesSize) {
                    ignoreIntervalIndexes.add(source.readInt())
                }
                val ignoreInterval = source.readInt() != 0
                val waitHighPriorityAd = source.readInt() != 0
                val waitIndexesSize = source.readInt()
                val waitIndexes = ArrayList<Int>(waitIndexesSize)
                for (i in 0 until waitIndexesSize) {
                    waitIndexes.add(source.readInt())
                }

                val waitTime = source.readLong()
                val location = source.readString()
                val tag = source.readString()

                // 手动反序列化extras
                val extrasExists = source.readInt() != 0
                val extras = if (extrasExists) {
                    val extrasSize = source.readInt()
                    val extras = HashMap<String?, Serializable?>(extrasSize)
                    for (i in 0 until extrasSize) {
                        val key = source.readString()
                        val value = source.readSerializable()
                        extras[key] = value
                    }
                    // The map is built with nullable key and value types, then cast without
                    // checking its entries.
                    @Suppress("UNCHECKED_CAST")
                    extras as HashMap<String, Serializable>
                } else {
                    null
                }

                val preloadAfterShowSceneKeys = source.createStringArrayList()
                val show = source.readInt() != 0
                val refreshIndexesSize = source.readInt()
                val refreshIndexes = ArrayList<Int>(refreshIndexesSize)
                for (i in 0 until refreshIndexesSize) {
                    refreshIndexes.add(source.readInt())
                }
                // The !! operators throw a NullPointerException if any of those string or list
                // reads returned null.
                return IaaDefaultAdConfig(
                    adUnitIds!!,
                    highestAdUnitIds!!,
                    ignoreIntervalIndexes,
                    ignoreInterval,
                    waitHighPriorityAd,
                    waitIndexes,
                    waitTime,
                    location!!,
                    tag!!,
                    extras,
                    preloadAfterShowSceneKeys!!,
                    show,
                    refreshIndexes
                )
            }

            // Parcel uses this to allocate arrays of this type, filled with nulls, when reading
            // typed arrays.
            override fun newArray(size: Int): Array<IaaDefaultAdConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
    //endregion
}
