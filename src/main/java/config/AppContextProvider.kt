/*
 * Holds the analytics settings as plain global variables, written once at start-up and read by the
 * rest of the SDK.
 */
package config

import android.content.Context

/**
 * The GarriNia SDK's settings, filled by NexAnalytics.init. Its parts read them here, some under
 * the name SdkInfo.
 */
object AppContextProvider {
    /**
     * This is null until init runs, so callers of appContext must handle that.
     */
    var context: Context? = null
    var appId: String = ""
    var serverUrl: String = ""
    var debug: Boolean = false
    var channel: String = ""

    fun appContext(): Context? = context

    fun isDebug(): Boolean = debug

    /** The store the app was published to, e.g. "gp". */
    fun getStoreSource(): String = channel

    /** Keeps the ids derived from a device apart per app. */
    fun getPackageKey(): String = context?.packageName.orEmpty()

    /** Events are signed with the app id, which the server knows too. */
    fun signSecret(): String = appId

    /**
     * These are fixed values, not set by init.
     */
    fun getSdkType(): String = "android"

    fun getSdkVersionName(): String = "1.1.0"
}
