package com.solralin.config.ui.debug

import android.content.Context
import android.content.SharedPreferences
import com.solralin.config.RemoteConfigManager

/**
 * The debug values of remote-config keys and the debug switches, kept in SharedPreferences; the
 * debug screens edit them. It is read once RemoteConfigManager.fetch has set the application context.
 */
object DebugOverrideStore {
    private fun prefs(name: String): SharedPreferences =
        RemoteConfigManager.appContext!!.getSharedPreferences(name, Context.MODE_PRIVATE)

    private val values get() = prefs("remote_config_debug_values")
    private val switches get() = prefs("remote_config_debug_switches")

    /** Whether the debug overrides are switched on. */
    fun isActive(): Boolean = switches.getBoolean("active", false)

    /** The stored debug-mode switch, or null while none is stored. */
    fun overrideValue(): Boolean? =
        if (switches.contains("debug_mode")) switches.getBoolean("debug_mode", false) else null

    /** The debug value of [key], "" when it has none. */
    fun getValue(key: String): String = values.getString(key, null) ?: ""

    fun putValue(key: String, value: String) = values.edit().putString(key, value).apply()
}
