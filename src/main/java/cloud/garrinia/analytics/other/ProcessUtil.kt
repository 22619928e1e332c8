/*
 * Finds the current process name by trying three sources in order: Application.getProcessName on
 * API 28 and up, ActivityThread.currentProcessName through reflection, then the running-process
 * entry matching this pid. The first non-empty result is kept in cachedProcessName and returned
 * without further lookups. isMainProcess compares that name with the package name.
 */
package cloud.garrinia.analytics.other

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object ProcessUtil {

    /**
     * Null or empty values are not treated as cached, so the lookups repeat until one gives a
     * name.
     */
    private var cachedProcessName: String? = null

    fun getProcessName(context: Context): String? {
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }
        cachedProcessName = getApplicationProcessName()
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }
        cachedProcessName = getCurrentProcessName()
        if (!cachedProcessName.isNullOrEmpty()) {
            return cachedProcessName
        }
        cachedProcessName = findRunningProcessName(context)
        // The last fallback's result is stored even if it is null.
        return cachedProcessName
    }

    fun findRunningProcessName(context: Context): String? {
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return null
        val processes = manager.runningAppProcesses ?: return null
        // This gives the first entry whose pid matches, or null if none does.
        return processes.firstOrNull { it.pid == pid }?.processName
    }

    fun getCurrentProcessName(): String? {
        return try {
            // Passing false loads the class without running its static initializers.
            val activityThread = Class.forName(
                "android.app.ActivityThread",
                false,
                Application::class.java.classLoader
            )
            val method = activityThread.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            method.invoke(null) as? String
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    fun getApplicationProcessName(): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        return null
    }

    fun isMainProcess(context: Context?): Boolean {
        if (context == null) return false
        // A secondary process named like "package:suffix" does not equal the package name, so it
        // gives false.
        return context.packageName == getProcessName(context)
    }
}
