/*
 * Round-trips Parcelable config beans through a real Parcel and compares what is read back with
 * the original by equals. The helper writes, rewinds and reads in that order, and recycles the
 * parcel even if reading throws.
 */
package com.zenrilio.findphone.notouch

import android.os.Parcel
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.zenrilio.findphone.notouch.model.LanguageConfigBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hand-written Parcelables that carry remote config between screens read back what they wrote. */
@RunWith(RobolectricTestRunner::class)
class ParcelTest {
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            // After writing, the position sits at the end of the data, so reading without this
            // rewind would find nothing.
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            // Recycled in finally, so a failed read still returns the parcel to the pool.
            parcel.recycle()
        }
    }

    @Test
    fun languageMapSurvivesParcel() {
        val bean = LanguageConfigBean(mapOf("en" to "Clap", "de" to "Klatschen"))
        assertEquals(bean, roundTrip({ bean.writeToParcel(it, 0) }, { LanguageConfigBean.createFromParcel(it) }))
    }

    @Test
    fun adConfigKeepsNullAndEmptyExtrasApart() {
        // Null extras and an empty map must stay distinct after the trip; if writing folded one
        // into the other, equals on the copy would fail.
        val withNull = IaaDefaultAdConfig(adUnitIds = listOf("unit-a"), location = "home", extras = null)
        // The copy also carries a non-empty index list, so that field is exercised too.
        val withEmpty = withNull.copy(extras = hashMapOf(), ignoreIntervalIndexes = listOf(2, 5))
        for (config in listOf(withNull, withEmpty)) {
            assertEquals(config, roundTrip({ config.writeToParcel(it, 0) }, { IaaDefaultAdConfig.CREATOR.createFromParcel(it) }))
        }
    }
}
