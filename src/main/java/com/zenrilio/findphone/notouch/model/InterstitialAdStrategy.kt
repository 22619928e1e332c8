/*
 * Carries per-screen interstitial ad settings and moves them through Android Parcels. An
 * InterstitialAdStrategy holds an id and an optional Value, and a Value holds thirteen
 * AdInterstitialBean entries, one for each screen property. Writing puts down the id, then a 0/1
 * presence flag, then the thirteen beans in declaration order. Each Creator reads the same
 * sequence back, so the write and read sides must change together or every later field is read
 * from the wrong bytes.
 */
package com.zenrilio.findphone.notouch.model

import android.os.Parcel
import android.os.Parcelable

/**
 * With the defaults, id is "ad_strategy_default" and value is null, so a parcel of a default
 * instance holds only the id string and a 0 flag.
 */
data class InterstitialAdStrategy(
    val id: String = "ad_strategy_default",
    val value: Value? = null
): Parcelable {
    /**
     * Every property has a default, so Value() yields thirteen equal beans: plan "planA", group
     * "d", and two AdConfigBean entries in both adUnitId and preloadAdUnitId (priority 0 with
     * count 2, priority 3 with count 4). Kotlin evaluates default expressions on each constructor
     * call, so each Value builds its own bean and list instances.
     */
    data class Value(
        val guide: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val home: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val settingSound: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val settingFlash: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val settingVibration: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val soundSelect: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val settingSensitivity: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val soundChoose: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val createPasscode: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val voiceRecord: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val voiceText: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val uninstallNote: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        ),
        val splash: AdInterstitialBean = AdInterstitialBean(
            plan = "planA", group = "d",
            adUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4)),
            preloadAdUnitId = listOf(AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 0, count = 2), AdConfigBean(adId = "YOUR_AD_PLACEMENT_ID", priority = 3, count = 4))
        )
    ) : Parcelable {
        // Returning 0 declares that the parcel holds no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        // The beans are written back to back, with no count or separators.
        // Creator.createFromParcel relies on this exact order, so adding, removing or reordering a
        // property needs the same change there.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            guide.writeToParcel(dest, flags)
            home.writeToParcel(dest, flags)
            settingSound.writeToParcel(dest, flags)
            settingFlash.writeToParcel(dest, flags)
            settingVibration.writeToParcel(dest, flags)
            soundSelect.writeToParcel(dest, flags)
            settingSensitivity.writeToParcel(dest, flags)
            soundChoose.writeToParcel(dest, flags)
            createPasscode.writeToParcel(dest, flags)
            voiceRecord.writeToParcel(dest, flags)
            voiceText.writeToParcel(dest, flags)
            uninstallNote.writeToParcel(dest, flags)
            splash.writeToParcel(dest, flags)
        }

        // Reads exactly thirteen beans from the parcel's current position, consuming what
        // writeToParcel above produced.
        class Creator : Parcelable.Creator<Value> {
            override fun createFromParcel(parcel: Parcel): Value {
                // The arguments are positional: the first bean read becomes guide and the
                // thirteenth becomes splash, matching the write order. The defaults are never used
                // here, because every parameter is supplied.
                return Value(
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel),
                    AdInterstitialBean.CREATOR.createFromParcel(parcel)
                )
            }

            /**
             * Required by the Parcelable.Creator contract; the slots start as null and are filled
             * by the caller.
             */
            override fun newArray(size: Int): Array<Value?> {
                return arrayOfNulls(size)
            }
        }

        // Android's Parcelable contract expects a public static field named CREATOR on the class.
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Value> = Creator()
        }
    }

    /**
     * As in Value, 0 means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel layout is: id string, an int flag (0 = no value, 1 = value follows), then, only when
     * the flag is 1, the thirteen beans from Value.writeToParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // The flag is needed because the reader cannot otherwise tell whether bean data follows
        // the id.
        if (value == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // value is a read-only property, so the null check above smart-casts it to a non-null
            // Value here.
            value.writeToParcel(dest, flags)
        }
    }

    class Creator : Parcelable.Creator<InterstitialAdStrategy> {
        /**
         * Reads back the layout written by writeToParcel in the same order: string, flag, then the
         * optional Value.
         */
        override fun createFromParcel(parcel: Parcel): InterstitialAdStrategy {
            return InterstitialAdStrategy(
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // Delegates to Value.CREATOR, which continues reading from the same parcel
                    // position just after the flag.
                    Value.CREATOR.createFromParcel(parcel)
                }
            )
        }

        /**
         * Required by the Parcelable.Creator contract; returns an array of the requested size with
         * every slot null.
         */
        override fun newArray(size: Int): Array<InterstitialAdStrategy?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a real static field on InterstitialAdStrategy, as the Parcelable
         * contract expects, just as on Value.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InterstitialAdStrategy> = Creator()
    }
}
