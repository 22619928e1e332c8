/*
 * Tracks the app's foreground lifecycle to switch device metrics on and off and to mark session
 * boundaries through PropertyManager. A session starts on the first ON_START and on every ON_START
 * after a stop. Each ON_STOP ends the session and then records that a stop has happened.
 */
package cloud.garrinia.analytics.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import cloud.garrinia.analytics.other.DeviceMetrics

internal class AppLifecycleEventObserver : LifecycleEventObserver {

    /**
     * Never reset once set, so after the first stop every later ON_START starts a new session.
     */
    private var wasStopped = false
    private var isFirstStart = true

    internal fun endSession() {
        PropertyManager.updateSession(false, wasStopped, isFirstStart)
    }

    internal fun startSession() {
        // Duplicate ON_START events without a stop in between are ignored once the first start has
        // run.
        if (isFirstStart || wasStopped) {
            PropertyManager.updateSession(true, wasStopped, isFirstStart)
            isFirstStart = false
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                DeviceMetrics.setEnabled(true)
            }

            Lifecycle.Event.ON_START -> {
                DeviceMetrics.setEnabled(true)
                startSession()
            }

            Lifecycle.Event.ON_STOP -> {
                DeviceMetrics.setEnabled(false)
                // This runs before wasStopped is set, so the first stop reports wasStopped as
                // false.
                endSession()
                wasStopped = true
            }

            else -> {}
        }
    }
}
