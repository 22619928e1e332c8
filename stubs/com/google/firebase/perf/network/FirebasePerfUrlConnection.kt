// Stand-in for Firebase Performance (not served here): hands the connection back unmeasured.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
