package cloud.garrinia.analytics.data

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import config.AppContextProvider

/**
 * Small settings store wrapper around SharedPreferences.
 */
object SettingsStore {
    /**
     * Null when no context is available yet. Then reads give "" and writes are skipped.
     */
    private val prefs: SharedPreferences? = AppContextProvider.context?.getSharedPreferences("cloud_garrinia_analytics", Context.MODE_PRIVATE)

    /**
     * Set value if value has changed, return true if the stored value was already equal
     * @param key to set
     * @param value value to set
     */
    fun setIfChanged(key:String, value: String):Boolean {
        // A missing key reads as "", so storing "" under a new key counts as equal and nothing is
        // written.
        val oldValue: String = prefs?.getString(key, "") ?: ""
        // True when the stored value already equals the new one, and only then is the write
        // skipped.
        val unchanged = oldValue == value
        if (!unchanged) {
            prefs?.edit {
                putString(key, value)
            }
        }
        return  unchanged
    }

}
