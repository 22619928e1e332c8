/*
 * Runs each alarm mode of the app under Robolectric from the home toggle to the close screen.
 * setUp grants notifications, gives every media file a 1000 ms duration, collects each MediaPlayer
 * as it is created and adds camera "0" with a flash unit for the torch. A test turns a mode on
 * with switchOn, builds the service MainActivity asked for with service or afterCountDown, feeds
 * it sensor, audio, speech or broadcast input, and counts the broadcasts it sends.
 * alarmRunsUntilClosed then checks that sound, call audio mode, vibration and torch are on, closes
 * CloseActivity and checks that they and the service stop. Modes 0 to 4 pair with clap, don't
 * touch, pocket, keyword and charger, as the tests use them.
 */
package com.zenrilio.findphone.notouch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.zenrilio.findphone.notouch.service.ChargingMonitorService
import com.zenrilio.findphone.notouch.service.ClapDetectionService
import com.zenrilio.findphone.notouch.service.DontTouchService
import com.zenrilio.findphone.notouch.service.KeywordListeningService
import com.zenrilio.findphone.notouch.service.PocketService
import com.zenrilio.findphone.notouch.ui.CloseActivity
import com.zenrilio.findphone.notouch.ui.CountDownActivity
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.NotTouchActivity
import com.zenrilio.findphone.notouch.ui.TouchCloseActivity
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.widget.ChargerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Each mode as the app runs it: the home toggle turns it on, MainActivity starts its service, the
 * service sees its input and broadcasts, MainActivity opens CloseActivity and the alarm (sound,
 * vibration, torch) runs until CloseActivity is closed, which also stops the service.
 */
@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Filled by the create listener in creation order, so the alarm's player is the last one.
     */
    private val players = ArrayList<MediaPlayer>()
    private val sensors get() = shadowOf(app.getSystemService(SensorManager::class.java))
    private val torch get() = shadowOf(app.getSystemService(CameraManager::class.java))
    private val audioMode get() = app.getSystemService(AudioManager::class.java).mode
    private lateinit var main: ActivityController<out Activity>

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val flashCamera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(flashCamera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        torch.addCamera("0", flashCamera)
    }

    /**
     * Advances in 50 ms steps so that work scheduled at shorter intervals runs in order:
     * idle(1000) is 20 steps, and anything under 50 runs nothing.
     */
    private fun idle(ms: Long) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun launch() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Cold start on [mode] (as the status notification's tiles start it), then the home toggle. */
    private fun switchOn(mode: Int): MainActivity {
        // The controller is kept in main so afterCountDown can pause and stop the main screen.
        main = Start.followTo(launch().putExtra("intent_param_mode", mode))
        main.get().findViewById<View>(R.id.ll_home_top).performClick()
        idle(1000)
        return main.get() as MainActivity
    }

    /**
     * Consumes started-activity intents until one matches; the skipped ones are lost, and first
     * throws if the queue runs out.
     */
    private fun started(cls: Class<*>) =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }

    /**
     * Also consumes the queue, stopping at the first match or when it is empty.
     */
    private fun stopped(cls: Class<*>) =
        generateSequence { shadowOf(app).nextStoppedService }.any { it.component?.className == cls.name }

    /** The service MainActivity asked for, created and started as the system does. */
    private fun <T : Service> service(cls: Class<T>): ServiceController<T> {
        // Robolectric only records startService, so the service is built here from the recorded
        // intent and started with start id 1.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == cls.name }
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    /** The service, asked for once [CountDownActivity], shown over the stopped main screen, has counted down. */
    private fun <T : Service> afterCountDown(cls: Class<T>): ServiceController<T> {
        // CountDownActivity is built from its own start intent, and main is paused and stopped as
        // it would be under it; 4000 ms lets the countdown finish and request the service.
        Robolectric.buildActivity(CountDownActivity::class.java, started(CountDownActivity::class.java)).setup()
        main.pause().stop()
        idle(4000)
        return service(cls)
    }

    private fun sense(sensor: Sensor, vararg values: Float) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())
        // Idling after each event lets anything the listener posted to the main looper run before
        // the next assertion.
        idle(50)
    }

    /**
     * Counts every broadcast sent so far, so the counts are cumulative within a test.
     */
    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.count { it.action == action }

    private fun alarmRunsUntilClosed(service: ServiceController<out Service>) {
        val close = Robolectric.buildActivity(CloseActivity::class.java, started(CloseActivity::class.java)).setup()
        // Gives the alarm 600 ms to start its player, vibration and torch.
        idle(600)
        val player = players.last()
        assertTrue(player.isPlaying && player.isLooping)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioMode)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertTrue(torch.getTorchMode("0"))

        // Closing must release the player, restore normal audio, cancel vibration, turn the torch
        // off, clear "clap_isopen" and stop the service.
        close.get().findViewById<View>(R.id.lottie_close).performClick()
        idle(1000)
        started(MainActivity::class.java)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        assertEquals(AudioManager.MODE_NORMAL, audioMode)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isCancelled)
        assertFalse(torch.getTorchMode("0"))
        assertFalse(MmkvUtils.getValue("clap_isopen", true))
        assertTrue(stopped(service.get().javaClass))
        // The test destroys the service itself, since the stop request only records an intent.
        service.destroy()
    }

    @Test
    fun clapAboveSensitivityRaisesAlarmAndQuieterClapDoesNot() {
        // Each read fills the whole buffer with the next queued level, or with 0 when none arrives
        // within 10 ms; the reads happen on the recording thread, not the main looper.
        val levels = LinkedBlockingQueue<Short>()
        ShadowAudioRecord.setSourceProvider { object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                data.fill(levels.poll(10, TimeUnit.MILLISECONDS) ?: 0, offset, offset + size)
                return size
            }
        } }
        val main = switchOn(0)
        // The microphone is asked for first; the mode starts once it is granted.
        assertEquals(102, shadowOf(main).lastRequestedPermission.requestCode)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Called directly, because no permission dialog answers under Robolectric.
        main.onRequestPermissionsResult(102, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle(1000)
        val service = service(ClapDetectionService::class.java)
        // Sensitivity 50 puts the threshold at 16500: a clap peaking at 10000 is not enough.
        levels.put(10000)
        // Waits until the recording thread has taken the level, then gives the detector 300 ms to
        // act on it.
        while (levels.isNotEmpty()) Thread.sleep(10)
        Thread.sleep(300)
        assertEquals(0, broadcasts("${ACTION}CLAPDETECTION"))
        levels.put(25000)
        val start = SystemClock.uptimeMillis()
        // Polls until the recording thread's detection shows up as a broadcast, then idles so the
        // receiver runs.
        while (broadcasts("${ACTION}CLAPDETECTION") == 0 && SystemClock.uptimeMillis() - start < 5000) Thread.sleep(10)
        idle(50)
        alarmRunsUntilClosed(service)
    }

    @Test
    fun movingThePhoneInDontTouchModeRaisesAlarm() {
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        sensors.addSensor(accelerometer)
        switchOn(1)
        val service = afterCountDown(DontTouchService::class.java)
        // NotTouchActivity is started first and is consumed from the queue here, before
        // CloseActivity is looked for.
        started(NotTouchActivity::class.java)
        sense(accelerometer, 0f, 0f, 9.8f)
        // A 0.5 change on x is below the trigger; the jump to 4 right after sends exactly one
        // TOUCH broadcast.
        sense(accelerometer, 0.5f, 0f, 9.8f)
        assertEquals(0, broadcasts("${ACTION}TOUCH"))
        sense(accelerometer, 4f, 0f, 9.8f)
        assertEquals(1, broadcasts("${ACTION}TOUCH"))
        alarmRunsUntilClosed(service)
    }

    @Test
    fun notTouchOverlayOpensCloseScreenOncePerGesture() {
        val overlay = Robolectric.buildActivity(NotTouchActivity::class.java).setup().get()
        val now = SystemClock.uptimeMillis()
        // Down and up form a single gesture, so only one CloseActivity start is expected, and none
        // follows.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))
        started(CloseActivity::class.java)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun takingThePhoneOutOfThePocketRaisesAlarmOnce() {
        // With a maximum range of 5, a reading of 5 is far and 0 is near.
        val proximity = SensorBuilder.newBuilder().setType(Sensor.TYPE_PROXIMITY).setMaximumRange(5f).build()
        val light = SensorBuilder.newBuilder().setType(Sensor.TYPE_LIGHT).build()
        sensors.addSensor(proximity)
        sensors.addSensor(light)
        switchOn(2)
        val service = afterCountDown(PocketService::class.java)
        // Dark, then bright for longer than the 2 s debounce (on the wall clock): one alarm.
        sense(light, 10f)
        sense(light, 500f)
        // Thread.sleep is used because the debounce runs on the wall clock, which idling the
        // looper does not move.
        Thread.sleep(2100)
        sense(light, 500f)
        assertEquals(1, broadcasts("${ACTION}POCKET"))
        // Waits out the debounce again so the proximity sequence is not suppressed by the light
        // alarm.
        Thread.sleep(2100)
        // Near, far, far again: one way out of the pocket, one alarm.
        sense(proximity, 0f)
        sense(proximity, 5f)
        sense(proximity, 5f)
        assertEquals(2, broadcasts("${ACTION}POCKET"))
        alarmRunsUntilClosed(service)
    }

    @Test
    fun spokenPasscodeRaisesAlarm() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        MmkvUtils.putValue("voice_passcode", "opensesame")
        val recognizer = ComponentName("speech.app", "speech.app.Recognizer")
        // Registers an activity for speech recognition, so a recognizer appears available to the
        // service.
        shadowOf(app.packageManager).addActivityIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForActivity(recognizer, IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
        switchOn(3)
        val service = service(KeywordListeningService::class.java)
        val heard = { text: String ->
            val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) }
            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
            idle(50)
        }
        heard("open the door")
        assertEquals(0, broadcasts("${ACTION}KEYWORD"))
        // "Open Sesame" matches the stored "opensesame", so the match ignores case and spaces;
        // "open the door" does not.
        heard("Open Sesame")
        assertEquals(1, broadcasts("${ACTION}KEYWORD"))
        alarmRunsUntilClosed(service)
    }

    @Test
    fun unpluggingTheChargerRaisesAlarm() {
        val main = switchOn(4)
        // Not charging: the dialog asks for the charger and the mode stays off.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<ChargerDialog>().single()
        assertFalse(MmkvUtils.getValue("clap_isopen", true))
        dialog.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        idle(500)
        // A sticky battery broadcast with AC plugged in is what the second tap on the toggle sees
        // as charging.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        main.findViewById<View>(R.id.ll_home_top).performClick()
        idle(1000)
        val service = service(ChargingMonitorService::class.java)
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        idle(50)
        // The charger mode broadcasts an action that does not use the ACTION prefix.
        assertEquals(1, broadcasts("com.findphone.clap.antitheft.donttouch.alarm.ACTION_DEVICE_CHARGING"))
        alarmRunsUntilClosed(service)
    }

    @Test
    fun reopenedAppRestartsStoredModeAndTheToggleStopsIt() {
        // Stored mode 1 with "clap_isopen" set, so launching the app restarts DontTouchService
        // without any tap.
        MmkvUtils.putValue("clap_model", 1)
        MmkvUtils.putValue("clap_isopen", true)
        val main = Start.follow(launch()) as MainActivity
        val service = service(DontTouchService::class.java)
        main.findViewById<View>(R.id.ll_home_top).performClick()
        idle(100)
        assertTrue(stopped(DontTouchService::class.java))
        assertFalse(MmkvUtils.getValue("clap_isopen", true))
        service.destroy()
    }

    @Test
    fun touchCloseScreenStartedDirectlyStopsAlarmAndReturnsToMain() {
        val screen = Robolectric.buildActivity(TouchCloseActivity::class.java).setup().get()
        // The screen sets "is_open_close_activity" on creation, and closing it clears the flag.
        assertTrue(MmkvUtils.getValue("is_open_close_activity", false))
        screen.findViewById<View>(R.id.iv_touch_close).performClick()
        started(MainActivity::class.java)
        assertFalse(MmkvUtils.getValue("is_open_close_activity", true))
    }

    private companion object {
        /**
         * Each mode's broadcast action is this prefix plus a suffix such as CLAPDETECTION, TOUCH,
         * POCKET or KEYWORD.
         */
        const val ACTION = "com.zenrilio.findphone.notouch.ACTION_DEVICE_"
    }
}
