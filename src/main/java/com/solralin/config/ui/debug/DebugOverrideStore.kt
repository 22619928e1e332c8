/*
 * Keeps remote-config debug overrides in two SharedPreferences files: one maps each key to its
 * debug value, the other holds the "active" and "debug_mode" switches. override and clear also
 * flip RemoteConfigManager's isDebugActive and isDebugEnabled. Every access dereferences
 * RemoteConfigManager.appContext with !!, so calling anything before it is set throws.
 */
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

    /**
     * These are getters, so each use looks up the preferences again through appContext.
     */
    private val values get() = prefs("remote_config_debug_values")
    private val switches get() = prefs("remote_config_debug_switches")

    /** Whether the debug overrides are switched on. */
    fun isActive(): Boolean = switches.getBoolean("active", false)

    /** The stored debug-mode switch, or null while none is stored. */
    fun overrideValue(): Boolean? =
        if (switches.contains("debug_mode")) switches.getBoolean("debug_mode", false) else null

    /** The debug value of [key], "" when it has none. */
    fun getValue(key: String): String = values.getString(key, null) ?: ""

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    fun putValue(key: String, value: String) = values.edit().putString(key, value).apply()

    /** The keys that have a debug value. */
    fun keys(): Set<String> = values.all.keys

    /** Whether [override] switched debug reads on, so [clear] switches them off again. */
    private var switchedDebugOn = false

    /**
     * Makes [value] what RemoteConfigManager returns for [key]: the other keys get their live
     * value first, then debug reads are switched on.
     */
    fun override(key: String, value: String) {
        // Seeding must come before putValue. applyConfig fills only keys without a value, so if it
        // ran afterwards, an override of "" would be replaced by the live value.
        DebugConfigHelper.applyConfig(RemoteConfigManager.appContext!!, true)
        putValue(key, value)
        switches.edit().putBoolean("active", true).apply()
        RemoteConfigManager.isDebugActive = true
        // This records only whether this call turned debug on. If debug was already on, clear
        // later leaves it on. The flag lives in memory only, so it resets when the process
        // restarts.
        if (!RemoteConfigManager.isDebugEnabled) switchedDebugOn = true
        RemoteConfigManager.isDebugEnabled = true
    }

    /** Drops every debug value, so each key reads its default (or live) value again. */
    fun clear() {
        values.edit().clear().apply()
        switches.edit().putBoolean("active", false).apply()
        RemoteConfigManager.isDebugActive = false
        // isDebugEnabled goes back to false only if override set it.
        if (switchedDebugOn) RemoteConfigManager.isDebugEnabled = false
        switchedDebugOn = false
        // If debug is still enabled, the now empty store is filled again with the live values.
        DebugConfigHelper.applyConfig(RemoteConfigManager.appContext!!, RemoteConfigManager.isDebugEnabled)
    }
}
