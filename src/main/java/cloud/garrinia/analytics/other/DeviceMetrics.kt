/*
 * Measures the frame rate with Choreographer callbacks and reports RAM and storage as
 * "available/total" strings in GiB with one decimal. Frame measurement runs in cycles:
 * postDelayedStart posts startRunnable to the main looper, startMonitoring records startNanos and
 * posts frameCallback, and every frame passes through recordFrame. When a full second has elapsed,
 * recordFrame stores the rate in fps, and the callback starts a fresh cycle through
 * postDelayedStart. The frame fields are shared between the callback and getFps callers under this
 * object's monitor, and setEnabled decides whether new cycles may start.
 */
package cloud.garrinia.analytics.other

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.os.storage.StorageManager
import android.view.Choreographer
import java.io.File
import kotlin.math.round

object DeviceMetrics {
    /**
     * Starts true, so the first postDelayedStart begins measuring without any setEnabled call.
     */
    private var enabled = true
    /**
     * Found once and then reused, so later calls ignore their removable argument while a path is
     * cached.
     */
    private var storagePath: String? = null
    /**
     * True while a one-second window is running. It stops startMonitoring from posting a second
     * callback chain.
     */
    @Volatile private var frameScheduled = false
    @Volatile private var frameCount = 0
    @Volatile private var startNanos = 0L
    /**
     * Holds the last completed window's rate and stays 0 until the first window ends.
     */
    @Volatile private var fps = 0
    private val sizeUnits = arrayOf("B", "KB", "MB", "GB", "TB")

    // Keeps counting frames until a full second has been measured, then schedules a new measurement
    private val frameCallback: Choreographer.FrameCallback = Choreographer.FrameCallback { frameTimeNanos: Long ->
        synchronized(this) {
            recordFrame(frameTimeNanos)
        }
        // recordFrame clears frameScheduled when the window ends, so this chooses between
        // continuing the window and starting a new one.
        if (frameScheduled) {
            Choreographer.getInstance().postFrameCallback(frameCallback)
        } else {
            // Even with a zero delay, the restart goes through the handler, so the new window gets
            // a fresh startNanos on a later main-loop message.
            postDelayedStart(0)
        }
    }

    @JvmStatic
    fun getFps(): Int {
        synchronized(this) {
            // recordFrame only ever stores values of at least 1, so once a window has completed,
            // this returns that stored rate from then on.
            if (fps != 0) return fps
            // Before the first window ends, the rate is estimated from the partial count, e.g. 30
            // frames after 0.5 s gives 60.
            val elapsed = (System.nanoTime() - startNanos) / 1e9
            return (frameCount / elapsed).toInt()
        }
    }

    @JvmStatic
    fun getMemory(context: Context?): String {
        if (context == null) return "0"
        try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(memoryInfo)
            // Bytes divided by 1024 three times give GiB, e.g. 8,589,934,592 bytes gives 8.0.
            val total = memoryInfo.totalMem / 1024.0 / 1024.0 / 1024.0
            val available = memoryInfo.availMem / 1024.0 / 1024.0 / 1024.0
            // Available comes first and total second, e.g. "3.2/7.6".
            return roundOneDecimal(available).toString() + "/" + roundOneDecimal(total)
        } catch (e: Exception) {
            e.printStackTrace()
            return "0"
        }
    }

    fun getStorageInfo(context: Context?, removable: Boolean): String {
        if (context == null) return "0"
        try {
            // A failed lookup leaves null, so the search runs again on the next call.
            if (storagePath.isNullOrEmpty()) {
                storagePath = findStoragePath(context, removable)
            }
            if (storagePath.isNullOrEmpty()) return "0"

            val file = File(storagePath!!)
            if (!file.exists()) return "0"

            val stat = StatFs(file.path)
            // For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which shows as
            // 3.8.
            val total = stat.blockCountLong * stat.blockSizeLong
            val available = stat.availableBlocksLong * stat.blockSizeLong
            return roundOneDecimal(available / 1024.0 / 1024.0 / 1024.0).toString() +
                "/" + roundOneDecimal(total / 1024.0 / 1024.0 / 1024.0)
        } catch (e: Exception) {
            e.printStackTrace()
            return "0"
        }
    }

    // Looks up the volume via the hidden StorageVolume API
    private fun findStoragePath(context: Context, removable: Boolean): String? {
        try {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            val storageVolumeClazz = Class.forName("android.os.storage.StorageVolume")
            val getVolumeList = storageManager.javaClass.getMethod("getVolumeList")
            // Below API 30 the volume path comes from getPath as a String; from 30 on it comes
            // from getDirectory as a File.
            val getPathMethod = if (Build.VERSION.SDK_INT < 30) {
                storageVolumeClazz.getMethod("getPath")
            } else {
                storageVolumeClazz.getMethod("getDirectory")
            }
            val isRemovable = storageVolumeClazz.getMethod("isRemovable")
            val result = getVolumeList.invoke(storageManager) as Array<Any?>
            for (storageVolume in result) {
                val path =  if (Build.VERSION.SDK_INT < 30) {
                    getPathMethod.invoke(storageVolume) as String
                } else {
                    (getPathMethod.invoke(storageVolume) as File).absolutePath
                }
                val flag = isRemovable.invoke(storageVolume) as Boolean
                // The first volume whose removable flag matches the request wins, and null is
                // returned if none matches.
                if (removable == flag) return path
            }
            return null
        } catch (e: Exception) {
            // Reflection or cast failures end up here and also yield null.
            e.printStackTrace()
        }
        return null
    }

    private fun startMonitoring() {
        // A disabled state blocks only new windows; a window already running still completes.
        if (!enabled) return
        synchronized(this) {
            // The check and set happen under the lock, so concurrent starts post only one callback
            // chain.
            if (!frameScheduled) {
                frameScheduled = true
                // Frame timestamps in recordFrame are compared against this start time.
                startNanos = System.nanoTime()
                Choreographer.getInstance().postFrameCallback(frameCallback)
            }
        }
    }

    @Synchronized
    private fun recordFrame(frameTimeNanos: Long) {
        frameCount++
        val elapsed = frameTimeNanos - startNanos
        // For example, 61 frames over 1.02 s gives 59, after truncating 59.8.
        if (elapsed >= 1e9) {
            // maxOf keeps the stored value at least 1, so getFps stops estimating after the first
            // window.
            fps = maxOf(1, (frameCount / (elapsed / 1e9)).toInt())
            frameCount = 0
            frameScheduled = false
        }
    }

    @JvmStatic
    fun postDelayedStart(delayMs: Long) {
        Handler(Looper.getMainLooper()).postDelayed(startRunnable, delayMs)
    }

    private val startRunnable = Runnable {
        startMonitoring()
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        // Only a change acts. Enabling schedules a start, while disabling posts nothing and lets
        // the running window end.
        if (enabled != this.enabled) {
            this.enabled = enabled
            if (enabled) postDelayedStart(0)
        }
    }

    fun roundOneDecimal(value: Double): Double {
        // kotlin.math.round rounds halves to even, so 3.14159 becomes 3.1 and 0.25 becomes 0.2.
        return round(value * 10) / 10.0
    }
}
