/*
 * Reads ad settings: configs come from the remote-config provider, and the ad switch comes from a
 * private preferences file.
 */
package storage

import adbridge.RemoteConfigHolder
import android.content.Context
import android.content.SharedPreferences
import iaa.ad.manager.AdManager

/**
 * The ad SDK's stored settings: configs by key from the registered remote config (merged there over
 * the given default), and the global ad switch the app may have stored in its preferences.
 */
class SpUtil private constructor(private val prefs: SharedPreferences) {

    fun <T> getConfig(key: String, clazz: Class<T>, defaultValue: T): T? {
        // No provider, or a null config, gives defaultValue.
        val config = RemoteConfigHolder.provider?.getCachedConfig(key, clazz, defaultValue) ?: return defaultValue
        // A value of another type also gives defaultValue, for example a String when clazz is
        // Integer.
        return if (clazz.isInstance(config)) clazz.cast(config) else defaultValue
    }

    /**
     * Tells a stored false apart from a value never written, which isGlobalAdClosed cannot do.
     */
    fun hasGlobalAdSwitch(): Boolean = prefs.contains(KEY_GLOBAL_AD_CLOSED)

    fun isGlobalAdClosed(): Boolean = prefs.getBoolean(KEY_GLOBAL_AD_CLOSED, false)

    fun setGlobalAdClosed(closed: Boolean) = prefs.edit().putBoolean(KEY_GLOBAL_AD_CLOSED, closed).apply()

    companion object {
        private const val PREFS_NAME = "iaa_ad_settings"
        private const val KEY_GLOBAL_AD_CLOSED = "global_ad_closed"

        /** Null until AdManager is initialized. */
        fun getInstance(): SpUtil? = AdManager.appContext?.let { of(it) }

        // Each call wraps the same preferences file in a new SpUtil.
        fun of(context: Context) = SpUtil(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE))
    }
}
