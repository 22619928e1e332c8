/*
 * Holds an on/off switch for each preset event type, shared by every caller. Each entry starts on
 * and can be turned off or back on at runtime.
 */
package cloud.garrinia.analytics.core

import androidx.annotation.Keep

@Keep
enum class PresetEvent {
    Install,
    SessionStart,
    SessionEnd;

    internal fun disable() {
        synchronized(this) {
            status[this] = false
        }
    }

    internal fun enable() {
        synchronized(this) {
            status[this] = true
        }
    }

    internal fun isOn(): Boolean {
        synchronized(this) {
            return status[this] == true
        }
    }

    companion object {
        /**
         * The map is built on first access, with every entry set to true.
         */
        private val status by lazy {
            val map = mutableMapOf<PresetEvent, Boolean>()
            for (event in PresetEvent.entries) {
                map[event] = true
            }
            map
        }
    }
}
