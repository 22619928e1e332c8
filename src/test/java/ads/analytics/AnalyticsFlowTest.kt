/*
 * Runs the analytics stack end to end under Robolectric. A local HTTP server records every POST
 * body and can be told to refuse them, and setup points the SDK at it and waits for start-up. Each
 * test then reports something and polls the database and the recorded posts for a unique marker.
 * waitFor drives the main looper while background threads work, so callbacks posted to the main
 * thread still run.
 */
package ads.analytics

import adbridge.RemoteConfigHolder
import android.app.Activity
import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.model.EventRecord
import cloud.garrinia.analytics.NexAnalytics
import cloud.garrinia.analytics.data.room.AnalyticsDB
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.solralin.base.entity.IaaAdInfo
import com.solralin.base.enum_.IaaAdLevel
import com.solralin.base.enum_.IaaAdMediation
import com.solralin.base.enum_.IaaAdPlatform
import com.solralin.base.enum_.IaaAdType
import com.solralin.config.RemoteConfigManager
import com.sun.net.httpserver.HttpServer
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.EventReporter
import cyrelio.CyreLioEvents
import java.net.InetSocketAddress
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

/**
 * Events from the app reach the analytics platforms; GarriNia's go through its Room database to
 * a server on 127.0.0.1 that stands for the upload and time server.
 */
// A plain Application hosts these, so AdAnalytics starts here with this test's server address.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class AnalyticsFlowTest {
    private lateinit var server: HttpServer
    /**
     * Written on the server's thread and read by the test thread, hence a copy-on-write list.
     */
    private val posts = CopyOnWriteArrayList<String>()
    /**
     * Volatile so that the server thread sees the test flipping it.
     */
    @Volatile private var failing = false
    /**
     * The value from the run, put back in stop.
     */
    private val runUrl = System.getProperty("analytics.garrinia.url")
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun start() {
        // GarriNia samples the frame rate for as long as it runs: frames come only as time is advanced.
        ShadowChoreographer.setPaused(true)
        // Port 0 lets the system pick a free port, which is read back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sync") { exchange ->
                val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                if (exchange.requestMethod == "POST") posts.add(body)
                // Only POSTs are refused while failing; other requests still get 200.
                val code = if (failing && exchange.requestMethod == "POST") 500 else 200
                // -1 means the response has no body.
                exchange.sendResponseHeaders(code, -1)
                exchange.close()
            }
            start()
        }
        System.setProperty("analytics.garrinia.url", "http://127.0.0.1:${server.address.port}")
        // A fixed Android ID, so ids derived from the device are the same on every run.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // A phone creates the Facebook SDK's provider before the app starts; Robolectric does not.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "${app.packageName}.FacebookInitProvider")
        // The flags and keys are fixed test values; the server address comes from the property set
        // above.
        AdAnalytics.initialize(app, "dt-app", "nex-app", "af-key", true, true, "gp", false)
        waitFor("GarriNia start-up") { NexAnalytics.isInitialized }
    }

    @After
    fun stop() {
        server.stop(0)
        if (runUrl == null) System.clearProperty("analytics.garrinia.url") else System.setProperty("analytics.garrinia.url", runUrl)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Each wait is capped at 30 seconds.
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Runs pending main-thread work; the SDK's background threads advance during the
            // sleep.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun stored(marker: String) = runBlocking {
        // Reads up to 10,000 stored rows and looks for the marker in them.
        AnalyticsDB.getInstance(app)!!.eventInfoDao().getEvents(10_000).any { it.contains(marker) }
    }

    private fun uploaded(marker: String) = posts.any { it.contains(marker) }

    @Test
    fun reportedEventIsUploadedThenLeavesTheDatabase() {
        // A stored row whose checksum does not match is left out of the batch, not sent empty.
        runBlocking { AnalyticsDB.getInstance(app)!!.eventInfoDao().insert(EventRecord(eventSyn = "bad", data = "{}\t1", createdAt = 0)) }
        // A fresh random marker keeps rows from other tests from matching.
        val widget = "btn_" + UUID.randomUUID()
        EventReporter.reportEvent("home", widget)
        waitFor("the click in the database") { stored(widget) }
        waitFor("the click uploaded") { uploaded(widget) }
        // Removal from the database is checked last, after the server has accepted the batch.
        waitFor("the click gone from the database") { !stored(widget) }
    }

    @Test
    fun failedUploadKeepsTheEventForTheNextOne() {
        failing = true
        val widget = "btn_" + UUID.randomUUID()
        EventReporter.reportEvent("home", widget)
        waitFor("a refused upload of the click") { uploaded(widget) }
        // Gives the SDK time to wrongly delete the refused event before the test checks that it is
        // kept.
        Thread.sleep(500)
        assertTrue(stored(widget))

        failing = false
        // Forgets the refused posts, so only a later, accepted upload can match.
        posts.clear()
        // A second event triggers the next upload, which should carry the kept event too.
        EventReporter.reportEvent("home", "btn_next")
        waitFor("the kept click uploaded with the next one") { uploaded(widget) && !stored(widget) }
    }

    @Test
    fun adRevenueReachesEveryPlatform() {
        val seq = UUID.randomUUID().toString()
        val ad = object : IaaAdInfo {
            override val placementId = "home_native"
            override val type = IaaAdType.NATIVE
            override val platform = IaaAdPlatform.ADMOB
            override val seq = seq
            override val mediation = IaaAdMediation.ADMOB
            override val adUnitId = "unit-1"
            override val location = "home"
            override val level = IaaAdLevel.HIGH
            override val loadDuration = 120L
            // With threshold 0 and discount 0.5, the purchase value is 0.02 × 0.5 = 0.01.
            override val revenue = 0.02
            override val currency = "USD"
            override val precision = "estimated"
            override val properties = emptyMap<String, Any?>()
            override val conversionProperties = emptyMap<String, Any?>()
        }
        // A zero purchase threshold reports each impression's discounted revenue as a purchase.
        FirebaseApp.initializeApp(app)
        RemoteConfigManager.fetch(app, R.xml.remote_config_defaults)
        // The threshold and discount travel as one JSON string under this key.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("__ad_paid_report_limit" to """{"fbAdPurchaseThreshold":0,"fbAdPurchaseDiscount":0.5}"""))
        FacebookSdk.setIsDebugEnabled(true)
        // With app-event logging on, the SDK logs each created event, which ShadowLog captures.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        RemoteConfigHolder.getAdEventListener()!!.onAdRevenue(ad)
        // single also asserts that exactly one purchase event was logged.
        val purchase = ShadowLog.getLogs().map { it.msg }.single { it.startsWith("Created app event") && "fb_mobile_purchase" in it }
        assertTrue(purchase, "\"_valueToSum\":0.01" in purchase)

        val firebase = FirebaseAnalytics.getInstance(app).events
        val impression = firebase.last { it.first == "ad_impression" }.second!!
        // Firebase gets the full 0.02, not the discounted value.
        assertEquals(0.02, impression.getDouble("value"), 1e-9)
        assertTrue(firebase.any { it.first == "iaa_ad_impression_high" })
        assertTrue(CyreLioEvents.events.any { it.first == "ad_paid" && it.second["ad_seq"] == seq })
        // The storage upload is asynchronous, so the test polls for it.
        waitFor("adShowEnd uploaded") { posts.any { it.contains("adShowEnd") && it.contains(seq) } }
    }

    @Test
    fun processStartAndStopProduceSessionEvents() {
        // Runs the androidx startup initializers as a device would at process start.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // setup drives the activity to resumed, putting the process in the foreground.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        waitFor("sessionStart uploaded") { uploaded("\"sessionStart\"") }
        activity.pause().stop()
        // Advances the main looper clock by one second so that delayed stop callbacks are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("sessionEnd uploaded") { uploaded("\"sessionEnd\"") }
    }
}
