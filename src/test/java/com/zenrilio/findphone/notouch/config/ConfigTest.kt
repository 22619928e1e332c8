/*
 * Robolectric tests of the app's settings store, event bus and remote-config getters, run against
 * a bare Application. Before each test the Firebase app is torn down and created again,
 * RemoteConfigManager fetches with the app's XML defaults, and the main looper is drained, so
 * every test starts from the same remote-config state. Tests that need other values set them with
 * setDefaultsAsync and then read them straight back through AppConfigs.
 */
package com.zenrilio.findphone.notouch.config

import adbridge.AdEventListener
import adbridge.RemoteConfigHolder
import android.app.Application
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.solralin.config.RemoteConfigManager
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.model.AuthorizationStateConfigBean
import com.zenrilio.findphone.notouch.model.GuideConfigBean
import com.zenrilio.findphone.notouch.model.InterstitialAdConfigBean
import com.zenrilio.findphone.notouch.model.NativeAdConfigBean
import com.zenrilio.findphone.notouch.model.ServiceEvent
import com.zenrilio.findphone.notouch.model.SoundEvent
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RxBus
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import prefs.ConfigPrefs

/** Settings survive a restart; the bus hands each event to its type; remote config answers from the defaults and merges remote JSON over the beans. */
// A plain Application hosts these: they drive this part on its own, without the app's start.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class ConfigTest {
    /**
     * A getter, not a stored value, so it always returns the running test's application;
     * Robolectric sets up a new one for each test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startRemoteConfig() {
        // Removes FirebaseApp instances left by an earlier test, because initializeApp throws if
        // the default app already exists.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        RemoteConfigManager.fetch(app, R.xml.remote_config_defaults, false)
        // Runs every task queued on the main looper, so anything the fetch posted there has
        // finished before the test body starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun storedValuesAreReadBackAfterRestart() {
        MmkvUtils.init(app)
        MmkvUtils.putValue("language_code", "de")
        MmkvUtils.putValue("sound_ring_time", 3)
        MmkvUtils.putValue("isopen_flash", false)
        MmkvUtils.putValue("sound_volume", 30.5f)
        // This number is larger than Int's maximum of 2147483647, so the check shows that a Long
        // keeps all of its digits.
        MmkvUtils.putValue("last_push_time", 1234567890123L)

        // Calling init a second time mimics an app restart, and the reads below must then find
        // what was written before it.
        MmkvUtils.init(app)
        // The sliders store Float and read with AppConfigs' Float default.
        val read = listOf(
            MmkvUtils.getValue("language_code", ""),
            MmkvUtils.getValue("sound_ring_time", 1),
            MmkvUtils.getValue("isopen_flash", true),
            MmkvUtils.getValue("sound_volume", AppConfigs.sliderVolume),
            MmkvUtils.getValue("last_push_time", 0L)
        )
        // Lists compare their elements with equals, so the boxed types must match as well: 3 as
        // Int, 30.5f as Float and the timestamp as Long.
        assertEquals(listOf("de", 3, false, 30.5f, 1234567890123L), read)
        // A key that was never written returns the default it is read with, so this passes only if
        // AppConfigs.sliderVolume is exactly 100f here (delta 0).
        assertEquals(100f, MmkvUtils.getValue("unset_volume", AppConfigs.sliderVolume), 0f)
    }

    @Test
    fun busDeliversAnEventToSubscribersOfItsTypeOnly() {
        // The subscription is made before anything is posted, so both posts happen while the
        // TestObserver is recording.
        val services = RxBus.observeEvents(ServiceEvent::class.java).test()
        // This event is of another type, so it must not be counted, which leaves a count of one
        // below.
        RxBus.post(SoundEvent())
        RxBus.post(ServiceEvent(100))
        services.assertValueCount(1)
        assertEquals(100, services.values()[0].type)
    }

    @Test
    fun noRemoteValueGivesTheDefaults() {
        // Must be true once the fetch and the looper drain in the @Before step have run.
        assertTrue(ConfigPrefs.fetchedFlag())
        // These assertions compare whole beans with equals, so any field that differs from its
        // no-argument constructor value fails the test.
        assertEquals(InterstitialAdConfigBean(), AppConfigs.interstitialAdConfig)
        assertEquals(NativeAdConfigBean(), AppConfigs.instance.getNativeAdConfig())
        assertEquals(AuthorizationStateConfigBean.Value(), AppConfigs.authorizationState)
        assertEquals(3L, AppConfigs.countDownTime)
        assertEquals(50f, AppConfigs.sliderSensitivity, 0f)
        assertTrue(AppConfigs.isAlwaysShowSign)
        assertFalse(AppConfigs.isForceUpdate())
    }

    @Test
    fun remoteJsonOverridesOnlyWhatItSets() {
        // Only home is set, and only two of its fields.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("__int_ad_admob_config" to """{"home":{"show":false,"adUnitIds":["unit-1"]}}"""))
        val config = AppConfigs.interstitialAdConfig
        // home takes show and adUnitIds from the JSON and keeps its other defaults.
        assertEquals(InterstitialAdConfigBean().home.copy(show = false, adUnitIds = listOf("unit-1")), config.home)
        // Every field other than home keeps the default of a freshly built bean.
        assertEquals(InterstitialAdConfigBean().copy(home = config.home), config)
    }

    @Test
    fun malformedValueFallsBackToTheDefaultAndIsReported() {
        val errors = mutableListOf<Any?>()
        // The dynamic proxy implements AdEventListener by routing every call through this lambda,
        // which records only the first argument of onJsonError and returns null for every method.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdEventListener::class.java)) { _, method, args ->
            if (method.name == "onJsonError") errors += args[0]
            null
        } as AdEventListener
        // Registered before the bad value is read, so that its single onJsonError call is counted.
        RemoteConfigHolder.register(listener)

        // The JSON stops partway through a literal, so parsing fails and the getter must return
        // GuideConfigBean() and report exactly one error.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("skip_config" to """{"firstSkip": {"show": fals"""))
        assertEquals(GuideConfigBean(), AppConfigs.fetchSkipConfig())
        assertEquals(1, errors.size)
    }
}
