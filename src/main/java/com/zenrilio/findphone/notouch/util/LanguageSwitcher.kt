/*
 * Sets the app-wide locale list from a single language tag through AppCompatDelegate, which also
 * applies the new locale to the open screens.
 */
package com.zenrilio.findphone.notouch.util

import android.app.Activity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * Applies a UI language (a SupportedLanguage code such as "fr" or "pt-BR") to the whole app;
 * AppCompat recreates the running activities in it.
 */
object LanguageSwitcher {
    fun setLanguage(activity: Activity, code: String) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }
}
