/*
 * Keeps the install's analytics id for the debug screens. When debug is on, it seeds the debug
 * override store with the live remote-config value of every key that has none.
 * DebugOverrideStore.override and clear call applyConfig.
 */
package com.solralin.config.ui.debug

import android.content.Context
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

object DebugConfigHelper {
    /** The analytics user id of this install, for the debug screens to show. */
    var debugId: String = ""
        private set

    /**
     * The property's setter is private, so this is the only way to change debugId.
     */
    fun setDebugId(id: String) {
        debugId = id
    }

    /**
     * With debug on, every remote key that has no debug value yet gets its live value, so debug
     * reads start from what the app would read and the debug screens can list the keys.
     */
    fun applyConfig(context: Context, debug: Boolean) {
        if (!debug) return
        val remoteConfig = Firebase.remoteConfig
        // An empty prefix returns every key remote config knows.
        for (key in remoteConfig.getKeysByPrefix("")) {
            // Existing debug values are never overwritten. A key whose stored debug value is an
            // empty string counts as having none and gets the live value.
            if (DebugOverrideStore.getValue(key).isEmpty()) {
                DebugOverrideStore.putValue(key, remoteConfig.getString(key))
            }
        }
    }
}
