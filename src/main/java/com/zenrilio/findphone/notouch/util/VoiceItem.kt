package com.zenrilio.findphone.notouch.util

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import com.zenrilio.findphone.notouch.R

/**
 * Built-in sound choices. Each constant is a single shared instance, so its mutable path is shared
 * process-wide.
 */
enum class VoiceItem(
    private val icon: Int, private val code: String,
    private val adType: Int,  @param:StringRes private val folderName: Int,
    private var path: String
) : Parcelable {
    CUSTOM(
        R.drawable.ic_sound_change,
        "custom",
        adtype.AdTypes.forCode("custom"),
        R.string.custom,
        "",
    ),
    CAT(
        R.drawable.ic_sound_cat,
        "cat",
        adtype.AdTypes.forCode("cat"),
        R.string.cat,
        "cat.mp3"
    ),
    DOG(
        R.drawable.ic_sound_dog,
        "dog",
        adtype.AdTypes.forCode("dog"),
        R.string.dog,
        "dog_barking.mp3"
    ),
    BIRD(
        R.drawable.ic_sound_bird,
        "bird",
        adtype.AdTypes.forCode("bird"),
        R.string.bird,
        "bird.mp3"
    ),
    ROOSTER(
        R.drawable.ic_sound_rooster,
        "rooster",
        adtype.AdTypes.forCode("rooster"),
        R.string.rooster,
        "rooster.mp3"
    ),
    RING(
        R.drawable.ic_sound_ring,
        "ring",
        adtype.AdTypes.forCode("ring"),
        R.string.ring,
        "ring.mp3"
    ),
    HELLO(
        R.drawable.ic_sound_hello,
        "hello",
        adtype.AdTypes.forCode("hello"),
        R.string.hello,
        "hello.mp3"
    ),
    TRAIN(
        R.drawable.ic_sound_train,
        "train",
        adtype.AdTypes.forCode("train"),
        R.string.train,
        "train.mp3"
    ),
    WHISTLE(
        R.drawable.ic_sound_whistle,
        "whistle",
        adtype.AdTypes.forCode("whistle"),
        R.string.whistle,
        "whistle.mp3"
    ),
    POLICE(
        R.drawable.ic_sound_police,
        "police",
        adtype.AdTypes.forCode("police"),
        R.string.police,
        "police.mp3"
    ),
    HARP_SOUND(
        R.drawable.ic_sound_harp_sound,
        "harp_sound",
        adtype.AdTypes.forCode("harp_sound"),
        R.string.harp_sound,
        "harp_sound.mp3"
    ),
    ALARM_CLOCK(
        R.drawable.ic_sound_alarm_clock,
        "alarm_clock",
        adtype.AdTypes.forCode("alarm_clock"),
        R.string.alarm_clock,
        "alarm_clock.mp3"
    ),
    PIANO_SOUND(
        R.drawable.ic_sound_piano_sound,
        "piano_sound",
        adtype.AdTypes.forCode("piano_sound"),
        R.string.piano_sound,
        "piano_sound.mp3"
    ),
    SIREN(
        R.drawable.ic_sound_siren,
        "siren",
        adtype.AdTypes.forCode("siren"),
        R.string.siren,
        "siren.mp3"
    ),
    CAR_HONK(
        R.drawable.ic_sound_car_honk,
        "car_honk",
        adtype.AdTypes.forCode("car_honk"),
        R.string.car_honk,
        "car_honk.mp3"
    ),
    POLICE_WHISTLE(
        R.drawable.ic_sound_police_whistle,
        "police_whistle",
        adtype.AdTypes.forCode("police_whistle"),
        R.string.police_whistle,
        "police_whistle.mp3"
    ),
    CLAP(
        R.drawable.ic_sound_clap,
        "clap",
        adtype.AdTypes.forCode("clap"),
        R.string.clap,
        "clap.mp3"
    ),
    LAUGH_SOUND(
        R.drawable.ic_sound_laugh_sound,
        "laugh_sound",
        adtype.AdTypes.forCode("laugh_sound"),
        R.string.laugh_sound,
        "laugh_sound.mp3"
    ),
    RAIN(
        R.drawable.ic_sound_rain,
        "rain",
        adtype.AdTypes.forCode("rain"),
        R.string.rain,
        "rain.mp3"
    ),
    ADD(
        R.drawable.ic_sound_add,
        "add",
        adtype.AdTypes.forCode("add"),
        R.string.add,
        ""
    ),
    MORE(
        R.drawable.ic_sound_more,
        "more",
        adtype.AdTypes.forCode("more"),
        R.string.more,
        ""
    );

    fun getIcon(): Int = icon
    fun getCode(): String = code
    fun getAdType(): Int = adType
    fun getFolderName(): Int = folderName
    fun getPath(): String = path
    /**
     * Changes the path on the shared constant for every holder, for the life of the process only.
     * The path is not written to a Parcel.
     */
    fun setPath(s: String) {
        this.path = s
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the constant name is written. A reader in another process gets that constant's declared
     * path, not one set through setPath.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        // Restores an item from the name written by writeToParcel
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceItem> = object : Parcelable.Creator<VoiceItem> {
            // Renaming a constant breaks reading parcels written under the old name, because
            // valueOf throws for unknown names and !! throws on a null string.
            override fun createFromParcel(parcel: Parcel): VoiceItem =
                VoiceItem.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<VoiceItem?> = arrayOfNulls(size)
        }
    }
}
