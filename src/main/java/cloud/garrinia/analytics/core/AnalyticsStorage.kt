/*
 * Keeps the analytics properties in memory as synchronized linked maps, so insertion order holds
 * and each single read or write is thread-safe, while copies are taken under the map's own lock.
 * Only the stored properties are backed by SharedPreferences, and only after initStorage replaces
 * that bag; values put there before are dropped with the old bag. getInstance and getDatabase
 * ignore their context and return the object itself.
 */
package cloud.garrinia.analytics.core

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

/**
 * The SDK's properties. Every event carries the event props in its body and the active props, the
 * active properties and the active ids in its properties (EventTracker).
 * - event props: acid, bundleId, appId, debug, nexId
 * - active props: the device as seen at start-up, under "active…" names
 * - user props, also read and written as the active properties: the device and user under plain
 *   names plus the session state (sessionId, isForeground, networkType)
 * - ids: the active device ids, also handed out as the SDK info
 * - stored properties: androidId, gaid and nexId, kept across launches once initStorage ran
 */
internal object AnalyticsStorage {

    /** A map of properties; a null value keeps the key. */
    class PropertyBag(private val prefs: SharedPreferences? = null) {
        /**
         * Insertion order is kept, so events list properties in the order they were first set.
         */
        internal val map: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())

        /**
         * The value is also written to the prefs as a string, so after a reload it comes back as a
         * String: put("debug", true) reads back as "true". A null value is written as
         * putString(key, null), which SharedPreferences treats as removing the key.
         */
        fun put(key: String, value: Any?) {
            map[key] = value
            prefs?.edit { putString(key, value?.toString()) }
        }

        /**
         * Copies under the map's lock, so iterating the copy cannot race with a concurrent put.
         */
        fun toMap(): Map<String, Any?> = synchronized(map) { LinkedHashMap(map) }

        internal fun load() {
            // Copies each stored pair over the map; keys only in memory stay.
            prefs?.all?.forEach { (key, value) -> map[key] = value }
        }
    }

    /**
     * Holds only the active ids, in memory, without prefs.
     */
    class Ids {
        private val active = PropertyBag()

        fun getActive(): PropertyBag = active
    }

    private val eventProps: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    private val activeProps: MutableMap<String, Any?> = Collections.synchronizedMap(LinkedHashMap())
    private val activeProperties = PropertyBag()
    private val ids = Ids()
    /**
     * A var because initStorage swaps in a bag backed by prefs.
     */
    private var storedProperties = PropertyBag()

    fun initStorage(context: Context) {
        storedProperties = PropertyBag(
            context.getSharedPreferences("cloud_garrinia_analytics_props", Context.MODE_PRIVATE)
        ).apply { load() }
    }

    fun getInstance(context: Context): AnalyticsStorage = this

    fun getDatabase(context: Context): AnalyticsStorage = this

    fun getSdkInfo(): PropertyBag = ids.getActive()

    fun getIds(): Ids = ids

    fun getEventProps(): MutableMap<String, Any?> = eventProps

    fun getActiveProps(): MutableMap<String, Any?> = activeProps

    /**
     * Returns the live map behind activeProperties, so writes through it are seen by
     * getActiveProperties and go to no prefs.
     */
    fun getUserProps(): MutableMap<String, Any?> = activeProperties.map

    fun getActiveProperties(): PropertyBag = activeProperties

    fun getStoredProperties(): PropertyBag = storedProperties

    fun putInto(map: MutableMap<String, Any>, key: String, value: Any) {
        map[key] = value
    }

    /** A value JSON cannot hold is left out. */
    fun putValue(json: JSONObject, key: String, value: Any) {
        try {
            json.put(key, value)
        } catch (e: JSONException) {
            // left out
        }
    }

    /**
     * Same as putValue.
     */
    fun putJson(json: JSONObject, key: String, value: Any) = putValue(json, key, value)
}
