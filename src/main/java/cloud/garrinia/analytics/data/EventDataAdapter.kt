/*
 * Keeps SDK flags, ids, timestamps and property snapshots as string values in an EventCache config
 * store, and passes event insert, dump and delete calls to the same cache. Every public method
 * wraps its work in an AsyncTaskQueue helper, so callers get a Job, Deferred or
 * AsyncTaskRescheduled instead of the value itself. Private typed helpers turn booleans and longs
 * into strings on write and parse them back on read, using a default when nothing usable is
 * stored. initialize must run first: until then storage is null, so writes are skipped and reads
 * return their defaults.
 */
package cloud.garrinia.analytics.data

import android.content.Context
import ai.cyrelio.analytics.taskqueue.AsyncTaskRescheduled
import ai.cyrelio.analytics.taskqueue.asyncRescheduled
import ai.cyrelio.analytics.taskqueue.asyncSequential
import ai.cyrelio.analytics.taskqueue.asyncSequentialCatching
import ai.cyrelio.analytics.taskqueue.launchSequential
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import org.json.JSONObject
import queue.AsyncTaskQueue

internal object EventDataAdapter {

    /**
     * Set once by initialize and null before that; every access goes through ?. for that reason.
     */
    private var storage: EventCache? = null
    /**
     * Cache for getAccountId; nothing in this object writes "account_id".
     */
    private var accountId: String? = null

    fun initialize(context: Context) {
        // Repeated initialize calls keep the first cache.
        if (storage == null) {
            // The application context is stored rather than the caller's, so the cache does not
            // hold on to an Activity.
            storage = EventCache(context.applicationContext)
        }
    }

    // Type-specific config helpers
    private suspend fun writeBooleanConfig(key: String, value: Boolean) {
        storage?.upsertConfig(key, value.toString())
    }

    private suspend fun writeStringConfig(key: String, value: String) {
        storage?.upsertConfig(key, value)
    }

    private suspend fun writeLongConfig(key: String, value: Long) {
        storage?.upsertConfig(key, value.toString())
    }

    private suspend fun getBooleanConfig(key: String, default: Boolean): Boolean {
        val raw = storage?.getConfig(key)
        // Missing, empty or literal "null" values give the default; any other text that is not
        // exactly "true" reads as false, e.g. "TRUE" gives false.
        if (raw.isNullOrEmpty() || raw == "null") return default
        return raw == "true"
    }

    private suspend fun getStringConfig(key: String): String {
        val raw = storage?.getConfig(key)
        // An empty string means not set here, which setNexIdIfNeeded relies on.
        if (raw.isNullOrEmpty() || raw == "null") return ""
        return raw
    }

    private suspend fun getLongConfig(key: String, default: Long): Long {
        val raw = storage?.getConfig(key)
        if (raw.isNullOrEmpty() || raw == "null") return default
        // Text that does not parse as a long, e.g. "12a", also falls back to the default.
        return raw.toLongOrNull() ?: default
    }

    fun setIsAppInstallInserted(value: Boolean) = AsyncTaskQueue.asyncSequential {
        writeBooleanConfig("app_install_insert_state", value)
    }

    fun isAppInstallInserted(): AsyncTaskRescheduled<Boolean> = AsyncTaskQueue.asyncRescheduled {
        getBooleanConfig("app_install_insert_state", false)
    }

    fun setIsFirstSessionStartInserted(value: Boolean) = AsyncTaskQueue.asyncSequential {
        writeBooleanConfig("first_session_start_insert_state", value)
    }

    fun isFirstSessionStartInserted(): AsyncTaskRescheduled<Boolean> = AsyncTaskQueue.asyncRescheduled {
        getBooleanConfig("first_session_start_insert_state", false)
    }

    fun setIsUploadEnabled(value: Boolean) = AsyncTaskQueue.asyncSequential {
        writeBooleanConfig("enable_upload", value)
    }

    // Only stores the id when none is stored yet
    fun setNexIdIfNeeded(value: String) = AsyncTaskQueue.asyncSequential {
        // The check and the write sit in one block, so this method never replaces an id that is
        // already stored.
        val exist = getStringConfig("nex_id")
        if (exist.isEmpty()) {
            writeStringConfig("nex_id", value)
        }
    }

    fun getNexId(): AsyncTaskRescheduled<String> = AsyncTaskQueue.asyncRescheduled {
        getStringConfig("nex_id")
    }

    // Common properties
    fun saveCommonProperties(key: String, properties: JSONObject) = AsyncTaskQueue.launchSequential {
        writeStringConfig(key, properties.toString())
    }

    fun restoreCommonProperties(key: String): AsyncTaskRescheduled<JSONObject> = AsyncTaskQueue.asyncRescheduled {
        val raw = getStringConfig(key)
        // Blank or malformed JSON yields an empty object instead of throwing.
        runCatching { if (raw.isBlank()) JSONObject() else JSONObject(raw) }.getOrElse { JSONObject() }
    }

    // Config long
    fun setLatestGapTime(value: Long) = AsyncTaskQueue.launchSequential {
        writeLongConfig("latest_gap_time", value)
    }

    fun getLatestGapTime(): AsyncTaskRescheduled<Long> = AsyncTaskQueue.asyncRescheduled {
        getLongConfig("latest_gap_time", 0L)
    }

    fun setLatestNetTime(value: Long) = AsyncTaskQueue.launchSequential {
        writeLongConfig("latest_net_time", value)
    }

    fun getLatestNetTime(): AsyncTaskRescheduled<Long> = AsyncTaskQueue.asyncRescheduled {
        getLongConfig("latest_net_time", 0L)
    }

    fun setLastUserSetProps(properties: String) = AsyncTaskQueue.launchSequential {
        writeStringConfig("last_user_set_props", properties)
    }

    fun getLastUserSetProps(): AsyncTaskRescheduled<String> = AsyncTaskQueue.asyncRescheduled {
        getStringConfig("last_user_set_props")
    }

    fun setUserSetOnceProps(propertyNames: String) = AsyncTaskQueue.launchSequential {
        writeStringConfig("user_set_once_props", propertyNames)
    }

    fun getUserSetOnceProps(): AsyncTaskRescheduled<String> = AsyncTaskQueue.asyncRescheduled {
        getStringConfig("user_set_once_props")
    }

    // Account id, cached after the first read
    fun getAccountId(): AsyncTaskRescheduled<String> = AsyncTaskQueue.asyncRescheduled {
        if (accountId == null) {
            // An empty stored value is cached as "" too, so this read happens once and later
            // changes to the stored key are not picked up.
            accountId = getStringConfig("account_id")
        }
        // accountId was just set to a non-null string, so the fallback only satisfies the nullable
        // type.
        accountId ?: ""
    }

    // Events
    // -4 when there is no storage or the insert fails
    fun addJSON(data: JSONObject, eventSyn: String): AsyncTaskRescheduled<Int> = AsyncTaskQueue.asyncRescheduled {
        // A missing storage and any thrown exception both map to -4; otherwise the result is
        // whatever insertEvent returns.
        runCatching { storage?.insertEvent(data, eventSyn) ?: -4 }.getOrElse { -4 }
    }

    fun readEventsDataFromDb(limit: Int): Deferred<Result<String?>> = AsyncTaskQueue.asyncSequentialCatching {
        // The value is null when initialize has not run yet.
        storage?.dumpEvents(limit)
    }

    fun deleteAllEvents(): Job = AsyncTaskQueue.launchSequential {
        storage?.clearAll()
    }

    fun cleanupBatchEvents(eventSyns: List<String>): Deferred<Result<Unit?>> = AsyncTaskQueue.asyncSequentialCatching {
        // Unit? is null when storage has not been initialized, which tells callers that no delete
        // ran.
        storage?.deleteEvents(eventSyns)
    }
}
