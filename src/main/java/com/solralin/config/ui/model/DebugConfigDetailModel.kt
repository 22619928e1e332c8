/*
 * A ViewModel for editing one remote-config key. loadKey reads the value RemoteConfigManager
 * returns, the text field writes into valueState, onValueChanged compares the text with that value
 * to set the unsaved flag, and save stores the text as a debug override through
 * DebugOverrideStore.override. The key starts as "", so save fails until a key has been loaded.
 */
package com.solralin.config.ui.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.solralin.config.RemoteConfigManager
import com.solralin.config.ui.debug.DebugOverrideStore

/** One remote-config key's value being edited; saving makes it what RemoteConfigManager returns. */
class DebugConfigDetailModel : ViewModel() {
    private var key = ""
    private var savedValue = ""
    private val value = mutableStateOf("")
    private val unsaved = mutableStateOf(false)

    /** Loads [key]'s current value; the same key again keeps the edit (the model outlives recreation). */
    fun loadKey(key: String) {
        // This also makes loadKey("") a no-op on a fresh model.
        if (key == this.key) return
        this.key = key
        savedValue = RemoteConfigManager.getStringConfig(key)
        value.value = savedValue
        unsaved.value = false
    }

    fun valueState(): MutableState<String> = value

    /** The text changed: it is unsaved while it differs from the saved value. */
    fun onValueChanged() {
        // Typing back to the saved text clears the flag: if the saved value is "10" and the text
        // is "10" again, unsaved is false.
        unsaved.value = value.value != savedValue
    }

    fun unsavedState(): State<Boolean> = unsaved

    /** Saves the value as the key's override; false when no key is loaded. */
    fun save(): Boolean {
        if (key.isEmpty()) return false
        // After the override, the saved value becomes the text, so further edits are compared
        // against it.
        DebugOverrideStore.override(key, value.value)
        savedValue = value.value
        unsaved.value = false
        return true
    }
}
