/*
 * Carries an id string and an optional nested Value holding one integer type, and moves both
 * through an Android Parcel. The outer writer puts the id, then a presence flag, then the Value's
 * fields. The parcel constructor reads them back in that same order, so a new field must go at the
 * same position on both sides.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

//语言界面按钮转换样式配置
data class LanguageBtnTypeConfig(
    val id: String = "language_btn_type_default",
    val value: Value? = null
): Parcelable {
    data class Value(
        var type: Int = 0
    ): Parcelable {

    /**
     * Reads the single int that writeToParcel below writes, so a Value with type 3 comes back as
     * 3.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value {
            return Value(parcel)
        }

        override fun newArray(size: Int): Array<Value?> {
            return arrayOfNulls(size)
        }
    }
}
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        if(parcel.readInt() == 0) null else Value.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Flag 1 means Value fields follow and 0 means none, matching the check in the parcel
        // constructor above.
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

    companion object CREATOR : Parcelable.Creator<LanguageBtnTypeConfig> {
        override fun createFromParcel(parcel: Parcel): LanguageBtnTypeConfig {
            return LanguageBtnTypeConfig(parcel)
        }

        override fun newArray(size: Int): Array<LanguageBtnTypeConfig?> {
            return arrayOfNulls(size)
        }
    }
}
