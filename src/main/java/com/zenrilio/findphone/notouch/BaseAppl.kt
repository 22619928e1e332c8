/*
 * An Application that, only in the main process, sets up storage, remote config, ad analytics, the
 * ad manager, resumed-activity tracking, a status notification, a time-tick receiver and a
 * process-lifecycle observer. In every process, it posts KeepAliveManager setup to the main looper
 * and initializes SignatureHelper. It publishes itself through the companion's instance, so
 * getInstance and getContext return null until onCreate has run. currentActivity and isForeground
 * are kept current by the activity and lifecycle callbacks.
 */
package com.zenrilio.findphone.notouch

import ads.analytics.AdAnalytics
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.zenrilio.findphone.notouch.receiver.TimeTickerReceiver
import com.zenrilio.findphone.notouch.util.KeepAliveManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.NotificationHelper2
import com.zenrilio.findphone.notouch.util.PermissionHelper
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.config.RemoteConfigManager
import iaa.ad.manager.AdManager
import cloud.garrinia.analytics.other.SignatureHelper

open class BaseAppl : Application() {
    /**
     * When an activity pauses, this is cleared only if that activity is the current one, so a
     * different activity's pause leaves it alone.
     */
    var currentActivity: Activity? = null
    /**
     * ForegroundCallbacks keeps this in step with process-wide start and stop events.
     */
    var isForeground: Boolean = false

    /**
     * Constructing ForegroundCallbacks already adds it to the process lifecycle, so this happens
     * in every process.
     */
    private var foregroundCallbacks = ForegroundCallbacks()

    override fun onCreate() {
        super.onCreate()
        // Set first, so code started below can already reach the application through the
        // companion.
        instance = this
        mainHandler = Handler(Looper.getMainLooper())

        // Initialize only in the main process
        if (isMainProcess()) {
            // MmkvUtils is initialized before the lifecycle observer below, whose ON_START handler
            // writes through it.
            MmkvUtils.init(this)

            // Initialize Remote Config with defaults
            RemoteConfigManager.fetch(this, R.xml.remote_config_defaults, false)

            // Initialize ad analytics
            AdAnalytics.initialize(
                this,
                "YOUR_APP_ID",
                "YOUR_ACCOUNT_ID",
                "YOUR_API_KEY",
                true,
                true,
                "gp",
                false
            )

            AdManager.initialize(
                context = this,
                mediation = IaaAdMediation.ADMOB,
                debugMode = false
            )

            // Only resume and pause are used; they keep currentActivity pointing at the resumed
            // activity.
            registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    this@BaseAppl.currentActivity = activity
                }

                override fun onActivityPaused(activity: Activity) {
                    if (this@BaseAppl.currentActivity == activity) {
                        this@BaseAppl.currentActivity = null
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })

            // The status notification is built only when notification permission is already
            // granted.
            startBackgroundWork()
            // TIME_TICK can only be received by a receiver registered at runtime. This flags
            // overload is used only on API 26 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.registerReceiver(
                    TimeTickerReceiver(),
                    IntentFilter(Intent.ACTION_TIME_TICK),
                    Context.RECEIVER_EXPORTED
                )
            }
            observeLifecycle()
        }
        // Posting delays the KeepAliveManager setup until after onCreate returns, and it runs in
        // every process.
        mainHandler.post { initLibraries(this) }
        SignatureHelper.init(this)
    }

    override fun onTerminate() {
        super.onTerminate()
        // This releases the KeepAliveManager that initLibraries attached.
        KeepAliveManager.get().release()
    }

    private fun observeLifecycle() {
        // Removing first keeps the observer added once, since its constructor already added it.
        unobserveLifecycle()
        ProcessLifecycleOwner.get().lifecycle.addObserver(foregroundCallbacks)
    }

    private fun startBackgroundWork() {
        if (PermissionHelper.hasNotificationPermission(this)) {
            NotificationHelper2.buildStatusNotification()
        }
    }

    /**
     * Returns true only if the running-process list has an entry with this pid and the package's
     * name; a null list gives false.
     */
    private fun isMainProcess(): Boolean {
        val pid = Process.myPid()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processes = activityManager.runningAppProcesses
        if (processes != null) {
            for (appProcess in processes) {
                if (appProcess.pid == pid
                    && !TextUtils.isEmpty(appProcess.processName)
                    && appProcess.processName == packageName
                ) {
                    return true
                }
            }
        }
        return false
    }

    private fun unobserveLifecycle() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(foregroundCallbacks)
    }

    /**
     * It is an inner class so its handlers can set the enclosing application's isForeground.
     */
    inner class ForegroundCallbacks : LifecycleObserver {
        init {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onMoveToForeground() {
            this@BaseAppl.isForeground = true
            // Each foreground entry overwrites "today_open" with the current time in milliseconds.
            MmkvUtils.putValue("today_open", System.currentTimeMillis())
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onMoveToBackground() {
            this@BaseAppl.isForeground = false
        }
    }

    fun isCurrentActivity(activityClass: Class<out Any>): Boolean {
        // The check needs an exact class match, so a subclass or a null currentActivity gives
        // false.
        return currentActivity?.javaClass == activityClass
    }

    companion object {
        private var instance: BaseAppl? = null
        /**
         * Created at class load, then replaced in onCreate by another main-looper handler.
         */
        private var mainHandler: Handler = Handler(Looper.getMainLooper())

        fun getInstance(): BaseAppl? {
            return instance
        }

        fun getContext(): Context? = instance

        private fun initLibraries(appl: BaseAppl) {
            // attach runs before keepAlive on the same KeepAliveManager instance.
            KeepAliveManager.get().attach(appl)
            KeepAliveManager.get().keepAlive()
        }
    }
}
