/*
 * Owns one daemon thread that runs every upload, so uploads never overlap. scheduleUpload gathers
 * requests over a two-second window and uploadEvents queues a run at once. Each pass reads up to
 * 50 records, corrects their times, posts them with up to three retries, and deletes what was
 * posted by eventSyn before reading again.
 */
package cloud.garrinia.analytics.core

import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.network.HttpMethod
import cloud.garrinia.analytics.other.EventTimeCorrector
import cloud.garrinia.analytics.other.TimeCalibration
import config.AppContextProvider
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking
import network.RetryRequester
import org.json.JSONArray

/**
 * Uploads the stored events in batches, one upload at a time on its own thread. Uploaded events
 * leave the database; after a failed upload they stay for the next one.
 */
internal object EventUploadManager {
    private const val BATCH_SIZE = 50

    /** Events tracked within this time go up in one request. */
    private const val UPLOAD_DELAY_MS = 2000L

    /**
     * A daemon thread, so a pending upload does not keep the process alive.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "EventUploadManager").apply { isDaemon = true }
    }
    private val scheduled = AtomicBoolean(false)

    /** Where events are posted; TimeCalibration reads the server time from its answer too. */
    fun syncUrl(): String = AppContextProvider.serverUrl + "/sync"

    fun scheduleUpload() {
        // Example: five events stored within two seconds lead to one upload.
        if (scheduled.compareAndSet(false, true)) {
            executor.schedule({
                // Cleared before uploading, so an event stored during the upload schedules another
                // pass.
                scheduled.set(false)
                upload()
            }, UPLOAD_DELAY_MS, TimeUnit.MILLISECONDS)
        }
    }

    fun uploadEvents() {
        executor.execute { upload() }
    }

    private fun upload() {
        // Event times are corrected against the server time: until it is known the events wait,
        // and the calibration uploads them once it succeeds.
        if (TimeCalibration.getVerifyTime() == 0L) {
            TimeCalibration.startCalibration()
            return
        }
        // Example with 120 stored: batches of 50, 50 and 20, and the batch of 20 ends the loop.
        while (true) {
            // A failed read gives null, and read is then 0.
            val data = runBlocking { EventDataAdapter.readEventsDataFromDb(BATCH_SIZE).await() }.getOrNull()
            val read = runCatching { JSONArray(data).length() }.getOrDefault(0)
            if (read == 0) return

            var corrected = ""
            // The corrector hands back the batch as a JSON array string; if it never calls back,
            // corrected stays empty, cannot be parsed, and the pass ends.
            EventTimeCorrector.correctEvents(data!!) { corrected = it }
            val events = runCatching { JSONArray(corrected) }.getOrNull() ?: return
            if (events.length() == 0) return

            val response = RetryRequester.RequestBuilder(HttpMethod.POST_SYNC, syncUrl())
                .withBody(corrected)
                .withRetries(3)
                .execute()
            // On any other status the events stay stored and the loop ends until the next upload.
            if (response.statusCode != 200 && response.statusCode != 204) return

            // Syns come from the corrected batch, so only what was posted is deleted.
            val eventSyns = (0 until events.length()).map { events.getJSONObject(it).optString("eventSyn") }
            runBlocking { EventDataAdapter.cleanupBatchEvents(eventSyns).await() }
            // A short batch was the last one; events the corrector held back wait for the next upload.
            if (read < BATCH_SIZE || events.length() < read) return
        }
    }
}
