package cloud.garrinia.analytics.other

import android.os.SystemClock
import android.util.Log
import cloud.garrinia.analytics.NexAnalytics
import cloud.garrinia.analytics.core.EventUploadManager
import cloud.garrinia.analytics.data.EventDataAdapter
import cloud.garrinia.analytics.network.HttpMethod
import network.RetryRequester
import config.AppContextProvider as SdkInfo
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs
import kotlinx.coroutines.runBlocking

/**
 * 时间校准器
 *
 * 功能概述：
 *   - 通过网络获取准确时间，进行设备时钟校准。
 *   - 支持 HTTPS 与 NTP 双通道时间校准。
 *   - 校准结果（verifyTime/verifyElapsedBase）优先写入 EventDataAdapter 数据库，支持多进程/重启后继承。
 *   - 线程安全：所有校准相关变量写操作均加锁。
 */
object TimeCalibration {
    /**
     * 校准后的 Unix 毫秒时间戳（如 1614000000000L），0 表示未校准。
     * - 由 setVerifyTime() 设置。
     * - 作用：与 verifyElapsedBase 配合，实现本地时钟校准。
     * - 可通过 getVerifyTime() 获取。
     */
    @Volatile
    private var verifyTime: Long = 0

    /**
     * 入库时保存的 SystemClock.elapsedRealtime() 毫秒值，0 表示未校准。
     * - 由 setVerifyTime() 设置。
     * - 作用：与 verifyTime 配合，实现本地时钟校准。
     * - 可通过 getVerifyElapsedBase() 获取。
     */
    @Volatile
    private var verifyElapsedBase: Long = 0

    /**
     * 校准时保存的 System.currentTimeMillis() 毫秒值。
     */
    private var verifyWallClock: Long = 0

    /**
     * 读写锁，保护所有校准相关变量。
     */
    private val lock: ReentrantReadWriteLock = ReentrantReadWriteLock()

    /**
     * 标记是否正在进行时间校准。
     */
    private val calibrating = AtomicBoolean(false)

    /**
     * 当前进程的唯一 ID（UUID）。
     */
    private val processId: String = UUID.randomUUID().toString()

    /**
     * 初始化时，仅主进程将数据库中保存的校准时间与基准重置为 0。
     * 子进程不重置，读取时会自动从数据库获取最新值。
     */
    init {
        // Clearing the saved pair here means setVerifyTime in the main process compares against 0
        // and adopts its own network time. Sub-processes read whatever the main process last
        // stored.
        if (ProcessUtil.isMainProcess(SdkInfo.appContext())) {
            EventDataAdapter.setLatestNetTime(0)
            EventDataAdapter.setLatestGapTime(0)
        }
    }

    /**
     * 时间校准主流程。
     *
     * 调用链：
     *   startCalibration() -> runCalibration() -> 获取时间 -> setVerifyTime()
     *
     * 校准流程：
     * 1. 非主进程直接同步数据库状态。
     * 2. 优先通过 HTTPS 获取时间，失败则自动降级 NTP。
     * 3. 获取到的时间调用 setVerifyTime 入库并更新内存。
     * 4. 使用 calibrating 标记防止重复校准。
     *
     * @return 无返回值，所有校准结果写入 verifyTime、verifyElapsedBase 和数据库。
     */
    private fun runCalibration() {
        // Calibration only runs while verifyTime is still 0, so a process keeps its first
        // successful result. The calibrating flag keeps overlapping callers from starting a second
        // pass.
        if (verifyTime == 0L && calibrating.compareAndSet(false, true)) {

            // Sub-processes never go to the network. They copy the main process's stored pair,
            // even if it is still 0.
            if (!ProcessUtil.isMainProcess(SdkInfo.appContext())) {
                setVerifyTimeForSubProcess()
                calibrating.set(false)
                return
            }

            // A timestamp of 0 counts as an HTTPS failure and triggers the NTP fallback.
            var date = RetryRequester.RequestBuilder(HttpMethod.GET_SYNC, EventUploadManager.syncUrl())
                .withBody("[]")
                .withRetries(3)
                .execute().timestamp()

            Log.d("GarriNiaUploadData", "https.date: " + date)

            if (date == 0L) {
                date = queryNtpTime()

                Log.d("GarriNiaUploadData", "ntp.date: " + date)
            }

            // If both channels fail, nothing is stored and the flag is cleared below, so a later
            // startCalibration can retry.
            if (date != 0L) {
                Log.d("GarriNiaUploadData", "result.date: " + date)

                setVerifyTime(date)

                // Events held back for lack of calibration are flushed once a time is known.
                if (NexAnalytics.isInitialized) {
                    EventUploadManager.uploadEvents()
                }
            }

            calibrating.set(false)
        }
    }

    /**
     * 通过 NTP 服务器获取时间。
     *
     * 调用链：
     *   runCalibration() -> queryNtpTime()
     *
     * NTP 请求流程：
     * 1. 创建 48 字节的 NTP 请求包。
     * 2. 自动降级尝试多个 NTP 服务器。
     * 3. 超时或失败时跳过并尝试下一个。
     *
     * @return NTP 返回的 Unix 毫秒时间戳，获取失败则返回 0。
     */
    private fun queryNtpTime(): Long {
        // The servers are a setting, comma separated: runs and tests here point it at 127.0.0.1.
        val ntpServers = System.getProperty("analytics.ntp.servers", "time.google.com,pool.ntp.org,ntp.aliyun.com")
        for (ntpServer in ntpServers.split(",")) {
            try {
                val buf = ByteArray(48)

                // This is the request header byte. The same buffer receives the reply, so buf
                // holds the server's packet after receive.
                buf[0] = 227.toByte()

                val address = InetAddress.getByName(ntpServer)
                val request = DatagramPacket(buf, buf.size, address, 123)
                // use closes the socket also when send or receive throws.
                DatagramSocket().use { socket ->
                    socket.soTimeout = 3000
                    socket.send(request)
                    // This blocks for at most 3000 ms per server. A timeout throws and moves on to
                    // the next host.
                    socket.receive(request)
                }

                val buffer: ByteBuffer = ByteBuffer.wrap(buf)

                buffer.order(ByteOrder.BIG_ENDIAN)

                // Bytes 40–43 are the transmit timestamp's seconds field. Masking reads it as
                // unsigned 32-bit, so large values don't turn negative.
                val intPart: Long = buffer.getInt(40).toLong() and 4294967295L
                // NTP counts seconds from 1900; subtracting 2208988800 shifts to the Unix epoch.
                // The fraction field is ignored, so the result is in whole seconds.
                val date: Long = (intPart - 2208988800L) * 1000

                // A non-positive result is treated as a bad reply and the next server is tried.
                if (date > 0) {
                    return date
                }
            } catch (_: Exception) {
            }
        }

        return 0
    }

    /**
     * 将当前时间戳作为校验时间保存，同时保存当前的系统运行时间基准。
     * 持有 lock.writeLock()，确保并发安全。
     *
     * @param date 校准后的 Unix 毫秒时间戳。
     */
    private fun setVerifyTime(date: Long) {
        lock.writeLock().lock()

        // Once verifyTime is set, later calls leave it unchanged.
        if (verifyTime == 0L) {

            val dbTime = runBlocking { EventDataAdapter.getLatestNetTime().await() }
            val dbGapTime = runBlocking { EventDataAdapter.getLatestGapTime().await() }

            val diff = date - dbTime

            // A fresh time replaces the stored one only if it is more than 5000 ms later.
            // Otherwise the stored time and its elapsed base are reused, and verifyWallClock stays
            // 0.
            if (diff > 5000) {
                verifyTime = date
                verifyWallClock = System.currentTimeMillis()
                verifyElapsedBase = SystemClock.elapsedRealtime()

                EventDataAdapter.setLatestNetTime(verifyTime)
                EventDataAdapter.setLatestGapTime(verifyElapsedBase)
            } else {
                verifyTime = dbTime
                verifyElapsedBase = dbGapTime
            }
        }

        lock.writeLock().unlock()
    }

    /**
     * 子进程初始化时调用，从数据库读取校准信息，不发起网络校准。
     */
    private fun setVerifyTimeForSubProcess() {
        lock.writeLock().lock()

        // Both values are read under the write lock, so readers never see a time paired with
        // another run's base.
        val dbTime = runBlocking { EventDataAdapter.getLatestNetTime().await() }
        val dbGapTime = runBlocking { EventDataAdapter.getLatestGapTime().await() }

        verifyTime = dbTime
        verifyElapsedBase = dbGapTime

        lock.writeLock().unlock()
    }

    /**
     * 获取校准时的系统时钟毫秒值。
     *
     * @return 校准时的系统时钟毫秒值，未校准返回 0。
     */
    fun getVerifyWallClock(): Long {
        lock.readLock().lock()
        val res = verifyWallClock
        lock.readLock().unlock()
        return res
    }

    /**
     * 启动时间校准流程，推荐作为对外入口。
     *
     * 调用流程：
     * 1. 立即启动一个后台线程执行 runCalibration。
     * 2. 防重复校准由 runCalibration 内部保证。
     */
    fun startCalibration() {
        // The network and NTP calls block, so they run off the caller's thread.
        val thread: Thread = Thread(Runnable { runCalibration() })

        thread.start()
    }

    /**
     * 获取校准结果，带线程锁。
     *
     * @return 校准后的 Unix 毫秒时间戳，未校准返回 0。
     */
    fun getVerifyTime(): Long {
        lock.readLock().lock()
        val res = verifyTime
        lock.readLock().unlock()
        return res
    }

    /**
     * 获取当前进程的唯一 ID。
     *
     * @return 当前进程的唯一 ID。
     */
    fun getProcessId(): String {
        return processId
    }

    /**
     * 获取校准基准点的 elapsedRealtime()。
     *
     * @return 校准基准点的 elapsedRealtime()。
     */
    fun getVerifyElapsedBase(): Long {
        lock.readLock().lock()
        val res = verifyElapsedBase
        lock.readLock().unlock()
        return res
    }

    /**
     * 获取校准后的当前时间。
     *
     * @return 校准后的 Unix 毫秒时间戳。
     */
    fun getCalibratedTime(): Long {
        var res: Long = 0

        lock.readLock().lock()

        if (verifyTime != 0L) {
            // With a base of 0 the stored time is returned as is, with no elapsed progress added.
            // Example: verifyTime 1,000,000, base 500, elapsedRealtime now 2,500 → 1,002,000.
            res = if (verifyElapsedBase == 0L) {
                verifyTime
            } else {
                (SystemClock.elapsedRealtime() - verifyElapsedBase) + verifyTime
            }
        }

        lock.readLock().unlock()

        return res
    }

    /**
     * 判断当前系统时间是否可信。
     *
     * @return true 表示系统时间可信，false 表示不可信。
     */
    fun isTimeTrusted(): Boolean {
        lock.readLock().lock()

        if (verifyElapsedBase == 0L) {
            lock.readLock().unlock()
            return false
        }

        // The wall clock is trusted if it was within 5 minutes of network time when calibrated.
        // Where values came from the database, verifyWallClock is 0, so this is false unless
        // verifyTime itself is under 300,000.
        val timeTrusted: Boolean = abs(verifyTime - verifyWallClock) < 5 * 60 * 1000

        lock.readLock().unlock()
        return timeTrusted
    }
}
