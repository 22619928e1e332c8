/*
 * Lists the languages the app can switch to, each with an icon, a language tag and a string
 * resource for its display name, and maps stored or system settings onto them. loadSavedLanguage
 * and loadVoiceLanguage read codes from MmkvUtils. They fall back to detectSystemLanguage when
 * nothing is stored, and to ENGLISH when a stored code matches no entry. detectSystemLanguage
 * matches the first system locale's tag by prefix, and orderedLanguages moves that match to
 * position 3. The companion is also the Parcelable CREATOR, so values travel through parcels by
 * enum name.
 */
package com.zenrilio.findphone.notouch.util

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.os.ConfigurationCompat
import com.zenrilio.findphone.notouch.R
import java.util.Locale

enum class SupportedLanguage(
    val icon: Int,
    val code: String,
    val folderName: Int
)  : Parcelable {
    ENGLISH(R.drawable.ic_language_english, "en",  R.string.english),
    RUSSIAN(R.drawable.ic_language_russian, "ru",  R.string.russian),
    FRENCH(R.drawable.ic_language_french, "fr",  R.string.french),
    GERMAN(R.drawable.ic_language_german, "de",  R.string.german),
    FINNISH(R.drawable.ic_language_finnish, "fi",  R.string.finnish),
    KAZKH(R.drawable.ic_language_kazakh,  "kk",R.string.kazakh),
    UKRAINIAN(R.drawable.ic_language_ukrainian,  "uk",R.string.ukrainian),
    /**
     * Declared before PORTUGUESE, so the first-match prefix search in detectSystemLanguage picks
     * this entry for a "pt-BR" tag, while "pt-PT" fails here and matches "pt".
     */
    PORTUGUESE_BRAZIL(R.drawable.ic_language_brazil,  "pt-BR",R.string.brazil),
    PORTUGUESE(R.drawable.ic_language_portuguese,  "pt",R.string.portuguese),
    SPANISH_SPAIN(R.drawable.ic_language_spain,  "es",R.string.spain),
    SPANISH_LATIN_AMERICA(R.drawable.ic_language_latin_spanish,  "es-419",R.string.latin_spanish),
    TURKISH(R.drawable.ic_language_turkish,  "tr",R.string.turkish),
    VIETNAMESE(R.drawable.ic_language_vietnamese,  "vi",R.string.vietnamese),
    ITALIAN(R.drawable.ic_language_italian,  "it",R.string.italian),
    ARABIC(R.drawable.ic_language_arabic,  "ar",R.string.arabic),
    HINDI(R.drawable.ic_language_hindi,  "hi",R.string.hindi),
    INDONESIAN(R.drawable.ic_language_indonesian,  "id",R.string.indonesian),
    JAPANESE(R.drawable.ic_language_japanese,  "ja",R.string.japanese),
    KOREAN(R.drawable.ic_language_korean,  "ko",R.string.korean),
    POLISH(R.drawable.ic_language_polish,  "pl",R.string.polish),
    DUTCH(R.drawable.ic_language_dutch,  "nl",R.string.dutch),
    MALAY(R.drawable.ic_language_malay,  "ms",R.string.malay),
    HUNGARIAN(R.drawable.ic_language_hungarian,  "hu",R.string.hungarian),
    GREEK(R.drawable.ic_language_greek,  "el",R.string.greek),
    BENGALI(R.drawable.ic_language_bengali,  "bn",R.string.bengali),
    BURMESE(R.drawable.ic_language_burmese,  "my",R.string.burmese),
    BULGARIAN(R.drawable.ic_language_bulgarian,  "bg",R.string.bulgarian),
    CROATIAN(R.drawable.ic_language_croatian,  "hr",R.string.croatian),
    CZECH(R.drawable.ic_language_czech,  "cs",R.string.czech),
    ALBANIAN(R.drawable.ic_language_albanian,  "sq",R.string.albanian),
    LATVIAN(R.drawable.ic_language_latvian,  "lv",R.string.latvian),
    LITHUANIAN(R.drawable.ic_language_lithuanian,  "lt",R.string.lithuanian),
    TRADITIONAL_CHINESE(R.drawable.ic_language_traditional_chinese,  "zh-TW",R.string.traditional_chinese),
    THAI(R.drawable.ic_language_thai,  "th",R.string.thai);

    companion object CREATOR : Parcelable.Creator<SupportedLanguage> {
        fun loadSavedLanguage(): SupportedLanguage {
            // Checks for an empty value with an "" default first, so the "en" default on the next
            // read applies only if the key disappears between the two calls.
            if (TextUtils.isEmpty(MmkvUtils.getValue("language_code", ""))) {
                return detectSystemLanguage()
            }else {
                val languageCode = MmkvUtils.getValue("language_code", "en")
                // Stored codes must equal an entry's code exactly. Any unknown code gives ENGLISH
                // rather than null.
                return entries.find { languageCode == it.code } ?: ENGLISH
            }
        }
        fun loadVoiceLanguage(): SupportedLanguage {
            if (TextUtils.isEmpty(MmkvUtils.getValue("voice_language_code", ""))) {
                return detectSystemLanguage()
            }else {
                val languageCode = MmkvUtils.getValue("voice_language_code", "en")
                return entries.find { languageCode == it.code } ?: ENGLISH
            }
        }

        fun orderedLanguages(): List<SupportedLanguage> {
            val systemLanguage = detectSystemLanguage()
            // The full list always has more than three entries, so index 3 stays in range after
            // the removal. A Japanese system gives ENGLISH, RUSSIAN, FRENCH, JAPANESE, GERMAN…,
            // and an English one gives RUSSIAN, FRENCH, GERMAN, ENGLISH…
            return entries.toMutableList().apply {
                remove(systemLanguage)
                add(3,systemLanguage)
            }
        }

        fun getSystemLocale(): Locale {
            // Reads the device-wide configuration from Resources.getSystem(), not the app's own
            // resources, and falls back to "en" when the locale list has no first element.
            return ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
                ?: Locale("en")
        }

        fun detectSystemLanguage(): SupportedLanguage {
            val systemLocale = getSystemLocale()
            val languageCode = systemLocale.toLanguageTag() ?: "en"

            // Matches by prefix in declaration order, so "fr-CA" gives FRENCH and the first entry
            // whose code prefixes the tag wins.
            return entries.find { languageCode.startsWith(it.code) } ?: ENGLISH
        }

        override fun createFromParcel(parcel: Parcel): SupportedLanguage {
            // Reads back the enum name written by writeToParcel. valueOf throws if the string is
            // not a constant name.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SupportedLanguage?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant's name, not its ordinal, so createFromParcel can rebuild it with
        // valueOf.
        parcel.writeString(name)
    }
}
