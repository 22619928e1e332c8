/*
 * Holds three sources of shared event properties: an optional provider callback, a static set and
 * an internal set. It merges them into outgoing property objects. initialize suspends to reload
 * the persisted static and internal sets through EventDataAdapter, keeping any values already set
 * in memory. putInternalSuperProperty changes and persists the internal set. addCommonProperties
 * fills only the keys a target object lacks.
 */
package cloud.garrinia.analytics.other

import cloud.garrinia.analytics.data.EventDataAdapter
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNUSED")
internal object CommonProps {
    private var staticSuperProperties: JSONObject = JSONObject()
    private var internalSuperProperties: JSONObject = JSONObject()
    private var superPropertiesProvider: (() -> JSONObject?)? = null

    internal suspend fun initialize() {
        staticSuperProperties = restoreCommonProperties("static_super_property", staticSuperProperties)
        internalSuperProperties = restoreCommonProperties("internal_super_property", internalSuperProperties)
    }

    /**
     * Returns the in-memory object unchanged when the adapter yields nothing. Otherwise it copies
     * each in-memory key onto the restored object, so values set before initialize win over stored
     * ones. For example, memory {a:1} and stored {a:0,b:2} give {a:1,b:2}.
     */
    private suspend fun restoreCommonProperties(name: String, properties: JSONObject): JSONObject {
        val awaitable = EventDataAdapter.restoreCommonProperties(name) ?: return properties
        val awaitValue = awaitable.await() ?: return properties

        val iterator = properties.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            awaitValue.put(key, properties.get(key))
        }
        return awaitValue
    }

    fun putInternalSuperProperty(name: String, value: Any?) {
        // JSONObject's getter throws for a missing key, which is read as null, so the first put of
        // a name always counts as a change.
        val oldValue = try {
            internalSuperProperties[name]
        } catch (e: JSONException) {
            null
        }
        // Unchanged values, by equals, skip the save; a change saves the whole internal object,
        // not just this key.
        if (oldValue != value) {
            internalSuperProperties.put(name, value)
            EventDataAdapter.saveCommonProperties("internal_super_property", internalSuperProperties)
        }
    }

    fun addCommonProperties(properties: JSONObject) {
        // An absent provider, a null result or a thrown error each contribute an empty object, so
        // the merge below still runs.
        val scope: JSONObject? = try {
            superPropertiesProvider?.invoke() ?: JSONObject()
        } catch (e: Throwable) {
            JSONObject()
        }
        // The list order sets precedence: existing keys are never overwritten, so a provider key
        // beats the same static key, which beats an internal one.
        listOf(scope, staticSuperProperties, internalSuperProperties).forEach {
            val iterator = it!!.keys()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (!properties.has(next)) {
                    properties.put(next, it[next])
                }
            }
        }
    }
}
