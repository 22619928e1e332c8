/*
 * Exercises AdManager end to end under Robolectric, with StubAdService loading an ad unit only
 * after a test has called fill for it. setUp resets the stub, registers FakeConfig and FakeEvents
 * with RemoteConfigHolder, builds an activity and initializes AdManager for ADMOB. Each test then
 * preloads or requests ads, runs the main looper so that loads, retries, expiry checks and refresh
 * timers fire, and asserts on AdManager's readiness and on the strings FakeEvents appended. The
 * configs map is shared with FakeConfig, so a key a test writes before its first AdManager call
 * changes what AdManager reads.
 */
package com.solralin.ad

import adbridge.AdEventListener
import adbridge.RemoteConfigHolder
import adbridge.RemoteConfigSource
import app.ads.model.InterstitialAd2
import app.ads.model.NativeAdView2
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.StubAdService
import com.google.android.gms.ads.nativead.NativeAdView
import com.solralin.ad.core.config.IaaAdmobCacheConfig
import com.solralin.ad.core.config.IaaDefaultAdConfig
import com.solralin.ad.core.config.IaaNativeAdConfig
import com.solralin.base.entity.IaaAdError
import com.solralin.base.entity.IaaAdInfo
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdType
import iaa.ad.manager.AdManager
import kotlinx.coroutines.launch
import listener.AdListener2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Type
import java.time.Duration

/** The ad jobs through AdManager and the AdMob adapter, on the GMA stand-in (no fill unless a test fills). */
// A plain Application hosts these: they drive this part on its own, without the app's start.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    /**
     * FakeEvents fills this in fixed formats, and tests match whole strings, so a format change
     * there must be matched in every assertion.
     */
    private val events = mutableListOf<String>()
    /**
     * Read by FakeConfig.getCachedConfig by key; JUnit builds a new test instance per test, so
     * entries never carry over between tests.
     */
    private val configs = mutableMapOf<String, Any>()
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        // Clears fills from an earlier test; otherwise a unit id filled there would load here.
        StubAdService.reset()
        // Both fakes are registered before AdManager.initialize, so every config read and event
        // report from the start goes through them.
        RemoteConfigHolder.register(FakeConfig(configs))
        RemoteConfigHolder.register(FakeEvents(events))
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Runs on every test while AdManager itself persists, which is why each test uses ad unit
        // ids of its own.
        AdManager.initialize(activity, IaaAdMediation.ADMOB)
    }

    /**
     * Resets again so the stub's static fill state does not reach later test classes in the same
     * process.
     */
    @After
    fun tearDown() = StubAdService.reset()

    /**
     * Runs only main-looper tasks that are already due; anything scheduled later needs idleFor to
     * move the looper clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // Each test asks for its own ad units: AdManager and its adapter live through the whole class.
    private fun interstitial(unit: String) = IaaDefaultAdConfig(adUnitIds = listOf(unit), location = "home")

    @Test
    fun withoutFillEveryRequestEndsEmptyAndTheFlowGoesOn() {
        // No fill is set for this unit, so every load fails.
        val config = interstitial("int-none")
        AdManager.preloadInterstitialAd(activity, config)
        idle()
        assertFalse(AdManager.isAdReady(config))
        assertNull(AdManager.getReadyInterstitialAd(activity, config))

        val container = FrameLayout(activity)
        // Stays null until the coroutine finishes, so the assertion below tells "finished with two
        // nulls" apart from "never ran".
        var results: List<Any?>? = null
        // The get calls suspend, so they run in lifecycleScope and only complete when idle drains
        // the main looper.
        activity.lifecycleScope.launch {
            val interstitialAd = AdManager.getInterstitialAd(activity, config)
            val nativeAd = AdManager.getNativeAd(activity, IaaNativeAdConfig(adUnitIds = listOf("native-none")), container)
            results = listOf(interstitialAd, nativeAd)
        }
        idle()
        assertEquals(listOf(null, null), results)
        // getNativeAd puts something in the container while it loads and takes it out again when
        // the request ends empty.
        assertEquals("the placeholder leaves with the request", 0, container.childCount)
        // The scene is left with ready=false and result=false even though no ad was ever ready.
        assertTrue(events.contains("leave home ready=false result=false"))
    }

    @Test
    fun filledInterstitialIsCachedShownDismissedAndPaid() {
        val config = interstitial("int-fill")
        // Revenue is given in micros: 1_500_000 / 1_000_000 reports as "1.5 USD" below.
        StubAdService.fill("int-fill", 1_500_000)
        AdManager.preloadInterstitialAd(activity, config)
        idle()
        assertTrue(AdManager.isAdReady(config))

        val ad = AdManager.getReadyInterstitialAd(activity, config)!!
        // Taking the ready ad is what reports entering the scene, here with ready=true.
        assertTrue(events.contains("enter home ready=true"))
        val heard = mutableListOf<String>()
        // The listener is set before show, so it hears every callback of the show.
        ad.setAdListener(object : AdListener2() {
            override fun onAdShown() { heard += "shown" }
            override fun onAdDismissed() { heard += "dismissed" }
            override fun onAdClosed() { heard += "closed" }
        })
        ad.show(activity)
        idle()
        // Acts as the user closing the ad that is on screen, which drives the dismiss and close
        // callbacks.
        StubAdService.closeShowing()

        // Callbacks arrive in this order: shown, then dismissed, then closed.
        assertEquals(listOf("shown", "dismissed", "closed"), heard)
        assertTrue(events.containsAll(listOf("revenue int-fill 1.5 USD", "leave home ready=true result=true", "closed int-fill")))
        assertFalse("a shown ad leaves the cache", AdManager.isAdReady(config))
        assertFalse("a dismissed ad is used up", ad.isReady)
    }

    @Test
    fun dismissedRewardedAndAppOpenAdsAreUsedUp() {
        // Reuses the interstitial config builder; the same IaaDefaultAdConfig serves rewarded and
        // app-open requests.
        val rewardedConfig = interstitial("rewarded-fill")
        val appOpenConfig = interstitial("open-fill")
        StubAdService.fill("rewarded-fill", 0)
        StubAdService.fill("open-fill", 0)
        AdManager.preloadRewardedAd(activity, rewardedConfig)
        AdManager.preloadAppOpenAd(activity, appOpenConfig)
        idle()
        val rewarded = AdManager.getReadyRewardedAd(activity, rewardedConfig)!!
        val appOpen = AdManager.getReadyAppOpenAd(activity, appOpenConfig)!!
        // Each ad is shown and closed before the next is shown, since closeShowing acts on
        // whichever ad is currently on screen.
        rewarded.show(activity)
        idle()
        StubAdService.closeShowing()
        appOpen.show(activity)
        idle()
        StubAdService.closeShowing()
        assertFalse("a dismissed rewarded ad is used up", rewarded.isReady)
        assertFalse("a dismissed app-open ad is used up", appOpen.isReady)
    }

    @Test
    fun requestedAdIsHandedToTheCallerOnly() {
        val config = interstitial("int-request")
        StubAdService.fill("int-request", 0)
        var ad: InterstitialAd2? = null
        // getInterstitialAd loads for this caller and returns the ad directly instead of keeping
        // it in the cache.
        activity.lifecycleScope.launch { ad = AdManager.getInterstitialAd(activity, config) }
        idle()
        assertTrue(ad!!.isReady)
        assertFalse("the caller's ad is not left in the cache for another", AdManager.isAdReady(config))
    }

    @Test
    fun failedPreloadIsRetriedAfterTheConfiguredDelay() {
        // Two delayed retries, 30 apart; advancing the looper by 30 seconds below is enough to
        // trigger the first one.
        configs["__cache_admob_config"] =
            IaaAdmobCacheConfig(defaultValue = IaaAdmobCacheConfig.Item(delayRetryInterval = 30, delayRetryCount = 2))
        val config = interstitial("int-retry")
        AdManager.preloadInterstitialAd(activity, config)
        idle()
        // With no fill the first load fails, and FakeEvents records the unit with error code 3.
        assertTrue(events.contains("failed int-retry 3"))
        assertFalse(AdManager.isAdReady(config))

        // The fill comes after the failure, so only the delayed retry can make the ad ready.
        StubAdService.fill("int-retry", 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        idle()
        assertTrue(AdManager.isAdReady(config))
    }

    @Test
    fun expiredCachedAdIsDroppedByTheQuarterHourCheck() {
        // An expiredTime of 0 marks any cached ad as stale once any time has passed since it
        // loaded.
        configs["__cache_admob_config"] = IaaAdmobCacheConfig(defaultValue = IaaAdmobCacheConfig.Item(expiredTime = 0))
        val config = interstitial("int-expire")
        StubAdService.fill("int-expire", 0)
        AdManager.preloadInterstitialAd(activity, config)
        idle()
        assertTrue(AdManager.isAdReady(config))

        // Thread.sleep lets real time pass, which idleFor does not; this makes the cached ad's age
        // exceed 0.
        Thread.sleep(5)
        // Fifteen minutes on the looper clock reaches the periodic expiry check, which drops the
        // stale ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertFalse(AdManager.isAdReady(config))
    }

    @Test
    fun filledNativeAdRendersPaysOnScreenAndIsRefreshedOnSchedule() {
        StubAdService.fill("native-fill", 2_000_000)
        // refreshInterval 30 makes the shown ad reload after 30 seconds of looper time.
        val config = IaaNativeAdConfig(adUnitIds = listOf("native-fill"), location = "setting", refreshInterval = 30)
        // Set as the content view so the container is attached to the window; refresh is expected
        // only while it is on screen.
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        var ad: NativeAdView2? = null
        activity.lifecycleScope.launch { ad = AdManager.getNativeAd(activity, config, container) }
        idle()
        // getNativeAd returns the loaded ad; show binds a NativeAdView into the container as child
        // 0.
        ad!!.show(activity, config, container)
        idle()
        val first = container.getChildAt(0)
        assertTrue(first is NativeAdView)
        // Revenue of 2_000_000 micros reports as 2.0 USD, once per ad shown.
        assertEquals(1, events.count { it == "revenue native-fill 2.0 USD" })

        // One interval later the refresh loads and binds a second ad, which reports revenue again
        // and destroys the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        idle()
        assertTrue(container.getChildAt(0) is NativeAdView)
        assertNotSame("the refresh binds a new ad into the slot", first, container.getChildAt(0))
        assertEquals(2, events.count { it == "revenue native-fill 2.0 USD" })
        assertFalse("the replaced ad is destroyed", ad!!.isReady)

        // A second config shown in the same container: once the container leaves the screen, neither refreshes.
        StubAdService.fill("native-other", 0)
        val other = IaaNativeAdConfig(adUnitIds = listOf("native-other"), location = "home", refreshInterval = 30)
        // Shows a second config in the same container, so two refresh schedules share it.
        activity.lifecycleScope.launch { AdManager.getNativeAd(activity, other, container)!!.show(activity, other, container) }
        idle()
        val last = container.getChildAt(0)
        // Replacing the content view detaches the container; 60 seconds is two intervals, and the
        // child must stay the same.
        activity.setContentView(FrameLayout(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertSame(last, container.getChildAt(0))
    }

    @Test
    fun nativeRefreshRestartsOnEachReturnToTheForeground() {
        // The plain Application attaches no process lifecycle, so the test moves it to the background and back.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        StubAdService.fill("native-cycle", 0)
        val config = IaaNativeAdConfig(adUnitIds = listOf("native-cycle"), location = "home", refreshInterval = 30)
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        activity.lifecycleScope.launch { AdManager.getNativeAd(activity, config, container)!!.show(activity, config, container) }
        idle()
        val first = container.getChildAt(0)
        // Two background/foreground round trips; the refresh must still restart after the second
        // return, not only the first.
        repeat(2) {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Ends stopped, so the process-wide lifecycle does not stay in the foreground for later
        // tests.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertNotSame("the second return to the foreground restarts the refresh", first, container.getChildAt(0))
    }

    /**
     * Every value is fixed except getCachedConfig, which returns the test's entry or else the
     * caller's default; the !! makes a missing key with a null default throw NullPointerException.
     */
    private class FakeConfig(private val configs: Map<String, Any>) : RemoteConfigSource {
        override var isDebugEnabled = false
        override var isDebugOverride = false
        override var isDebugActive = false
        override fun getStringConfig(key: String) = ""
        override fun getLongConfig(key: String) = 0L
        override fun getBoolConfig(key: String) = false
        override fun getAdTypeConfig(adType: IaaAdType) = emptyMap<String, Any?>()
        override fun getAdUnitLevelMap() = emptyMap<String, String>()
        override fun applyDebugId(context: Context, id: String) = Unit
        override fun getMapConfig(key: String) = emptyMap<String, Any?>()
        override fun getCachedConfig(key: String, typeOfT: Type, defaultValueIfError: Any?) =
            configs[key] ?: defaultValueIfError!!
    }

    /**
     * Records only scene entry and exit, load failures, revenue and closes, each as one string;
     * every other callback is ignored.
     */
    private class FakeEvents(private val events: MutableList<String>) : AdEventListener {
        override var lastClickName = ""
        override fun onJsonError(errorMessage: String) = Unit
        override fun onSdkError(errorMessage: String) = Unit
        override fun onEnterAdScene(
            adType: IaaAdType, adLocation: String, adUnitIdList: List<*>, adReady: Boolean, adTag: String, adInnerName: String
        ) {
            events += "enter $adLocation ready=$adReady"
        }

        override fun onLeaveAdScene(
            adType: IaaAdType, adLocation: String, adUnitIdList: List<*>, adReady: Boolean, adResult: Boolean,
            errorAdUnitId: List<*>, errorCode: List<*>, errorMessage: List<*>, adTag: String, adInnerName: String
        ) {
            events += "leave $adLocation ready=$adReady result=$adResult"
        }

        override fun onAdLoadBegin(ad: IaaAdInfo) = Unit
        override fun onAdLoaded(ad: IaaAdInfo) = Unit
        override fun onAdLoadFailed(ad: IaaAdInfo, error: IaaAdError) {
            events += "failed ${ad.adUnitId} ${error.code}"
        }

        override fun onAdToShow(ad: IaaAdInfo) = Unit
        override fun onAdShowFailed(ad: IaaAdInfo, error: IaaAdError) = Unit
        override fun onAdRevenue(ad: IaaAdInfo) {
            // Prints the revenue as IaaAdInfo holds it, for example 1.5 for a fill of 1_500_000.
            events += "revenue ${ad.adUnitId} ${ad.revenue} ${ad.currency}"
        }

        override fun onAdClickedTracked(ad: IaaAdInfo) = Unit
        override fun onAdClosed(ad: IaaAdInfo) {
            events += "closed ${ad.adUnitId}"
        }

        override fun onAdRewarded(ad: IaaAdInfo) = Unit
        override fun onAdCompleted(ad: IaaAdInfo) = Unit
    }
}
