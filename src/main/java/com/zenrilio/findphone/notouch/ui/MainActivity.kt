/*
 * Runs the app's main screen and acts as the controller for five detection services: pocket,
 * touch, clap, keyword and charging. A two-page ViewPager2 is kept in step with a bottom
 * navigation bar, and the page order must match the menu order. Each service has its own broadcast
 * receiver, and a receiver opens CloseActivity and starts alerts only when the stored "clap_model"
 * matches its mode and "clap_isopen" is true. Services start through startServiceCompat, and a
 * start that comes less than 500 ms after stopAllServices is delayed until that gap has passed.
 * RxBus events, fragment calls, permission results and a process-wide lifecycle observer drive
 * these steps, and homeFragment is shared state that may still be null early on.
 */
package com.zenrilio.findphone.notouch.ui

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.viewpager2.widget.ViewPager2
import iaa.ad.manager.AdManager
import com.zenrilio.findphone.notouch.BaseAppl
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty
import com.zenrilio.findphone.notouch.model.LanguageEvent
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.service.ChargingMonitorService
import com.zenrilio.findphone.notouch.service.ClapDetectionService
import com.zenrilio.findphone.notouch.service.DontTouchService
import com.zenrilio.findphone.notouch.service.KeywordListeningService
import com.zenrilio.findphone.notouch.service.PocketService
import com.zenrilio.findphone.notouch.ui.adapter.ViewPagerAdapter
import com.zenrilio.findphone.notouch.util.AdUtils
import com.zenrilio.findphone.notouch.util.AppConfigHelper
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.AppUtils
import com.zenrilio.findphone.notouch.util.EventReporter
import com.zenrilio.findphone.notouch.util.FindPhoneManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.NotificationHelper2
import com.zenrilio.findphone.notouch.util.PermissionHelper
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.util.RxBus
import com.zenrilio.findphone.notouch.widget.ChargerDialog
import com.zenrilio.findphone.notouch.widget.RatingDialog
import com.zenrilio.findphone.notouch.widget.UpdateDialog
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ServiceUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Relies on the BaseActivty hooks initViews, initListeners, initData and getLayoutId.
 * initListeners uses backLayout, a lateinit that initViews assigns, so initViews must run before
 * it.
 */
class MainActivity : BaseActivty(), View.OnClickListener {
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: BottomNavigationView
    private lateinit var backLayout: RelativeLayout

    /**
     * Filled either from a fragment restored under the tag "f0" or from the adapter 500 ms after
     * creation. Every use is null-guarded, so calls made before it is set are skipped silently.
     */
    private var homeFragment: HomeFragment? = null

    /**
     * Each service intent is built once in initListeners and used for both starting and stopping,
     * so start and stop always target the same component.
     */
    private lateinit var pocketServiceIntent: Intent

    private lateinit var touchServiceIntent: Intent

    /**
     * Created and registered in initListeners and unregistered in onDestroy. onDestroy therefore
     * requires initListeners to have run, or reading these lateinit fields throws.
     */
    private lateinit var pocketReceiver: BroadcastReceiver
    private lateinit var touchReceiver: BroadcastReceiver
    private lateinit var clapDetectionReceiver: BroadcastReceiver
    private lateinit var keywordReceiver: BroadcastReceiver
    private lateinit var chargingReceiver: BroadcastReceiver
    private lateinit var clapServiceIntent: Intent

    private lateinit var keywordServiceIntent: Intent
    private lateinit var chargingServiceIntent: Intent
    /**
     * Assigned only in the Play Core branch of checkAppUpdate. onAppUpdateInfo reads it, and that
     * method runs only from the success listener attached after this assignment.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    /**
     * Request code for the POST_NOTIFICATIONS request. onRequestPermissionsResult tells it apart
     * from request code 102.
     */
    private val permissionRequestCode = 103
    private val featureEnabled = AppConfigs.instance.isFeatureEnabled()
    private var isActive = true
    private var updateDialog: UpdateDialog? = null
    private var ratingDialog: RatingDialog? = null
    private var chargerDialog: ChargerDialog? = null

    /**
     * Set to true when the process observer launches SplashBackActivity, and exposed through
     * isSplashShown and setSplashShown for other callers.
     */
    private var isSplashShown = false
    /**
     * True between a process ON_STOP and the next ON_START. It lets ON_START tell a return from
     * background apart from the first start, which must not show the splash.
     */
    private var isStopped = false
    /**
     * Set through setPermissionPending when the notification request is actually shown. It is
     * consumed and cleared once the result for request code 103 arrives.
     */
    private var isPermissionPending = false
    /**
     * Captured before "has_first_main" is written false in initViews, so it keeps the flag's value
     * from before this launch.
     */
    private var isNotificationRequired = false
    /**
     * Holds the time of the most recent stop made in stopAllServices. The start methods use it to
     * keep 500 ms between a stop and the next start. For example, a stop at t=1000 and a start
     * call at t=1200 give time=200, so the start is posted 300 ms later.
     */
    private var lastServiceStartTime: Long = 0

    /**
     * Forced-update path: reuses an existing dialog or builds one with false. The listener opens
     * the store details page for the configured package in a new task, and with an empty package
     * name the button does nothing.
     */
    private fun showUpdateDialog(packageName: String) {
        if (updateDialog == null) {
            updateDialog = UpdateDialog(false)
        }
        updateDialog?.setUpdateListener(object : UpdateDialog.UpdateListener {
            override fun onUpdateClick() {
                if (!TextUtils.isEmpty(packageName)) {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        "https://play.google.com/store/apps/details?id=$packageName".toUri(),
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        })
        updateDialog?.showDialog(supportFragmentManager)
    }

    /**
     * If the installed version code is non-zero and at or below minUpdateVersion, the update
     * dialog built with true is shown. For example, version 20 with minimum 25 shows the dialog. A
     * version code of 0, or one above the minimum, falls through to the Play Core query.
     */
    private fun checkAppUpdate(minUpdateVersion: Long, packageName: String) {
        val versionCode = AppUtils.getVersionCode(this)
        if (versionCode != 0L && versionCode <= minUpdateVersion) {
            if (updateDialog == null) {
                updateDialog = UpdateDialog(true)
            }
            updateDialog?.setUpdateListener(object : UpdateDialog.UpdateListener {
                override fun onUpdateClick() {
                    if (!TextUtils.isEmpty(packageName)) {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$packageName".toUri(),
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
            })
            updateDialog?.showDialog(supportFragmentManager)
        } else {
            // Only a success listener is attached, so a failed query ends here with no dialog and
            // no update flow.
            appUpdateManager = AppUpdateManagerFactory.create(this)
            val appUpdateInfoTask = appUpdateManager.getAppUpdateInfo()
            appUpdateInfoTask.addOnSuccessListener { info: AppUpdateInfo ->
                onAppUpdateInfo(
                    info,
                )
            }
        }
    }


    /**
     * Acts only on UPDATE_AVAILABLE, and at most once per calendar day as tracked by
     * "update_time". Every other availability state is ignored.
     */
    private fun onAppUpdateInfo(info: AppUpdateInfo) {
        when (info.updateAvailability()) {
            UpdateAvailability.UPDATE_AVAILABLE -> {
                if (!AppUtils.isSameDay(MmkvUtils.getValue("update_time", 0L), System.currentTimeMillis())) {
                    // The timestamp is written before the immediate flow starts, so if the user
                    // declines or the flow fails, no new prompt appears until the next day.
                    MmkvUtils.putValue("update_time", System.currentTimeMillis())
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        this,
                        104,
                    )
                }
            }

            else -> {
            }
        }
    }

    /**
     * Removing the observer first means that calling this again on the same instance never
     * registers lifecycleObserver twice.
     */
    private fun registerAppLifecycle() {
        unregisterAppLifecycle()
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Initialized during construction like other property initializers, so it already exists when
     * registerAppLifecycle runs from initViews, even though it is declared after that method.
     */
    private val lifecycleObserver: ApplicationObserver = ApplicationObserver()

    /**
     * Modes 0–4, 13 and 14 select a detection mode. "clap_isopen" is turned off, and the mode is
     * stored with 13 becoming 0 and 14 becoming 2, so mode 14 selects the mode that pocketReceiver
     * answers to. Other negative values besides -1 also pass the `<= 4` test and are stored as
     * they are. Mode 15 opens UninstallNoteActivity instead.
     */
    private fun handleIntentMode() {
        val intentMode = intent.getIntExtra("intent_param_mode", -1)
        if (intentMode != -1 && (intentMode <= 4 || intentMode == 13 || intentMode == 14)) {
            MmkvUtils.putValue("clap_isopen", false)
            MmkvUtils.putValue("clap_model", if (intentMode == 13) 0 else if (intentMode == 14) 2 else intentMode)
            // On a first launch homeFragment is usually still null here, because it is set after a
            // 500 ms delay. In that case the check is skipped, but the stored values stay in
            // place.
            homeFragment?.checkClapAction()
        } else if (intentMode == 15) {
            val intent = Intent(this, UninstallNoteActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        }
    }

    private fun unregisterAppLifecycle() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
    }

    /**
     * Records the notification permission in "sp_permission", 1 for granted and 2 for denied, and
     * writes only when the value changes. Granted builds the status notification; denied asks the
     * home fragment to refresh its bottom area. An event is reported on every call.
     */
    private fun checkNotificationPermission() {
        val hasNotificationPermission = PermissionHelper.hasNotificationPermission(this)
        val type = MmkvUtils.getValue("sp_permission", 0)
        if (hasNotificationPermission) {
            if (type != 1) {
                MmkvUtils.putValue("sp_permission", 1)
            }

            EventReporter.reportEvent(tag, "notif_permission_accept")
            NotificationHelper2.buildStatusNotification()
        } else {
            if (type != 2) {
                MmkvUtils.putValue("sp_permission", 2)
            }

            homeFragment?.updateBottomVisibility()
            EventReporter.reportEvent(tag, "notif_permission_deny")
        }
    }

    /**
     * Clears the first-language flag, then chooses between a forced update dialog and the version
     * and Play Core check. It is called only when savedInstanceState is null.
     */
    private fun initLanguageAndUpdate() {
        val isFirstLanguage = MmkvUtils.getValue("is_first_language", true)
        val configs: AppConfigs = AppConfigs.instance
        configs.isAlwaysShowGuide()
        if (isFirstLanguage) {
            MmkvUtils.putValue("is_first_language", false)
        }

        val packageName = configs.getUpdatePackageName()
        if (configs.isForceUpdate()) {
            showUpdateDialog(packageName)
        } else {
            checkAppUpdate(configs.getMinUpdateVersion(), packageName)
        }
    }

    /**
     * Runs on every onResume. It does nothing when RatingStore reports 0 or while the update
     * dialog is visible, so the two dialogs never stack. The dialog instance is reused, so it
     * keeps the count it was first built with.
     */
    private fun showRatingDialog() {
        val count = RatingStore.getRatingState()
        if (count == 0) {
            return
        }

        val dialog = if (updateDialog != null) updateDialog?.dialog else null
        if (dialog != null && dialog.isShowing) {
            return
        }

        if (ratingDialog == null) {
            ratingDialog = RatingDialog(count)
        }

        ratingDialog?.setCallback(object : RatingDialog.RatingListener {
            override fun onConfirm() {
                MmkvUtils.putValue("rating_never", true)
                try {
                    // packageName here is this activity's own package from Context, not the
                    // configured update package. The market URI is tried first, and the web page
                    // is used when no app resolves it or when starting it throws.
                    val marketIntent = Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
                    if (marketIntent.resolveActivity(packageManager) != null) {
                        startActivity(marketIntent)
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                "https://play.google.com/store/apps/details?id=$packageName".toUri(),
                            ),
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$packageName".toUri(),
                        ),
                    )
                }
            }

            override fun onSubmit(level: Int, content: String) {
                MmkvUtils.putValue("rating_never", true)
                EventReporter.submitFeedback(level, content)
            }

            override fun onCancel() {
                // Cancelling does not set "rating_never". It only updates RatingStore, which
                // decides whether a later resume shows the dialog again.
                RatingStore.updateRatingState()
            }
        })
        ratingDialog?.showDialog(supportFragmentManager)
    }

    /**
     * From API 26 a background-capable start must go through startForegroundService, and the
     * started service then has to call startForeground within the platform's time limit.
     */
    private fun startServiceCompat(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Unlike the clap, keyword and charging starts, this has no running check and no 500 ms gap.
     */
    fun startTouchService() {
        startServiceCompat(touchServiceIntent)
    }

    /**
     * Stops only the services that report they are running, and stamps the stop time for each one
     * stopped. If nothing was running, the timestamp stays the same and the next start is not
     * delayed. Notification 1101 is cancelled in every case.
     */
    fun stopAllServices() {
        if (PocketService.isRunning()) {
            ServiceUtils.stopService(pocketServiceIntent)
            lastServiceStartTime = System.currentTimeMillis()
        }

        if (DontTouchService.isRunning()) {
            ServiceUtils.stopService(touchServiceIntent)
            lastServiceStartTime = System.currentTimeMillis()
        }

        if (ClapDetectionService.isRunning()) {
            ServiceUtils.stopService(clapServiceIntent)
            lastServiceStartTime = System.currentTimeMillis()
        }

        if (KeywordListeningService.isRunning()) {
            ServiceUtils.stopService(keywordServiceIntent)
            lastServiceStartTime = System.currentTimeMillis()
        }

        if (ChargingMonitorService.isRunning()) {
            ServiceUtils.stopService(chargingServiceIntent)
            lastServiceStartTime = System.currentTimeMillis()
        }

        NotificationManagerCompat.from(this).cancel(1101)
    }

    fun isSplashShown(): Boolean {
        return isSplashShown
    }

    fun setSplashShown(splashShown: Boolean) {
        this.isSplashShown = splashShown
    }

    /**
     * Builds the five service intents and receivers, registers the receivers, and subscribes to
     * RxBus for language and service events.
     */
    override fun initListeners() {
        backLayout.setOnClickListener(this)

        pocketServiceIntent = Intent(this, PocketService::class.java)
        touchServiceIntent = Intent(this, DontTouchService::class.java)
        clapServiceIntent = Intent(this, ClapDetectionService::class.java)
        keywordServiceIntent = Intent(this, KeywordListeningService::class.java)
        chargingServiceIntent = Intent(this, ChargingMonitorService::class.java)


        // Every receiver reads "clap_model" and "clap_isopen" when a broadcast arrives, so a mode
        // change takes effect without re-registering. The CloseActivity check stops a second
        // launch while that screen is already current. This receiver answers to mode 2.
        pocketReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isCurrentActivity = (application as BaseAppl).isCurrentActivity(CloseActivity::class.java)
                val clapModel = MmkvUtils.getValue("clap_model", 0)
                if (!isCurrentActivity && clapModel == 2 && MmkvUtils.getValue("clap_isopen", false)) {
                    val closeIntent = Intent(context, CloseActivity::class.java)
                    closeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(closeIntent)
                    FindPhoneManager.startAlerts()
                }
            }
        }
        val pocketFilter = IntentFilter("com.zenrilio.findphone.notouch.ACTION_DEVICE_POCKET")

        // Answers to mode 1.
        touchReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isCurrentActivity = (application as BaseAppl).isCurrentActivity(CloseActivity::class.java)
                val clapModel = MmkvUtils.getValue("clap_model", 0)
                if (!isCurrentActivity && clapModel == 1 && MmkvUtils.getValue("clap_isopen", false)) {
                    val closeIntent = Intent(context, CloseActivity::class.java)
                    closeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(closeIntent)
                    FindPhoneManager.startAlerts()
                }
            }
        }
        val touchFilter = IntentFilter("com.zenrilio.findphone.notouch.ACTION_DEVICE_TOUCH")


        // Answers to mode 0.
        clapDetectionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isCurrentActivity = (application as BaseAppl).isCurrentActivity(CloseActivity::class.java)
                val clapModel = MmkvUtils.getValue("clap_model", 0)
                if (!isCurrentActivity && clapModel == 0 && MmkvUtils.getValue("clap_isopen", false)) {
                    val closeIntent = Intent(context, CloseActivity::class.java)
                    closeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(closeIntent)
                    FindPhoneManager.startAlerts()
                }
            }
        }
        val clapFilter = IntentFilter("com.zenrilio.findphone.notouch.ACTION_DEVICE_CLAPDETECTION")

        // Answers to mode 3. The nested checks give the same result as the single condition in the
        // receivers above.
        keywordReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isCurrentActivity = (application as BaseAppl).isCurrentActivity(CloseActivity::class.java)
                if (!isCurrentActivity) {
                    val clapModel = MmkvUtils.getValue("clap_model", 0)
                    if (clapModel == 3 && MmkvUtils.getValue("clap_isopen", false)) {
                        val closeIntent = Intent(context, CloseActivity::class.java)
                        closeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(closeIntent)
                        FindPhoneManager.startAlerts()
                    }
                }
            }
        }
        val keywordFilter = IntentFilter("com.zenrilio.findphone.notouch.ACTION_DEVICE_KEYWORD")

        // Answers to mode 4. It is the only receiver that also stores "is_open_close_activity" as
        // true before launching CloseActivity.
        chargingReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val isCurrentActivity = (application as BaseAppl).isCurrentActivity(CloseActivity::class.java)
                if (!isCurrentActivity) {
                    val clapModel = MmkvUtils.getValue("clap_model", 0)
                    if (clapModel == 4 && MmkvUtils.getValue("clap_isopen", false)) {
                        MmkvUtils.putValue("is_open_close_activity", true)
                        val closeIntent = Intent(context, CloseActivity::class.java)
                        closeIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(closeIntent)
                        FindPhoneManager.startAlerts()
                    }
                }
            }
        }
        // Senders must broadcast exactly this action string. Its prefix differs from the other
        // four actions.
        val chargingFilter = IntentFilter("com.findphone.clap.antitheft.donttouch.alarm.ACTION_DEVICE_CHARGING")

        // The three-argument overload is used from API 26 with RECEIVER_NOT_EXPORTED, so these
        // receivers only get broadcasts from this app. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(pocketReceiver, pocketFilter, RECEIVER_NOT_EXPORTED)
            registerReceiver(touchReceiver, touchFilter, RECEIVER_NOT_EXPORTED)
            registerReceiver(clapDetectionReceiver, clapFilter, RECEIVER_NOT_EXPORTED)
            registerReceiver(keywordReceiver, keywordFilter, RECEIVER_NOT_EXPORTED)
            registerReceiver(chargingReceiver, chargingFilter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(pocketReceiver, pocketFilter)
            registerReceiver(touchReceiver, touchFilter)
            registerReceiver(clapDetectionReceiver, clapFilter)
            registerReceiver(keywordReceiver, keywordFilter)
            registerReceiver(chargingReceiver, chargingFilter)
        }

        // recreate() rebuilds the activity with a non-null savedInstanceState, so initViews skips
        // the update check, rating launch flag and intent mode handling. Both subscriptions end
        // with this instance (onDestroy disposes them), so a recreated screen is not served twice.
        disposables.add(RxBus.observeEvents(LanguageEvent::class.java).subscribe {
            recreate()
        })

        // Types 1 and 2 start the touch or pocket service if it is not running, without the 500 ms
        // gap. Type 100 stops everything and refreshes the home toggle. Any other type is ignored.
        disposables.add(RxBus.observeEvents(ServiceEvent::class.java).subscribe { serviceEvent: ServiceEvent ->
            when (serviceEvent.serviceType) {
                1 -> {
                    if (!DontTouchService.isRunning()) {
                        startServiceCompat(touchServiceIntent)
                    }
                }

                2 -> {
                    if (!PocketService.isRunning()) {
                        startServiceCompat(pocketServiceIntent)
                    }
                }

                100 -> {
                    stopAllServices()
                    homeFragment?.refreshClapUi()
                }
            }
        })
    }

    override fun onClick(v: View?) {
    }

    /**
     * Sets the tag used by every EventReporter call in this class, registers the process observer
     * and wires the pager. First-launch work runs only when there is no saved state.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        hideTitleBarContainer()
        tag = MainActivity::class.java.simpleName

        setRootFitsSystemWindows(false)
        registerAppLifecycle()
        isActive = true

        viewPager = findViewById(R.id.view_pager)
        tabLayout = findViewById(R.id.tab_layout)
        backLayout = findViewById(R.id.rl_back)


        val intentMode = intent.getIntExtra("intent_param_mode", -1)
        val adapter = ViewPagerAdapter(this, intentMode)
        isNotificationRequired = AppConfigHelper.getHasFirstMain()
        MmkvUtils.putValue("has_first_main", false)

        viewPager.adapter = adapter
        // Swiping is off, so the page changes only through the bottom bar or code. The callback
        // keeps the checked menu item in step with programmatic changes, such as onBackPressed
        // returning to page 0, so menu item index must equal page position.
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                tabLayout.menu.getItem(position).isChecked = true
            }
        })
        // Returning true shows the item as selected. An unknown item returns false and leaves the
        // selection unchanged.
        tabLayout.setOnNavigationItemSelectedListener { item ->
            if (item.itemId == R.id.navigation_home) {
                viewPager.currentItem = 0
                return@setOnNavigationItemSelectedListener true
            } else if (item.itemId == R.id.navigation_setting) {
                EventReporter.reportEvent(tag, "open_settingFragment")
                viewPager.currentItem = 1
                return@setOnNavigationItemSelectedListener true
            }
            false
        }

        // After recreation, the restored HomeFragment is found under "f0", the tag form
        // FragmentStateAdapter uses for item id 0.
        val existingFragment = supportFragmentManager.findFragmentByTag("f0") as? HomeFragment
        if (homeFragment == null) {
            if (existingFragment != null) {
                homeFragment = existingFragment
            } else {
                // With no restored fragment, the adapter is given 500 ms to create page 0. The
                // runnable checks again for null and for the type, so an earlier assignment is
                // never replaced.
                viewPager.postDelayed(
                    Runnable {
                        if (homeFragment == null && adapter.getFragment(0) is HomeFragment) {
                            this.homeFragment = adapter.getFragment(0) as HomeFragment
                        }
                    },
                    500,
                )
            }
        }
        if (savedInstanceState == null) {
            initLanguageAndUpdate()

            RatingStore.setRated(true)

            handleIntentMode()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Preloads the home interstitial, then checks the notification permission, which reports an
     * accept or deny event each time this runs.
     */
    override fun initData() {
        val config = AppConfigs.instance
        AdManager.preloadInterstitialAd(
            this, config.getInterstitialAdConfig().home,
        )

        checkNotificationPermission()
    }

    /**
     * Back on the settings page returns to home. On home it asks the fragment for the exit dialog,
     * and since super is never called, back never finishes the activity directly.
     */
    override fun onBackPressed() {
        if (viewPager.currentItem == 1) {
            viewPager.currentItem = 0
        } else {
            if (homeFragment != null && homeFragment!!.isAdded) {
                homeFragment!!.showExitDialog()
            } else {
                // If the fragment is not ready yet, a one-shot callback shows the exit dialog when
                // a HomeFragment attaches and homeFragment is already set. The callback then
                // unregisters itself. If homeFragment is still null at attach time, the callback
                // stays registered for later attaches.
                supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                    override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
                        if (fragment is HomeFragment && homeFragment != null) {
                            homeFragment!!.showExitDialog()
                            supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                        }
                    }
                }, false)
            }
        }
    }

    /**
     * Removes the process observer so a destroyed instance no longer reacts to foreground changes,
     * then unregisters all five receivers registered in initListeners.
     */
    override fun onDestroy() {
        super.onDestroy()

        unregisterAppLifecycle()

        unregisterReceiver(pocketReceiver)
        unregisterReceiver(touchReceiver)
        unregisterReceiver(clapDetectionReceiver)
        unregisterReceiver(keywordReceiver)
        unregisterReceiver(chargingReceiver)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, getIntent would still return the launch intent, and handleIntentMode
        // would read stale extras.
        setIntent(intent)
        handleIntentMode()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Skipped entirely while homeFragment is null. Request code 102 is not issued by this class,
     * while 103 is the notification request made below.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (homeFragment != null) {
            val hasNotificationPermission = PermissionHelper.hasNotificationPermission(this)
            if (requestCode == 102) {
                // For 102, when notifications are required but not granted, the notification
                // request follows. Its rationale callback repeats the same result and audio
                // reporting as the direct path.
                if (isNotificationRequired && !hasNotificationPermission) {
                    // POST_NOTIFICATIONS is a runtime permission from API 33.
                    PermissionHelper.requestPermission(
                        this,
                        Manifest.permission.POST_NOTIFICATIONS,
                        permissionRequestCode,
                        object : PermissionHelper.PermissionCallback {
                            override fun onRationaleNeeded() {
                                homeFragment!!.onPermissionResult()
                                if (PermissionHelper.hasRecordAudioPermission(this@MainActivity)) {
                                    EventReporter.reportEvent(tag, "audio_permission_accept")
                                } else {
                                    EventReporter.reportEvent(tag, "audio_permission_deny")
                                }
                            }

                            override fun onPermissionRequested() {
                                setPermissionPending(true)
                            }
                        },
                    )
                } else {
                    homeFragment!!.onPermissionResult()
                    if (PermissionHelper.hasRecordAudioPermission(this@MainActivity)) {
                        EventReporter.reportEvent(tag, "audio_permission_accept")
                    } else {
                        EventReporter.reportEvent(tag, "audio_permission_deny")
                    }
                }
            } else if (requestCode == permissionRequestCode) {
                // For 103, a pending request feeds the result back to the fragment and clears the
                // flag; otherwise the clap mode is restarted if it is active. In both cases the
                // permission is re-recorded afterwards.
                if (isNotificationRequired) {
                    if (isPermissionPending) {
                        (homeFragment!!).onPermissionResult()
                        isPermissionPending = false
                    } else {
                        (homeFragment!!).restartClapIfActive()
                    }
                }

                checkNotificationPermission()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        showRatingDialog()
    }

    fun setPermissionPending(isPermissionPending: Boolean) {
        this.isPermissionPending = isPermissionPending
    }

    /**
     * When charging, the monitor starts with the same 500 ms gap rule. When not charging, the home
     * toggle is turned off and the charger dialog is shown, reusing one instance with an empty
     * callback.
     */
    fun startChargingIfConnected() {
        val isCharging = AppUtils.isCharging(this)
        if (isCharging) {
            val time = Math.abs(this.lastServiceStartTime - System.currentTimeMillis())
            if (time < 500) {
                backLayout.postDelayed(
                    Runnable {
                        if (!ChargingMonitorService.isRunning()) {
                            startServiceCompat(this.chargingServiceIntent)
                        }
                    },
                    500 - time,
                )
            } else if (!ChargingMonitorService.isRunning()) {
                startServiceCompat(this.chargingServiceIntent)
            }
        } else {
            homeFragment?.setClapOpen(false)
            if (chargerDialog == null) {
                this.chargerDialog = ChargerDialog()
            }

            chargerDialog?.setButtonCallBack(object : ChargerDialog.ChargerButtonCallBack {

            })
            chargerDialog?.showDialog(supportFragmentManager)
        }
    }


    /**
     * For example, a stop at 10,000 ms and a call at 10,350 ms give time=350, so the start is
     * posted 150 ms later. The runnable checks again whether the service is running, so two quick
     * calls do not start it twice.
     */
    fun startClapDetection() {
        val time = Math.abs(this.lastServiceStartTime - System.currentTimeMillis())
        if (time < 500) {
            backLayout.postDelayed(
                Runnable {
                    if (!ClapDetectionService.isRunning()) {
                        startServiceCompat(this.clapServiceIntent)
                    }
                },
                500 - time,
            )
        } else if (!ClapDetectionService.isRunning()) {
            startServiceCompat(this.clapServiceIntent)
        }
    }

    /**
     * Needs an installed speech recognizer, a connection and a stored "voice_passcode". If any is
     * missing, the home toggle is turned off. The first two failures also show a toast and store
     * "clap_isopen" as false. A missing passcode opens VoicePasscodeActivity instead.
     */
    fun startVoiceRecognition() {
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        val results = packageManager.queryIntentActivities(voiceIntent, 0)
        if (results.size == 0) {
            ToastUtils.showShort(R.string.the_current_voice_input)
            MmkvUtils.putValue("clap_isopen", false)
            homeFragment?.setClapOpen(false)
            return
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(R.string.network_connection_failed)
            MmkvUtils.putValue("clap_isopen", false)
            homeFragment?.setClapOpen(false)
            return
        }
        if (TextUtils.isEmpty(MmkvUtils.getValue("voice_passcode", ""))) {
            homeFragment?.setClapOpen(false)
            startActivity(
                Intent(
                    this@MainActivity,
                    VoicePasscodeActivity::class.java,
                ),
            )
            return
        }
        // Reached only when a recognizer exists, the network check passed and a passcode is stored. The
        // start then keeps the same 500 ms gap after the last stop.
        val time = Math.abs(this.lastServiceStartTime - System.currentTimeMillis())
        if (time < 500) {
            backLayout.postDelayed(
                Runnable {
                    if (!KeywordListeningService.isRunning()) {
                        startServiceCompat(this.keywordServiceIntent)
                    }
                },
                500 - time,
            )
        } else if (!KeywordListeningService.isRunning()) {
            startServiceCompat(this.keywordServiceIntent)
        }
    }

    /**
     * Starts without a running check or the 500 ms gap.
     */
    fun startPocketService() {
        startServiceCompat(this.pocketServiceIntent)
    }

    // 生命周期监听
    inner class ApplicationObserver : LifecycleEventObserver {
        /**
         * Reacts to process-wide events, so it fires when the whole app enters or leaves the
         * foreground, not on this activity's own start and stop. A return from background launches
         * SplashBackActivity unless an ad is being shown or has been opened.
         */
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_START -> {
                    if (this@MainActivity.isStopped) {
                        if (!AdUtils.isAdShown() && !AdUtils.isAdOpened()) {
                            val intent = Intent(this@MainActivity, SplashBackActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            this@MainActivity.startActivity(intent)
                            this@MainActivity.setSplashShown(true)
                        }
                    }

                    this@MainActivity.isStopped = false
                    this@MainActivity.homeFragment?.updateBottomVisibility()
                }

                Lifecycle.Event.ON_STOP -> {
                    // Set before the ad check so the next ON_START treats the return as coming
                    // from the background, whatever happens with the preload.
                    this@MainActivity.isStopped = true

                    val appConfigs = AppConfigs.instance
                    // preloadAppOpenAd is called only when the config's show flag is set and AdManager
                    // reports the ad as not ready.
                    if (!AdManager.isAdReady(appConfigs.getSplashAdConfig().back) && appConfigs.getSplashAdConfig().back.show) {
                        AdManager.preloadAppOpenAd(this@MainActivity, appConfigs.getSplashAdConfig().back)
                    }
                }

                else -> Unit
            }
        }
    }

    companion object
}
