// Stand-in for Firebase Remote Config (not served here): answers from the defaults it is given; a fetch completes with nothing new.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor(private val app: FirebaseApp) {
    private val values = ConcurrentHashMap<String, String>()

    /** No server is reached, so the fetch settings change nothing. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = completed(null)

    /** Reads a `<defaultsMap><entry><key/><value/></entry>…` XML resource. */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val parser = app.applicationContext.resources.getXml(resourceId)
        var tag: String? = null
        var key: String? = null
        var value: String? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") value = parser.text
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) values[key] = value ?: ""
                    if (parser.name == "entry") { key = null; value = null }
                    tag = null
                }
            }
        }
        parser.close()
        return completed(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        defaults.forEach { (key, value) -> values[key] = value.toString() }
        return completed(null)
    }

    /** There is no server: completes successfully, with false for "nothing new activated". */
    fun fetchAndActivate(): Task<Boolean> = completed(false)

    fun activate(): Task<Boolean> = completed(false)

    /** There is no real-time server, so the listener is never called. */
    fun addOnConfigUpdateListener(listener: ConfigUpdateListener) {}

    fun getString(key: String): String = values[key] ?: ""

    fun getLong(key: String): Long = getString(key).trim().toLongOrNull() ?: 0L

    /**
     * Only "true", in any letter case, gives true here; the real client also reads 1, t, yes, y
     * and on as true.
     */
    fun getBoolean(key: String): Boolean = getString(key).trim().toBoolean()

    fun getKeysByPrefix(prefix: String): Set<String> = values.keys.filterTo(sortedSetOf()) { it.startsWith(prefix) }

    private fun <T> completed(result: T?): Task<T> =
        TaskCompletionSource<T>().apply { setResult(result) }.task

    companion object {
        private var instance: FirebaseRemoteConfig? = null

        /** The default FirebaseApp's instance; a new default app gets a new one. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.app === app } ?: FirebaseRemoteConfig(app).also { instance = it }
        }
    }
}
