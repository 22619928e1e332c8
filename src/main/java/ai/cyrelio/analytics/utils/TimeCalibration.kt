/*
 * Keeps a process-wide estimate of server time as a server timestamp paired with the device's
 * monotonic elapsed-realtime reading taken at the same moment, so the current server time can be
 * extrapolated without relying on the wall clock. fetchInBackground asks the server on a worker
 * thread and passes any nonzero answer to setVerifyTime, which either adopts it and persists it
 * through DataStore or falls back to the stored pair. With no network, setVerifyTimeForSubProcess
 * loads the stored pair instead. All access to the time fields goes through one read-write lock.
 */
package ai.cyrelio.analytics.utils

import ai.cyrelio.analytics.config.SdkConfig
import ai.cyrelio.analytics.core.AnalyticsCore
import ai.cyrelio.analytics.data.DataStore
import ai.cyrelio.analytics.network.NetworkMethod
import ai.cyrelio.quality.QualityAction
import android.os.SystemClock
import connectivity.NetworkUtils
import http.Request
import kotlinx.coroutines.runBlocking
import status.SdkStatus
import tracking.Tracker
import uuid.UuidGenerator
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.math.abs

/**
 * Dynamic time calibration class.
 */
class TimeCalibration {

    companion object {
        /**
         * The synchronized lazy creates exactly one instance, even when getInstance is first
         * called from several threads at once.
         */
        private val instance: Lazy<TimeCalibration> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TimeCalibration()
        }

        @JvmStatic
        fun getInstance(): TimeCalibration = instance.value
    }

    @Volatile private var serverTime: Long = 0
    @Volatile private var elapsedRealtime: Long = 0
    private var localTime: Long = 0
    private val lock = ReentrantReadWriteLock()
    private val isSyncing = AtomicBoolean(false)
    val uuid = UuidGenerator.generateUUID()

    init {
        // With network available at construction, the persisted server time and elapsed-realtime
        // values are zeroed.
        if(NetworkUtils.isNetworkAvailable(SdkConfig.get().networkType)){
            DataStore.getInstance()?.setServerTime(0)
            DataStore.getInstance()?.setElapsedRealtime(0)
        }
    }

    fun getLocalTime(): Long {
        lock.read { return localTime }
    }

    fun setVerifyTime(serverTime: Long) {
        lock.write {
            // Only a call made while serverTime is still 0 has any effect; once it is nonzero,
            // later calls change nothing.
            if (this@TimeCalibration.serverTime == 0L) {
                val dbTime = runBlocking {
                    DataStore.getInstance()?.getTimeQueue()?.deferred?.await()
                }

                val dbGamTime = runBlocking {
                    DataStore.getInstance()?.getGamTimeQueue()?.deferred?.await()
                }

                // A stored dbTime that is null counts as 0. Example: server 1_000_010_000 against
                // stored 1_000_000_000 differs by 10_000 ms, which exceeds 5_000, so the new value
                // is adopted and persisted. A smaller gap reuses the stored pair. The runBlocking
                // waits run while the write lock is held, so readers block until they finish.
                if (serverTime - (dbTime ?: 0L) > 5 * 1000) {
                    this@TimeCalibration.serverTime = serverTime
                    localTime = System.currentTimeMillis()
                    elapsedRealtime = SystemClock.elapsedRealtime()

                    DataStore.getInstance()?.setServerTime(this@TimeCalibration.serverTime)
                    DataStore.getInstance()?.setElapsedRealtime(elapsedRealtime)
                } else {
                    this@TimeCalibration.serverTime = dbTime ?: 0L
                    elapsedRealtime = dbGamTime ?: 0
                }
            }
        }
    }

    fun fetchInBackground() {
        Thread {
            // compareAndSet lets only one thread run a sync at a time, and nothing runs once
            // calibrated.
            if (serverTime == 0L && isSyncing.compareAndSet(false, true)) {
                Tracker.getCycleCheckTime(
                    QualityAction.GETSRVTIMEBEGIN, System.currentTimeMillis()
                )
                if(!NetworkUtils.isNetworkAvailable(SdkConfig.get().networkType)){
                    setVerifyTimeForSubProcess()
                    isSyncing.set(false)
                    return@Thread
                }

                val builder = Request.Builder(
                    NetworkMethod.POST_SYNC,
                    AnalyticsCore.getInstance()?.serverUrl
                )
                // The POST carries an empty JSON array and allows 3 retries. Only a nonzero
                // serverTime from the response is applied, followed by a data sync when the SDK is
                // enabled.
                builder.body = "[]"
                builder.retryCount = 3
                val response = builder.build()

                response?.serverTime.takeIf { it != 0L }?.let {
                    setVerifyTime(it)
                    if (SdkStatus.isEnabled) {
                        AnalyticsCore.getInstance()?.syncData()
                    }
                }

                // The flag is cleared even when no time came back, so a later call can try again.
                isSyncing.set(false)
                Tracker.getCycleCheckTime(
                    QualityAction.GETSRVTIMEEND, System.currentTimeMillis()
                )
            }
        }.start()
    }

    fun getServerTime(): Long {
        lock.read { return serverTime }
    }

    fun getElapsedRealtime(): Long {
        lock.read { return elapsedRealtime }
    }

    fun getCurrentTime(): Long {
        lock.read {
            // Example: serverTime 1_000_000 with stored elapsed 500 and a current elapsed of 2_500
            // gives 1_002_000. The result is 0 before calibration.
            return if (serverTime != 0L) {
                if (elapsedRealtime == 0L)
                    serverTime
                else
                    serverTime + (SystemClock.elapsedRealtime() - this.elapsedRealtime)
            } else 0
        }
    }

    fun isTimeValid(): Boolean {
        lock.read {
            if (elapsedRealtime == 0L) return false
            // The limit is 300_000 ms. localTime is set only when a server value is adopted; after
            // a fallback it stays 0, which usually makes this false.
            return abs(serverTime - localTime) < 5 * 60 * 1000
        }
    }

    /**
     * This overwrites both fields unconditionally from storage and leaves localTime untouched.
     */
    fun setVerifyTimeForSubProcess() {
        lock.write {
            val dbTime = runBlocking {
                DataStore.getInstance()?.getTimeQueue()?.deferred?.await()
            }
            val dbGamTime = runBlocking {
                DataStore.getInstance()?.getGamTimeQueue()?.deferred?.await()
            }

            serverTime = dbTime ?: 0L
            elapsedRealtime = dbGamTime ?: 0L
        }
    }
}
