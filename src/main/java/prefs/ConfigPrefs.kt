/*
 * Stores two remote-config markers in a private preferences file.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import com.solralin.config.RemoteConfigManager

/**
 * Remote-config state kept across launches. It is read once RemoteConfigManager.fetch has set the
 * application context.
 */
object ConfigPrefs {
    private val prefs: SharedPreferences
        get() = RemoteConfigManager.appContext!!.getSharedPreferences("remote_config_prefs", Context.MODE_PRIVATE)

    /** Whether a fetch has ever completed, so remote values are layered over assets from launch. */
    fun fetchedFlag(): Boolean = prefs.getBoolean("fetched", false)

    /**
     * apply writes in the background, so a crash right after may lose the value.
     */
    fun setFetchedFlag(fetched: Boolean) = prefs.edit().putBoolean("fetched", fetched).apply()

    /** The first launch time in ms, 0 until it is set. */
    fun startTime(): Long = prefs.getLong("start_time", 0L)

    fun setStartTime(time: Long) = prefs.edit().putLong("start_time", time).apply()
}
