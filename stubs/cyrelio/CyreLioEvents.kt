// Stand-in for the CyreLio analytics SDK (not served here): keeps the events and properties it is given.
package cyrelio

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object CyreLioEvents {
    private val cyreLioId = UUID.randomUUID().toString()

    /** Tracked events, oldest first: name and properties. */
    val events: MutableList<Pair<String, Map<String, Any?>>> = CopyOnWriteArrayList()
    val jsonEvents: MutableList<JSONObject> = CopyOnWriteArrayList()
    val properties: JSONObject = JSONObject()

    fun getCyreLioId(callback: CyreLioIdCallback) {
        callback.onCyreLioIdReceived(cyreLioId)
    }

    fun setAppsFlyerId(id: String) {
        properties.put("appsflyer_id", id)
    }

    fun setFirebaseAppInstanceId(id: String) {
        properties.put("firebase_iid", id)
    }

    fun track(eventName: String, properties: Map<String, Any?>) {
        events.add(eventName to properties)
    }

    fun trackJsonEvent(event: JSONObject) {
        jsonEvents.add(event)
    }

    fun setJsonProperties(properties: JSONObject) {
        properties.keys().forEach { this.properties.put(it, properties.opt(it)) }
    }
}
