/*
 * Holds the interstitial ad max-count setting, an id plus an optional Value with five plan lists
 * of AdMaxCount, and copies it across Android Parcels by hand. Each writeToParcel and its matching
 * CREATOR.createFromParcel must keep the same field order: the id string, then a 0/1 presence
 * flag, then for each of planA through planE a size int followed by that many AdMaxCount records.
 * AdMaxCount's own layout is left to its writeToParcel and CREATOR. Defaults let a bean be built
 * with no arguments.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

data class InterstitialAdMaxcountBean(
    val id: String = "interstitial_ad_maxcount_default",
    val value: Value? = null,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // A null value is written as a single 0 int, and a present one as 1 followed by the Value
        // payload, so the reader can tell an absent Value from an empty one.
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            value.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * By default planA holds two entries and planB through planE hold one each; these apply only
     * when the caller passes no list.
     */
    data class Value(
        val planA: List<AdMaxCount> = listOf(
            AdMaxCount("b66a094d04df85", 4, true),
            AdMaxCount("b66a094d04df85", 3, true),
        ),

        val planB: List<AdMaxCount> = listOf(
            AdMaxCount("b66a094d04df85", 6, true),
        ),

        val planC: List<AdMaxCount> = listOf(
            AdMaxCount("b66a094d04df85", 6, true),
        ),
        val planD: List<AdMaxCount> = listOf(
            AdMaxCount("b66a094d04df85", 6, true),
        ),
        val planE: List<AdMaxCount> = listOf(
            AdMaxCount("b66a094d04df85", 6, true),
        ),
    ) : Parcelable {

        // Each list is written as its size followed by the items, without per-item markers
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(planA.size)
            for (count in planA) count.writeToParcel(dest, flags)
            dest.writeInt(planB.size)
            for (count in planB) count.writeToParcel(dest, flags)
            dest.writeInt(planC.size)
            for (count in planC) count.writeToParcel(dest, flags)
            dest.writeInt(planD.size)
            for (count in planD) count.writeToParcel(dest, flags)
            dest.writeInt(planE.size)
            for (count in planE) count.writeToParcel(dest, flags)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                // Reading mirrors the write order. For example, the default planA comes back as
                // the size 2 followed by two AdMaxCount reads. A size read out of step with the
                // writer misparses every later field, and a negative size makes the ArrayList
                // constructor throw.
                val sizeA = parcel.readInt()
                val planA = ArrayList<AdMaxCount>(sizeA)
                repeat(sizeA) { planA.add(AdMaxCount.CREATOR.createFromParcel(parcel)) }
                val sizeB = parcel.readInt()
                val planB = ArrayList<AdMaxCount>(sizeB)
                repeat(sizeB) { planB.add(AdMaxCount.CREATOR.createFromParcel(parcel)) }
                val sizeC = parcel.readInt()
                val planC = ArrayList<AdMaxCount>(sizeC)
                repeat(sizeC) { planC.add(AdMaxCount.CREATOR.createFromParcel(parcel)) }
                val sizeD = parcel.readInt()
                val planD = ArrayList<AdMaxCount>(sizeD)
                repeat(sizeD) { planD.add(AdMaxCount.CREATOR.createFromParcel(parcel)) }
                val sizeE = parcel.readInt()
                val planE = ArrayList<AdMaxCount>(sizeE)
                repeat(sizeE) { planE.add(AdMaxCount.CREATOR.createFromParcel(parcel)) }
                // The lists come back as ArrayLists, but data class equality compares list
                // contents, so a round-tripped Value still equals the original.
                return Value(planA, planB, planC, planD, planE)
            }

            override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<InterstitialAdMaxcountBean> {
        /**
         * The readString()!! throws if the id slot was null; a bean written by writeToParcel
         * always has a non-null id. A presence flag of 0 gives a null value.
         */
        override fun createFromParcel(parcel: Parcel): InterstitialAdMaxcountBean =
            InterstitialAdMaxcountBean(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else Value.createFromParcel(parcel)
            )

        override fun newArray(size: Int): Array<InterstitialAdMaxcountBean?> = arrayOfNulls(size)
    }
}
