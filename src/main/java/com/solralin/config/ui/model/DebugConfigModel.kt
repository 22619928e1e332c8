/*
 * A ViewModel for the list of remote-config keys. It holds a search keyword and a LiveData list
 * that refresh rebuilds from the union of live keys and debug-override keys, filtered by the
 * keyword and sorted. updateKeyword and resetAllBool both end with refresh, so the list always
 * follows the current keyword and store.
 */
package com.solralin.config.ui.model

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.solralin.config.RemoteConfigManager
import com.solralin.config.ui.debug.DebugOverrideStore

/**
 * The remote-config keys whose name holds the keyword, each as (key, is a boolean, its boolean
 * value), with the value RemoteConfigManager returns now.
 */
class DebugConfigModel : ViewModel() {
    private val keyword = mutableStateOf("")
    private val list = MutableLiveData<List<Triple<String, Boolean, Boolean>>>()

    fun getKeyword(): State<String> = keyword

    fun getList(): LiveData<List<Triple<String, Boolean, Boolean>>> = list

    fun updateKeyword(text: String) {
        keyword.value = text
        refresh()
    }

    /** Clears every overridden value. */
    fun resetAllBool() {
        // After clearing, refresh rebuilds the list so that values and switches show the reverted
        // values.
        DebugOverrideStore.clear()
        refresh()
    }

    fun refresh() {
        // Both sources are sets, so their sum is a set: a key that is both live and overridden
        // appears once, and the list is sorted by name.
        val keys = (Firebase.remoteConfig.getKeysByPrefix("") + DebugOverrideStore.keys()).sorted()
        // An empty keyword matches every key, because contains("") is true.
        list.value = keys.filter { it.contains(keyword.value, ignoreCase = true) }.map { key ->
            val value = RemoteConfigManager.getStringConfig(key)
            // For example, "TRUE" gives (key, true, true), "false" gives (key, true, false), and
            // "1" gives (key, false, false), since toBoolean is true only for "true" in any case.
            val isBool = value.equals("true", true) || value.equals("false", true)
            Triple(key, isBool, value.toBoolean())
        }
    }
}
