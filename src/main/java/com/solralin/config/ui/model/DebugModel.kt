/*
 * A ViewModel for the two debug switches: the global no-ads flag kept in SpUtil, and the ad SDK's
 * debug log flag. Each setter writes the setting first and then the Compose state, so the UI
 * reflects what was stored. It must be created after RemoteConfigManager.appContext is set, or the
 * !! throws.
 */
package com.solralin.config.ui.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.solralin.config.RemoteConfigManager
import iaa.ad.manager.AdManager
import storage.SpUtil

/**
 * The debug switches: "No ads" is the ad SDK's global ad switch, "Log" its debug log. Made once
 * RemoteConfigManager.fetch has set the application context.
 */
class DebugModel : ViewModel() {
    private val adSettings = SpUtil.of(RemoteConfigManager.appContext!!)
    /**
     * Both states are read once, at construction. A change made elsewhere appears only in a new
     * model.
     */
    private val notAd = mutableStateOf(adSettings.isGlobalAdClosed())
    private val log = mutableStateOf(AdManager.isDebug)

    fun notAdState(): MutableState<Boolean> = notAd

    fun logState(): MutableState<Boolean> = log

    fun setNotAdEnabled(enabled: Boolean) {
        adSettings.setGlobalAdClosed(enabled)
        notAd.value = enabled
    }

    fun setLogEnabled(enabled: Boolean) {
        // The log switch writes AdManager.debugMode, while its initial state comes from
        // AdManager.isDebug.
        AdManager.debugMode = enabled
        log.value = enabled
    }
}
