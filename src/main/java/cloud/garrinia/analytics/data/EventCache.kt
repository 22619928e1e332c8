package cloud.garrinia.analytics.data

import android.content.Context
import cloud.garrinia.analytics.data.room.AnalyticsDB
import app.model.Config
import app.model.EventRecord
import org.json.JSONObject

/**
 * Cache manager for Room DB
 */
class EventCache(
    mContext: Context
) {
    // Cached count of events in the DB
    private var cachedCount = -1
    /**
     * Null when the database could not be built. Every call below goes through `?.`, so then
     * writes do nothing, reads return null and the count is 0.
     */
    private val db: AnalyticsDB? = AnalyticsDB.getInstance(mContext)

    companion object {
        // With these values the trim size is 5000 / 2 = 2500 rows.
        private const val TRIM_TABLE_RATIO = 2
        private const val EVENTS_CACHE_LIMIT = 5000
        private const val EVENTS_TRIM_LIMIT = EVENTS_CACHE_LIMIT / TRIM_TABLE_RATIO
    }

    /**
     * This method checks if the cache is not full; otherwise, it trims the table.
     *
     * @return true if ensured size is OK, false otherwise
     */
    private fun ensureCapacity(): Boolean {
        return try {
            // A negative count means it has not been loaded yet. The database is counted once, and
            // after that only the in-memory counter is updated.
            if (cachedCount < 0) {
                cachedCount = getEventCount()
            }
            // For example, a count of 5000 deletes the 2500 oldest rows, and the counter drops to
            // 2500.
            if (cachedCount >= EVENTS_CACHE_LIMIT) {
                // deleteOldest already lowers the cached count
                deleteOldest(EVENTS_TRIM_LIMIT)
            }
            // Still true when deleteOldest swallowed an error.
            true
        } catch (e: Exception) {
            false
        }
    }



    /**
     * Delete old records in the table
     *
     * @param limit of records to delete
     */
    private fun deleteOldest(limit: Int) {
        try {
            db?.eventInfoDao()?.deleteOldest(limit)
            // The counter is lowered by the requested amount, not by a count read back from the
            // database.
            if (cachedCount != 0) cachedCount -= limit
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Strip the checksum part from the event string.
     * The event string is expected to have the format: [JSON_DATA]\t[CHECKSUM]
     *
     * @param event the event string to strip
     * @return the event without checksum, or an empty string if the checksum doesn't match
     */
    private fun stripChecksum(event: String): String {
        // Empty input gives empty output.
        if (event.isEmpty()) return ""
        var result = event
        try {
            val sepIndex = result.indexOf("\t")
            val data:String
            var checksum:String="";
            // Without a tab, the event is returned unchanged.
            if (sepIndex > -1) {
                // The substring starts at the tab, so the tab and any later tabs are removed from
                // the checksum.
                checksum = result.substring(sepIndex).replace("\t", "")
                data = result.substring(0, sepIndex)
                // The checksum is the decimal String.hashCode() of the data, as written by
                // insertEvent. For "ab" that is 97*31+98 = 3105. A mismatch or an empty part
                // yields "".
                if (data.isNotEmpty() && checksum.isNotEmpty() && checksum == data.hashCode().toString()) {
                    result = data
                }
                else{
                    result = ""
                }
            }
        } catch (e: Exception) {
            // keep the event as read
        }

        return result
    }



    /**
     * Clear the events table.
     *
     */
    suspend fun clearAll() {
        try {
            db?.eventInfoDao()?.deleteAll()
            // The counter is only reset once the delete has returned.
            cachedCount = 0
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Delete events from the cache.
     * This method attempts to delete a list of events.
     *
     * @param eventSyns of the events to be deleted
     */
    suspend fun deleteEvents(eventSyns: List<String>) {
        try {
            val deleted = db?.eventInfoDao()?.delete(eventSyns) ?: 0
            if (cachedCount != 0) cachedCount -= deleted
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Update the configuration value for a given config name or insert it if the config name doesn't exist.
     *
     * @param name config name
     * @param value new value of config
     */
    suspend fun upsertConfig(name: String, value: String?) {
        try {
            // A null value writes nothing and keeps any stored value.
            if (value != null) {
                db?.configsDao()?.let { dao ->
                    if (dao.count(name) > 0) {
                        dao.setValue(name, value)
                    } else {
                        dao.insert(Config(name = name, value = value))
                    }
                }
            }
        } catch (e: Exception) {
            // ignored
        }
    }


    /**
     * Inserts a new entry into the cache.
     * Serializes the event JSON, computes a checksum, persists it to persistent storage,
     * and associates it with a synchronization identifier.
     * Ensures cache capacity constraints are maintained before insertion.
     *
     * @param event The JSON object representing the event to be cached.
     * @param syn The synchronization identifier associated with this event.
     * @return Status code indicating the result:
     * 0: Successfully inserted
     * -1: Event with this syn already exists
     * -2: Failed to ensure cache capacity
     * -3: An exception occurred during insertion
     */
    suspend fun insertEvent(event: JSONObject, syn: String): Int {
        // Trimming runs before the insert, so a full cache is shrunk first.
        if (!ensureCapacity()) return -2
        return try {
            // Stored as "<json>\t<hash>", which stripChecksum reads back. For "{}" the hash is
            // 123*31+125 = 3938, so the stored data is "{}\t3938".
            val rowId = db?.eventInfoDao()?.insert(
                EventRecord(
                    createdAt = System.currentTimeMillis(),
                    eventSyn = syn,
                    data = "${event}\t${event.toString().hashCode()}"
                )
            )
            // Per the contract above, -1 means this syn is already stored, and the counter is left
            // as it is.
            if (rowId == -1L) {
                return -1
            }
            cachedCount ++
            0
        } catch (e: Exception) {
            return -3
        }
    }


    /**
     * Retrieves the current value associated with a configuration key.
     * Returns null if the key does not exist or if a database error occurs.
     *
     * @param configKey The unique identifier of the configuration setting to retrieve.
     * @return The string value of the configuration, or null if not found or an error occurred.
     */
    suspend fun getConfig(configKey:String): String? {
        return try{
            db?.configsDao()?.getValue(configKey)
        }catch (e: Exception) {
            null
        }
    }

    /**
     * Dump the contents of the cache table to a string in JSON format.
     *
     * @param limit to dump
     * @return String of events
     */
    suspend fun dumpEvents(limit:Int): String {
        // The JSON array is built by hand. The bracket added in finally keeps the output closed
        // even when reading fails partway.
        val sb = StringBuilder()
        sb.append("[")
        try {
            db?.eventInfoDao()?.getEvents(limit)?.let { events ->
                for (i in events.indices) {
                    val event = events[i]
                    val str = stripChecksum(event)
                    // A row that fails its checksum is left out, with no empty entry in its place.
                    if (str.isEmpty()) continue
                    // Commas go between entries only, never after the last one.
                    sb.append(if (sb.length > 1) "," else "")
                    sb.append(str)
                }
            }
        } catch(e:Exception){
            // keep the events read so far
        } finally {
            sb.append("]")
        }
        return sb.toString()
    }


    /**
     * Count all events in the cache table.
     *
     * @return count
     */
    fun getEventCount(): Int {
        return try {
            // A null database counts as 0.
            db?.eventInfoDao()?.count() ?: 0
        } catch (e: Exception) {
            0
        }
    }
}
