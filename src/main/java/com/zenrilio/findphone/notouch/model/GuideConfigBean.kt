/*
 * Groups four skip settings and parcels them as a fixed sequence. Each defaults to the same color
 * string, and only the first has its flag set to true.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class GuideConfigBean(
    val firstSkip: SkipConfigBean = SkipConfigBean(
        "#88C9FF",
        true
    ),
    val secondSkip: SkipConfigBean = SkipConfigBean(
        "#88C9FF",
        false
    ),
    val thirdSkip: SkipConfigBean = SkipConfigBean(
        "#88C9FF",
        false
    ),
    val fourthSkip: SkipConfigBean = SkipConfigBean(
        "#88C9FF",
        false
    )
) : Parcelable {

    /**
     * Reads the four entries in the exact order writeToParcel emits them; swapping either side
     * would assign entries to the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        SkipConfigBean.CREATOR.createFromParcel(parcel),
        SkipConfigBean.CREATOR.createFromParcel(parcel),
        SkipConfigBean.CREATOR.createFromParcel(parcel),
        SkipConfigBean.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        firstSkip.writeToParcel(dest, flags)
        secondSkip.writeToParcel(dest, flags)
        thirdSkip.writeToParcel(dest, flags)
        fourthSkip.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<GuideConfigBean> {
        override fun createFromParcel(parcel: Parcel): GuideConfigBean {
            return GuideConfigBean(parcel)
        }

        override fun newArray(size: Int): Array<GuideConfigBean?> {
            return arrayOfNulls(size)
        }
    }

}
