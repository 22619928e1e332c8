/*
 * Runs reloads for native ads, with one slot per ad config keyed by the config's hashCode string.
 * registerNativeAd stores a TaskInfo in tasks and launches a coroutine in the process lifecycle
 * scope. That coroutine waits the config's interval, calls the supplied loader once and passes any
 * ad to onAdGot. A process lifecycle observer cancels active jobs when the app stops. When the app
 * starts again, it runs pending click refreshes and starts a new delayed job for every stored
 * task. A click refresh needs setClickRefreshEnabled beforehand and clears that mark when it ends.
 * A container detach listener unregisters every config using that container.
 */
package com.solralin.ad.admob.manager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.solralin.ad.admob.ad.IaaAdmobNativeAd
import com.solralin.ad.core.R
import com.solralin.ad.core.config.IaaNativeAdConfig
import app.log.IaaLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 原生广告自动刷新工具。
 */
object NativeAdRefreshManager {
    /**
     * 原生广告刷新任务信息。
     */
    private data class TaskInfo(
        val context: Context,
        val adConfig: IaaNativeAdConfig,
        val container: ViewGroup?,
        val key: String,
        val getNativeAd: suspend (Context, IaaNativeAdConfig, ViewGroup?, String, Boolean) -> IaaAdmobNativeAd?,
        val onAdGot: (ad: IaaAdmobNativeAd) -> Unit
    )

    // 持有定时刷新任务
    private val jobs = mutableMapOf<String, Job>()

    // 缓存原生广告刷新任务列表，前台时使用协程刷新
    private val tasks = mutableMapOf<String, TaskInfo>()

    // 全局协程，SupervisorJob+Main
    private val scope = ProcessLifecycleOwner.get().lifecycleScope

    // 前台标记
    private var foreground = true

    // 全局缓存，标记哪些广告允许点击刷新（key为广告配置hash）
    private val clickRefreshEnabled = mutableMapOf<String, Boolean>()

    // 全局缓存，标记广告是否正在点击刷新中，防止并发
    private val clickRefreshing = mutableMapOf<String, Boolean>()

    // 监听容器移除的监听器缓存
    private val attachListeners = mutableMapOf<View, View.OnAttachStateChangeListener>()

    // 初始化标识
    private var initialized = false

    init {
        // Runs on first access of the object, so the observer exists before any task is
        // registered.
        initAppLifecycleObserver()
    }

    /**
     * 初始化进程生命周期监听，仅注册一次。
     */
    private fun initAppLifecycleObserver() {
        if (initialized) return
        // Adding the observer brings it up to the process's current state, so onStart can fire
        // right away while tasks is still empty.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                super.onStart(owner)
                foreground = true
                restartRefreshTasks()
            }

            override fun onStop(owner: LifecycleOwner) {
                super.onStop(owner)
                foreground = false
                cancelRefreshJobs()
            }
        })
        initialized = true
    }

    /**
     * 取消全部仍在进行的定时刷新任务。
     */
    private fun cancelRefreshJobs() {
        // Iterates a copy because entries are removed inside the loop. Jobs that are no longer
        // active are left in the map.
        jobs.toMap().forEach { (key, job) ->
            if (job.isActive) {
                job.cancel()
                jobs.remove(key)
            }
        }
    }

    /**
     * 恢复前台后重新启动所有原生广告刷新任务。
     */
    private fun restartRefreshTasks() {
        // Only configs still marked enabled get an immediate click refresh here. Those configs
        // also get the timed restart below, so both loads can run.
        clickRefreshEnabled.toMap().forEach { (key, enable) ->
            if (enable) {
                // performClickRefresh looks its task up in tasks, which keeps every registered
                // task for the next return to the foreground.
                tasks[key]?.let { info -> performClickRefresh(info.adConfig) }
            }
        }
        // 重新启动全部定时刷新任务
        tasks.forEach { (_, info) ->
            startRefreshTask(info)
        }
    }

    /**
     * 启动单个原生广告自动刷新任务。
     *
     * @param taskInfo 任务信息
     */
    private fun startRefreshTask(taskInfo: TaskInfo) {
        val adConfig = taskInfo.adConfig
        val safeInterval = adConfig.getSafeRefreshInterval()
        // A non-positive interval starts no job, but the caller still keeps the task, so click
        // refresh still works for it.
        if (safeInterval <= 0) return
        // Configs with equal hashCode share one slot in jobs, tasks and both flag maps.
        val key = adConfig.hashCode().toString()
        val job = scope.launch {
            // The interval is in seconds, so 30 becomes a 30000 ms delay before the single reload.
            delay(taskInfo.adConfig.getSafeRefreshInterval() * 1000L)
            IaaLogger.log(R.string.timing_refresh_native_ad, arrayOf(adConfig), true)
            // The job loads only once. Another timed load happens only through re-registration or
            // the next return to the foreground.
            val ad = taskInfo.getNativeAd(
                taskInfo.context,
                taskInfo.adConfig,
                taskInfo.container,
                taskInfo.key,
                true
            )
            ad?.let { taskInfo.onAdGot(it) }
        }
        jobs[key] = job
        // Also runs on cancellation and failure, so a finished job never stays in jobs; a newer
        // job stored under the same key by then stays.
        job.invokeOnCompletion { cause -> if (jobs[key] === job) onRefreshJobFinished(key, cause) }
    }

    /**
     * 任务完成后清理缓存。
     *
     * @param key 配置标识
     */
    private fun onRefreshJobFinished(key: String, cause: Throwable?) {
        // Called only while this job is still the one stored under the key.
        jobs.remove(key)
    }

    /**
     * 注销并清理指定广告的全部缓存与监听。
     *
     * @param adConfig 广告配置
     */
    fun unregisterAd(adConfig: IaaNativeAdConfig) {
        val key = adConfig.hashCode().toString()
        // Cancels and drops the timed job before the task itself is forgotten, so no reload is
        // delivered after unregistering.
        jobs[key]?.cancel()
        jobs.remove(key)
        val taskInfo = tasks[key]
        tasks.remove(key)
        // Runs after this key is removed from tasks, so only other configs count when deciding
        // whether the container's shared listener is still needed.
        taskInfo?.container?.let { container ->
            val hasOtherWithSameContainer = tasks.values.any { it.container == container }
            if (!hasOtherWithSameContainer) {
                attachListeners[container]?.let { listener ->
                    container.removeOnAttachStateChangeListener(listener)
                    attachListeners.remove(container)
                }
            } else {
                // The click flags are cleared on both branches. Only the listener removal depends
                // on whether the container is still in use.
                clearClickRefreshEnabled(adConfig)
                clickRefreshing.remove(key)
                return
            }
        }
        clearClickRefreshEnabled(adConfig)
        clickRefreshing.remove(key)
    }

    /**
     * 清除广告允许点击刷新标记。
     *
     * @param adConfig 广告配置
     */
    fun clearClickRefreshEnabled(adConfig: IaaNativeAdConfig) {
        val key = adConfig.hashCode().toString()
        clickRefreshEnabled.remove(key)
    }

    /**
     * 判断广告是否允许点击刷新。
     *
     * @param adConfig 广告配置
     * @return `true` 表示允许点击刷新
     */
    fun isClickRefreshEnabled(adConfig: IaaNativeAdConfig): Boolean {
        val key = adConfig.hashCode().toString()
        return clickRefreshEnabled[key] ?: false
    }

    /**
     * 标记广告允许点击刷新。
     *
     * @param adConfig 广告配置
     */
    fun setClickRefreshEnabled(adConfig: IaaNativeAdConfig) {
        val key = adConfig.hashCode().toString()
        clickRefreshEnabled[key] = true
    }

    /**
     * 立即执行点击刷新流程。
     *
     * @param adConfig 广告配置
     */
    fun performClickRefresh(adConfig: IaaNativeAdConfig) {
        val key = adConfig.hashCode().toString()
        val taskInfo = tasks[key]
        // The checks run in this order: the config's own switch, the enabled mark, a refresh
        // already in flight, and a registered task. Any failing check returns without loading.
        if (!adConfig.getSafeEnableClickRefresh()) return
        if (!isClickRefreshEnabled(adConfig)) return
        // 防止并发刷新
        if (clickRefreshing[key] == true) return
        if (taskInfo == null) return
        // Set before launching, so a second call arriving before the coroutine runs returns early
        // at the in-flight check.
        clickRefreshing[key] = true
        scope.launch {
            try {
                IaaLogger.log(R.string.click_refresh_native_ad, arrayOf(taskInfo.adConfig), true)
                val ad = taskInfo.getNativeAd(
                    taskInfo.context,
                    taskInfo.adConfig,
                    taskInfo.container,
                    taskInfo.key,
                    true
                )
                ad?.let { taskInfo.onAdGot(it) }
            } finally {
                // Runs on success, failure or cancellation. Another click refresh then needs
                // setClickRefreshEnabled to be called again.
                clickRefreshing.remove(key)
                clearClickRefreshEnabled(adConfig)
            }
        }
    }

    /**
     * 注册原生广告及其刷新回调。
     *
     * @param context 上下文
     * @param adConfig 广告配置
     * @param container 容器视图
     * @param key 缓存键
     * @param getNativeAd 广告加载方法
     * @param onAdGot 广告获取成功回调
     */
    fun registerNativeAd(
        context: Context,
        adConfig: IaaNativeAdConfig,
        container: ViewGroup?,
        key: String,
        getNativeAd: suspend (Context, IaaNativeAdConfig, ViewGroup?, String, Boolean) -> IaaAdmobNativeAd?,
        onAdGot: (ad: IaaAdmobNativeAd) -> Unit
    ) {
        // The hash key indexes this manager's maps. The caller's key is only forwarded to the
        // loader.
        val adKey = adConfig.hashCode().toString()
        val taskInfo = TaskInfo(context, adConfig, container, key, getNativeAd, onAdGot)
        // 取消旧的定时任务
        jobs[adKey]?.cancel()
        tasks.remove(adKey)
        // 启动自动刷新定时任务并缓存任务信息
        startRefreshTask(taskInfo)
        tasks[adKey] = taskInfo
        // 添加detached监听器，自动清理
        container?.let {
            // One listener per container, shared by every config registered on it.
            if (!attachListeners.containsKey(it)) {
                // Created once per container and reused by later registrations on it, so on
                // detach it unregisters every config whose task uses the container.
                val listener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {}
                    override fun onViewDetachedFromWindow(v: View) {
                        // filter builds a list first, so unregisterAd can remove entries from
                        // tasks while this loop runs.
                        tasks.values.filter { task -> task.container == v }
                            .forEach { task -> unregisterAd(task.adConfig) }
                        v.removeOnAttachStateChangeListener(this)
                        // Removes the cache entry even when unregisterAd has already done so for
                        // the container's last task.
                        attachListeners.remove(it)
                    }
                }
                it.addOnAttachStateChangeListener(listener)
                attachListeners[it] = listener
            }
        }
    }
}
