/*
 * Runs a repeating watchdog on its own queue that reports quality codes. start posts
 * setupMonitoring once. Each round counts stored records, posts a task to each of the three worker
 * queues that sets that queue's state to 1, and after 60 seconds on the main looper posts a check
 * back onto this queue. A state still not 1 at check time means that queue had not yet run the
 * task posted in the previous round, and its last throwable's stack is reported. The check then
 * sets all states to 2 and posts the next round.
 */
package ai.cyrelio.analytics.taskqueue

import ai.cyrelio.analytics.data.DataStore
import ai.cyrelio.quality.QualityReporter
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.runBlocking
import queue.PrimaryQueue
import queue.SecondaryQueue
import queue.TaskQueue
import queue.TertiaryQueue

internal class MonitorQueue private constructor() : TaskQueue("MonitorQueue") {
    companion object {
        @Volatile
        private var instance: MonitorQueue? = null

        fun getInstance(): MonitorQueue? {
            if (instance == null) {
                synchronized(MonitorQueue::class.java) {
                    if (instance == null) {
                        instance = MonitorQueue()
                    }
                }
            }
            return instance
        }
    }

    /**
     * 1：顺利运行完毕
     * 2:运行中
     * 正常运行过程中，state的值一定从1->2->1
     */
    @Volatile
    private var primaryQueueState = 1
    @Volatile
    private var secondaryQueueState = 1
    @Volatile
    private var tertiaryQueueState = 1
    /**
     * Set by start; once true, every check round schedules another setupMonitoring.
     */
    private var posted:Boolean = false


    /**
     * 上报发送数据时的异常
     */
    fun reportSendError(code: Int, msg: String = "") {

        QualityReporter.getInstance().reportWithDetail(code, msg, "throw exception when send meassage to upload data ", 2)

    }

    /**
     * 上报是否开启了限制广告跟踪
     */
    fun checkAdvertisingId(context: Context){
        try {
            // This call blocks, and any exception here, such as Play services being unavailable,
            // is reported as 2016, the same code as limit ad tracking being off.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if(adInfo.isLimitAdTrackingEnabled){
                QualityReporter.getInstance().report(2015, "")
            }else{
                QualityReporter.getInstance().report(2016, "")
            }
        }catch (e:Exception){
            QualityReporter.getInstance().report(2016, "")
        }
    }

    /**
     * 本地数据量超过100条时上报
     */
    fun checkDbCount(){
        val count = runBlocking {
            // Blocks the calling thread until the DataStore task finishes; the result is null when
            // no DataStore instance exists, and a count of 101 reports 2014 while 100 does not.
            DataStore.getInstance()?.rescheduledTask()?.deferred?.await() as Int?
        }
        if(count!=null && count>100){
            QualityReporter.getInstance().report(2014, "")
        }
    }

    /**
     * 开始进行监测
     */
    private fun setupMonitoring(){
        //执行一遍本地内容检查
        checkDbCount()
        // Each of these tasks runs only when its queue reaches it, so a stalled queue leaves its
        // state at 2 from the previous check.
        PrimaryQueue.getInstance().post {
            getInstance()?.primaryQueueState=1
        }
        SecondaryQueue.getInstance().post {
            getInstance()?.secondaryQueueState=1
        }
        TertiaryQueue.getInstance().post {
            getInstance()?.tertiaryQueueState=1
        }
        Handler(Looper.getMainLooper()).postDelayed({
            getInstance()?.post {
                //检查队列状态
                if (primaryQueueState != 1) {
                    val s = PrimaryQueue.getInstance().lastThrowable()
                    QualityReporter.getInstance().report(4001,s.stackTrace.contentToString())
                }
                if (secondaryQueueState != 1) {
                    val s = SecondaryQueue.getInstance().lastThrowable()
                    QualityReporter.getInstance().report(4002,s.stackTrace.contentToString())
                }
                if (tertiaryQueueState != 1) {
                    val s = TertiaryQueue.getInstance().lastThrowable()
                    QualityReporter.getInstance().report(4003,s.stackTrace.contentToString())
                }

                /**
                 * 1：顺利运行完毕
                 * 2:运行中
                 * 正常运行过程中，state的值一定从1->2->1
                 */
                primaryQueueState = 2
                secondaryQueueState = 2
                tertiaryQueueState = 2
                if(posted){
                    getInstance()?.post {
                        setupMonitoring()
                    }
                }
            }
        },60*1000L)
    }

    fun start(){
        if(posted){
            return
        }
        posted = true
        post {
            setupMonitoring()
        }
    }
}
