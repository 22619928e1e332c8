/*
 * Lists the alarm sounds as constants, each holding an icon drawable, a code string, an ad type, a
 * name string resource and an asset path. The ad type is worked out once, from the code, by
 * SoundTypeResolver.classifySound when the enum is first loaded. CUSTOM takes its file from MMKV
 * rather than from path, and ADD and MORE have empty paths, so they act as list tiles with nothing
 * to play. The companion builds the home and picker lists, finds constants by code, reads the
 * selection saved under "sound_select" and steps through the built-in sounds. Many getters are
 * aliases that return the same three fields.
 */
package com.zenrilio.findphone.notouch.util

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.StringRes

import com.zenrilio.findphone.notouch.R

/**
 * The JvmName renames keep the property getters from having the same JVM signatures as the
 * explicit getIcon, getCode and getAdType functions below.
 */
enum class VoiceItem(
    @get:JvmName("icon") val icon: Int, @get:JvmName("code") val code: String,
    @get:JvmName("adType") val adType: Int,  @param:StringRes private val folderName: Int,
    private var path: String
) : Parcelable {
    /**
     * The empty path is never played: filePath reads the MMKV value for CUSTOM instead.
     */
    CUSTOM(
        R.drawable.ic_sound_change,
        "custom",
        SoundTypeResolver.classifySound("custom"),
        R.string.custom,
        "",
    ),
    CAT(
        R.drawable.ic_sound_cat,
        "cat",
        SoundTypeResolver.classifySound("cat"),
        R.string.cat,
        "cat.mp3"
    ),
    DOG(
        R.drawable.ic_sound_dog,
        "dog",
        SoundTypeResolver.classifySound("dog"),
        R.string.dog,
        "dog_barking.mp3"
    ),
    BIRD(
        R.drawable.ic_sound_bird,
        "bird",
        SoundTypeResolver.classifySound("bird"),
        R.string.bird,
        "bird.mp3"
    ),
    ROOSTER(
        R.drawable.ic_sound_rooster,
        "rooster",
        SoundTypeResolver.classifySound("rooster"),
        R.string.rooster,
        "rooster.mp3"
    ),
    RING(
        R.drawable.ic_sound_ring,
        "ring",
        SoundTypeResolver.classifySound("ring"),
        R.string.ring,
        "ring.mp3"
    ),
    HELLO(
        R.drawable.ic_sound_hello,
        "hello",
        SoundTypeResolver.classifySound("hello"),
        R.string.hello,
        "hello.mp3"
    ),
    TRAIN(
        R.drawable.ic_sound_train,
        "train",
        SoundTypeResolver.classifySound("train"),
        R.string.train,
        "train.mp3"
    ),
    WHISTLE(
        R.drawable.ic_sound_whistle,
        "whistle",
        SoundTypeResolver.classifySound("whistle"),
        R.string.whistle,
        "whistle.mp3"
    ),
    POLICE(
        R.drawable.ic_sound_police,
        "police",
        SoundTypeResolver.classifySound("police"),
        R.string.police,
        "police.mp3"
    ),
    HARP_SOUND(
        R.drawable.ic_sound_harp_sound,
        "harp_sound",
        SoundTypeResolver.classifySound("harp_sound"),
        R.string.harp_sound,
        "harp_sound.mp3"
    ),
    ALARM_CLOCK(
        R.drawable.ic_sound_alarm_clock,
        "alarm_clock",
        SoundTypeResolver.classifySound("alarm_clock"),
        R.string.alarm_clock,
        "alarm_clock.mp3"
    ),
    PIANO_SOUND(
        R.drawable.ic_sound_piano_sound,
        "piano_sound",
        SoundTypeResolver.classifySound("piano_sound"),
        R.string.piano_sound,
        "piano_sound.mp3"
    ),
    SIREN(
        R.drawable.ic_sound_siren,
        "siren",
        SoundTypeResolver.classifySound("siren"),
        R.string.siren,
        "siren.mp3"
    ),
    CAR_HONK(
        R.drawable.ic_sound_car_honk,
        "car_honk",
        SoundTypeResolver.classifySound("car_honk"),
        R.string.car_honk,
        "car_honk.mp3"
    ),
    POLICE_WHISTLE(
        R.drawable.ic_sound_police_whistle,
        "police_whistle",
        SoundTypeResolver.classifySound("police_whistle"),
        R.string.police_whistle,
        "police_whistle.mp3"
    ),
    CLAP(
        R.drawable.ic_sound_clap,
        "clap",
        SoundTypeResolver.classifySound("clap"),
        R.string.clap,
        "clap.mp3"
    ),
    LAUGH_SOUND(
        R.drawable.ic_sound_laugh_sound,
        "laugh_sound",
        SoundTypeResolver.classifySound("laugh_sound"),
        R.string.laugh_sound,
        "laugh_sound.mp3"
    ),
    RAIN(
        R.drawable.ic_sound_rain,
        "rain",
        SoundTypeResolver.classifySound("rain"),
        R.string.rain,
        "rain.mp3"
    ),
    /**
     * The empty path makes filePath null, which keeps ADD and MORE out of getNextItem and leaves
     * them without a sound.
     */
    ADD(
        R.drawable.ic_sound_add,
        "add",
        SoundTypeResolver.classifySound("add"),
        R.string.add,
        ""
    ),
    MORE(
        R.drawable.ic_sound_more,
        "more",
        SoundTypeResolver.classifySound("more"),
        R.string.more,
        ""
    );

    fun getIcon(): Int = icon
    fun getCode(): String = code
    fun getAdType(): Int = adType
    fun getFolderName(): Int = folderName
    fun getPath(): String = path
    /**
     * Enum constants are single shared instances, so a new path is seen by every user in the
     * process and changes filePath and the set getNextItem cycles through; nothing here saves it.
     */
    fun setPath(path: String) {
        this.path = path
    }

    val iconRes: Int get() = icon
    val nameRes: Int get() = folderName
    val title: Int get() = folderName
    /**
     * The getter is renamed because getType() below would have the same JVM signature.
     */
    @get:JvmName("typeValue")
    val type: Int get() = adType
    val unlockType: Int get() = adType
    fun getType(): Int = adType

    /**
     * What plays: the picked file's path for CUSTOM (stored as "voice_custom"), else the asset name;
     * null when there is none (ADD, MORE, or no custom file yet).
     */
    val filePath: String?
        get() = (if (this == CUSTOM) MmkvUtils.getValue("voice_custom", "") else path).ifEmpty { null }
    fun getSoundName(): String? = filePath
    fun getSoundSource(): String = code


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the constant's name is written, so a path set with setPath does not travel in the
        // parcel.
        out.writeString(name)
    }

    companion object {
        /**
         * The home list: every sound with CUSTOM first and the MORE tile last.
         */
        fun getAll(): List<VoiceItem> = entries.filter { it != ADD }

        /**
         * The picker list: the custom sound once one was picked, the built-in sounds, then ADD.
         */
        fun getVoiceList(): List<VoiceItem> = entries.filter { it != MORE && (it != CUSTOM || it.filePath != null) }

        /**
         * Returns null for a null or unknown code; each code is distinct, so the first match is
         * the only one.
         */
        fun findByCode(code: String?): VoiceItem? = entries.find { it.code == code }

        /**
         * The alarm sound chosen on the sound screens ("sound_select"), CAT until one is chosen.
         */
        fun getCurrent(): VoiceItem? = findByCode(MmkvUtils.getValue("sound_select", CAT.code))
        fun getSelectedVoice(): VoiceItem? = getCurrent()
        fun getCurrentItem(): VoiceItem? = getCurrent()

        /**
         * The built-in sound after the current one, wrapping round.
         */
        fun getNextItem(): VoiceItem? {
            // With unchanged paths this is the 18 sounds CAT to RAIN; current RAIN at index 17
            // gives (17 + 1) % 18 = 0, CAT, and a null or CUSTOM current gives indexOf -1, so
            // index 0, CAT.
            val sounds = entries.filter { it.filePath != null && it != CUSTOM }
            return sounds[(sounds.indexOf(getCurrent()) + 1) % sounds.size]
        }

        // Restores an item from the name written by writeToParcel
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceItem> = object : Parcelable.Creator<VoiceItem> {
            override fun createFromParcel(parcel: Parcel): VoiceItem =
                VoiceItem.valueOf(parcel.readString()!!)

            override fun newArray(size: Int): Array<VoiceItem?> = arrayOfNulls(size)
        }
    }
}
