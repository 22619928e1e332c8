/*
 * Runs the analytics startup work on the main thread, and only in the main process. An install
 * check reads a stored flag and, if the flag is unset, asks the install referrer service for
 * details. Those details, or a failure reason, are sent as an appInstall event. The flag is set
 * only when the send callback returns code 0, so a failed report is tried again on a later start.
 * Two property passes compare current values with stored ones and track only keys that are new or
 * changed. installReportPending is shared across install reports and stops a second report from
 * starting while one awaits its callback.
 */
package cloud.garrinia.analytics.core

import android.content.Context
import android.os.SystemClock
import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.other.EventInfo
import cloud.garrinia.analytics.other.ProcessUtil
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import config.AppContextProvider
import threading.TaskRunner

internal object PresetEventManager {

    // Set while an install report awaits the tracker's callback
    private val installReportPending = AtomicBoolean(false)

    private fun checkAppInstall(context: Context) {
        // The lookup is asynchronous. Its result is posted back to the main thread, so all install
        // handling stays on one thread.
        EventDataAdapter.isAppInstallInserted().getAsync { _, isAppInstallInserted ->
            TaskRunner.mainThread.post { checkInstallOnce(isAppInstallInserted, context) }
        }
    }

    private fun checkInstallOnce(isInserted: Boolean, context: Context) {
        if (!isInserted) {
            startReferrerConnection(context)
        }
    }

    private fun connectInstallReferrer(context: Context) {
        val referrerClient = InstallReferrerClient.newBuilder(context).build()
        // The listener keeps the client so it can end the connection after handling either
        // callback.
        referrerClient.startConnection(InstallReferrerListener(referrerClient))
    }

    /**
     * Used only on error paths. There, reportInstall reads no fields from it and writes 0 or false
     * instead.
     */
    private fun defaultReferrerDetails() = ReferrerDetails(null)

    private fun updateActiveUserProperties(context: Context) {
        val uptime = SystemClock.elapsedRealtime()
        val sdkInfo = AnalyticsStorage.getDatabase(context).getSdkInfo()
        PropertyManager.addSdkInfoTo(sdkInfo)
        val activeUserProps = JSONObject(PropertyManager.getActiveIds())

        EventDataAdapter.getUserSetOnceProps().getAsync { _, userSetOnceProps ->
            // Remove existing keys from activeIds
            val uninsertedProps =
                userSetOnceProps.split(",").fold(activeUserProps) { props, existingKey ->
                    props.remove(existingKey)
                    props
                }

            // When there are no new keys, nothing is stored or tracked.
            if (uninsertedProps.length() > 0) {
                val updatedPropsString = buildString {
                    append(userSetOnceProps)
                    uninsertedProps.keys().forEach {
                        if (isNotEmpty()) append(",")
                        append(it)
                    }
                }
                EventDataAdapter.setUserSetOnceProps(updatedPropsString)
                EventTracker.track("userSetOnce", uptime, uninsertedProps)
            }
        }
    }

    private fun updateLatestUserProperties(context: Context) {
        val uptime = SystemClock.elapsedRealtime()
        val latestVersionProps = JSONObject(EventInfo.getLatestVersionInfo(context))
        EventDataAdapter.getLastUserSetProps().getAsync { _, lastUserSetProps ->
            if (lastUserSetProps.isEmpty()) {
                val propsJsonString = latestVersionProps.toString()
                EventDataAdapter.setLastUserSetProps(propsJsonString)
                if (latestVersionProps.length() > 0) {
                    EventTracker.track("userSet", uptime, latestVersionProps)
                }
            } else {
                val lastProps = JSONObject(lastUserSetProps)
                val userSetProps = JSONObject()
                latestVersionProps.keys().forEach { key ->
                    val value = latestVersionProps.get(key)
                    // For example, stored {v:1,n:a} and latest {v:2,n:a} track only {v:2}. The
                    // stored value becomes {v:2,n:a}, and keys missing from the latest snapshot
                    // are kept.
                    val isChangedProp = !lastProps.has(key) || lastProps.get(key) != value
                    if (isChangedProp) {
                        lastProps.put(key, value)
                        userSetProps.put(key, value)
                    }
                }
                val propsJsonString = lastProps.toString()
                EventDataAdapter.setLastUserSetProps(propsJsonString)
                if (userSetProps.length() > 0) {
                    EventTracker.track("userSet", uptime, userSetProps)
                }
            }
        }
    }

    private fun startReferrerConnection(context: Context) {
        try {
            connectInstallReferrer(context)
        } catch (e: Exception) {
            // A failure to build or connect the client is still reported, as an install event
            // carrying a failure reason.
            reportInstall(defaultReferrerDetails(), "Exception: " + e.message)
        }
    }

    private fun reportInstall(referrerDetails: ReferrerDetails, error: String) {

        // When the Install preset is off, nothing is sent and the flag stays unset, so the check
        // runs again on the next start.
        if (!PresetEvent.Install.isOn()) return

        // Every caller reaches this through a main-thread post. A second report, such as a
        // disconnect after setup, is therefore dropped while the first is still pending.
        if (installReportPending.get()) return

        installReportPending.set(true)

        // An empty error string marks the referrer details as real.
        val hasError = error.isNotBlank()
        val uptime = SystemClock.elapsedRealtime()
        val eventProps = JSONObject()
        val storeSource = AppContextProvider.getStoreSource()
        // For example, referrer "utm_source=x" with store source "s" gives "utm_source=x&cnl=s".
        // On error, the value is just "cnl=s".
        val referrerUrl = if (hasError) "cnl=$storeSource" else referrerDetails.installReferrer + "&cnl=" + storeSource

        AnalyticsStorage.putValue(eventProps, "referrerUrl", referrerUrl)
        AnalyticsStorage.putValue(eventProps, "referrerClickTime", if (hasError) 0L else referrerDetails.referrerClickTimestampSeconds)
        AnalyticsStorage.putValue(eventProps, "referrerClickTimeServer", if (hasError) 0L else referrerDetails.referrerClickTimestampServerSeconds)
        AnalyticsStorage.putValue(eventProps, "appInstallTime", if (hasError) 0L else referrerDetails.installBeginTimestampSeconds)
        AnalyticsStorage.putValue(eventProps, "appInstallTimeServer", if (hasError) 0L else referrerDetails.installBeginTimestampServerSeconds)
        AnalyticsStorage.putValue(eventProps, "instantExperienceLaunched", if (hasError) false else referrerDetails.googlePlayInstantParam)
        AnalyticsStorage.putValue(eventProps, "storeSource", storeSource)

        if (hasError) {
            AnalyticsStorage.putValue(eventProps, "failedReason", error)
        }

        EventTracker.trackCallback("appInstall", uptime, eventProps) { code, _ ->
            onInstallReported(code.toInt())
        }
    }

    private fun onInstallReported(responseCode: Int) {
        // Any other code leaves the inserted flag unset, so the next startup check reports the
        // install again.
        if (responseCode == 0) {
            EventDataAdapter.setIsAppInstallInserted(true)
        }

        // The pending flag is cleared for every response code, so a later report can proceed.
        installReportPending.set(false)
    }

    private class InstallReferrerListener(private val client: InstallReferrerClient) :
        InstallReferrerStateListener {

        private fun handleDisconnect(client: InstallReferrerClient) {
            try {
                val message = "onInstallReferrerServiceDisconnected"
                reportInstall(defaultReferrerDetails(), message)
                client.endConnection()
            } catch (e: Exception) {
                val message = "disconnect, Exception:" + e.message
                reportInstall(defaultReferrerDetails(), message)
            }
        }
        private fun handleSetupFinished(responseCode: Int, client: InstallReferrerClient) {
            try {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    // This read can throw. The catch below then reports the failure and ends the
                    // connection.
                    val details = client.installReferrer
                    reportInstall(details, "")
                } else {
                    val message = "responseCode:$responseCode"
                    reportInstall(defaultReferrerDetails(), message)
                }

                client.endConnection()
            } catch (e: Exception) {
                val message = "responseCode:$responseCode, Exception:" + e.message
                reportInstall(defaultReferrerDetails(), message)
                // The read failed before the end above, so the service is released here.
                client.endConnection()
            }
        }

        override fun onInstallReferrerServiceDisconnected() {
            // Referrer callbacks are moved to the main thread to match the rest of the install
            // handling.
            TaskRunner.mainThread.post { handleDisconnect(client) }
        }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            TaskRunner.mainThread.post { handleSetupFinished(responseCode, client) }
        }
    }

    private fun runStartupTasks(context: Context) {
        // Each task starts its own asynchronous work. They do not wait on one another.
        checkAppInstall(context)
        updateLatestUserProperties(context)
        updateActiveUserProperties(context)
    }

    @Synchronized
    fun start(context: Context) {
        // Only the main process runs the startup tasks, which avoids duplicate events from other
        // processes.
        if (!ProcessUtil.isMainProcess(context)) return

        TaskRunner.mainThread.post { runStartupTasks(context) }
    }
}
