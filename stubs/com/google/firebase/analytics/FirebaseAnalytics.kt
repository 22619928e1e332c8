// Stand-in for Firebase Analytics (not served here): keeps the events and user properties it is given.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    private val instanceId = UUID.randomUUID().toString()
    private var collectionEnabled = true

    /** The events logged while collection was on, oldest first. */
    val events: MutableList<Pair<String, Bundle?>> = CopyOnWriteArrayList()
    val userProperties: MutableMap<String, String?> = mutableMapOf()

    val appInstanceId: Task<String> get() = Tasks.forResult(instanceId)

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        // Events stay only in memory in this stub, while the real SDK sends them to Firebase.
        if (collectionEnabled) events.add(name to params)
    }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance

        internal fun getInstance(): FirebaseAnalytics = instance
    }
}
