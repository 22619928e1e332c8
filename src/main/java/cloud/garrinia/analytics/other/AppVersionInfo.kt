/*
 * Reads the app's version code and name from the package manager, returning 0 or "" when that read
 * fails. Also decides whether a session should start now: only in the main process, and only while
 * the process lifecycle is at least STARTED.
 */
package cloud.garrinia.analytics.other

import android.content.Context
import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

object AppVersionInfo {
    /**
     * Any failure of the lookup becomes null, so both getters fall back to their empty values
     * instead of throwing.
     */
    private fun packageInfo(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    /** 0 when the package cannot be read. */
    fun getVersionCode(context: Context): Long =
        packageInfo(context)?.let { PackageInfoCompat.getLongVersionCode(it) } ?: 0L

    /** "" when the package cannot be read. */
    fun getVersionName(context: Context): String = packageInfo(context)?.versionName.orEmpty()

    /**
     * True while the app is in the foreground, so a start-up that ends after ON_START still opens
     * the session.
     */
    fun shouldStartSession(context: Context): Boolean =
        ProcessUtil.isMainProcess(context) &&
            ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
}
