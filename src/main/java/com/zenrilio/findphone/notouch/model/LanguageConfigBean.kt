/*
 * Wraps an optional map of string keys to string values and moves it through an Android Parcel as
 * a null flag, then an entry count, then alternating keys and values.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class LanguageConfigBean(
    var language: Map<String, String> ?= null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else mutableMapOf<String, String>().let { map ->
            repeat(parcel.readInt()) {
                // Null strings read back as empty strings, so two such keys collapse into one
                // entry and the later value wins.
                map[parcel.readString() ?: ""] = parcel.readString() ?: ""
            }
            map
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (language == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count tells the reader's repeat loop how many pairs follow; a map {en=English}
            // is written as 1, 1, en, English.
            parcel.writeInt(language?.size?: 0)
            language?.forEach {
                parcel.writeString(it.key)
                parcel.writeString(it.value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguageConfigBean> {
        override fun createFromParcel(parcel: Parcel): LanguageConfigBean {
            return LanguageConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<LanguageConfigBean?> {
            return arrayOfNulls(size)
        }
    }
}
