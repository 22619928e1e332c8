/*
 * Turns each tracked event into a stored record: its body is built at once on the caller's thread,
 * and the write through EventDataAdapter waits until prepare has run. Calls made before prepare
 * are kept in call order and run by the thread that calls prepare. Each stored event schedules a
 * batched upload, and send also starts an upload at once.
 */
package cloud.garrinia.analytics.core

import android.os.SystemClock
import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.other.TimeCalibration
import java.util.UUID
import org.json.JSONObject

/**
 * Builds each event, stores it through EventDataAdapter and has EventUploadManager upload it.
 * Result codes are those of EventCache.insertEvent: 0 stored, below 0 not stored.
 */
internal object EventTracker {
    /**
     * Guarded by the object's lock, like prepared.
     */
    private val pending = mutableListOf<() -> Unit>()
    private var prepared = false

    /** Opens the tracker once storage is open; what was tracked before is stored now. */
    fun prepare() {
        // Tasks are taken out under the lock but run after it is released, so their database
        // writes do not hold up other threads that track.
        val waiting = synchronized(this) {
            prepared = true
            pending.toList().also { pending.clear() }
        }
        waiting.forEach { it() }
    }

    private fun whenPrepared(task: () -> Unit) {
        // The check and the add share the lock with prepare, so no task is added after prepare has
        // drained the list.
        synchronized(this) {
            if (!prepared) {
                pending.add(task)
                return
            }
        }
        task()
    }

    /** Stores the event; the upload follows in a batch. */
    fun enqueue(event: String?, eventTime: Long, properties: JSONObject) {
        // A null event name stores nothing and reports no result.
        track(event ?: return, eventTime, properties)
    }

    /** Stores the event and uploads at once. */
    fun send(event: String?, eventTime: Long, properties: JSONObject) {
        // The direct upload comes on top of the batched one that track schedules.
        track(event ?: return, eventTime, properties) { code, _ ->
            if (code == 0) EventUploadManager.uploadEvents()
        }
    }

    fun track(event: String, eventTime: Long, properties: JSONObject) {
        track(event, eventTime, properties) { _, _ -> }
    }

    fun trackCallback(event: String, eventTime: Long, properties: JSONObject, callback: (Number, String) -> Unit) {
        track(event, eventTime, properties) { code, eventSyn -> callback(code, eventSyn) }
    }

    /** [callback] gets the result code and the event's syn. */
    fun track(event: String, eventTime: Long, properties: JSONObject, callback: (Int, String) -> Unit) {
        // Made here, before storing, so the callback gets it and the uploader can later delete the
        // record by it.
        val eventSyn = UUID.randomUUID().toString()
        // Built now, not when prepared, so the properties are those at the time of tracking.
        val data = buildEvent(event, eventTime, properties, eventSyn)
        whenPrepared {
            EventDataAdapter.addJSON(data, eventSyn).getAsync { _, code ->
                if (code == 0) EventUploadManager.scheduleUpload()
                callback(code, eventSyn)
            }
        }
    }

    /**
     * The stored form EventTimeCorrector reads at upload: the body with its elapsed-clock
     * [eventTime], wrapped with the device clock and the process it was taken in. Common
     * properties go in at upload.
     */
    private fun buildEvent(event: String, eventTime: Long, properties: JSONObject, eventSyn: String): JSONObject {
        val storage = AnalyticsStorage
        val props = JSONObject()
        // Later maps win on a shared key: an id overrides an active property, which overrides an
        // active prop.
        val state = snapshot(storage.getActiveProps()) + storage.getActiveProperties().toMap() +
            storage.getIds().getActive().toMap()
        // Null values are left out of the properties.
        state.forEach { (key, value) -> if (value != null) props.put(key, value) }
        // The event's own properties win over the state of the same name.
        properties.keys().forEach { key -> props.put(key, properties.opt(key)) }

        val body = JSONObject()
        // The event props go in first, so the four fields written next win over event props of the
        // same names.
        snapshot(storage.getEventProps()).forEach { (key, value) -> if (value != null) body.put(key, value) }
        body.put("eventName", event)
        body.put("eventSyn", eventSyn)
        body.put("eventTime", eventTime)
        body.put("eventType", "track")
        body.put("properties", props)

        // timeDevice is the device clock at the event. Example: now 1,000,000, elapsed clock now
        // 50,000 and eventTime 48,000 give 998,000.
        return JSONObject()
            .put("timeCalibrated", false)
            .put("timeDevice", System.currentTimeMillis() - (SystemClock.elapsedRealtime() - eventTime))
            .put("timeSessionId", TimeCalibration.getProcessId())
            .put("tempExtraDelayInsertCommon", true)
            .put("body", body)
    }

    private fun snapshot(map: MutableMap<String, Any?>): Map<String, Any?> = synchronized(map) { LinkedHashMap(map) }
}
