/*
 * Checks the home grid, the mode tabs and the sound, flash, vibration and sensitivity screens by
 * what the alarm actually does afterwards: which MediaPlayer source plays and for how long, the
 * torch states of a camera set up with a flash unit, the vibrator pattern, and the broadcast sent
 * from an accelerometer reading. setUp makes every media source report a 60 s length and names
 * assets by their offset in the package, so a played source can be compared with a given asset
 * file. Each screen is built, changed and closed with its title bar's right button, and then
 * FindPhoneManager.startAlerts fires the alarm. Time passes only through idle, in 50 ms steps of
 * the main looper.
 */
package com.zenrilio.findphone.notouch

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.zenrilio.findphone.notouch.service.DontTouchService
import com.zenrilio.findphone.notouch.ui.FeatureActivity
import com.zenrilio.findphone.notouch.ui.HowUseActivity
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.SettingFlashActivity
import com.zenrilio.findphone.notouch.ui.SettingSensitivityActivity
import com.zenrilio.findphone.notouch.ui.SettingSoundActivity
import com.zenrilio.findphone.notouch.ui.SettingVibrationActivity
import com.zenrilio.findphone.notouch.ui.SoundChooseActivity
import com.zenrilio.findphone.notouch.ui.SoundSelectActivity
import com.zenrilio.findphone.notouch.util.FindPhoneManager
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.widget.FloatingSlider
import com.zenrilio.findphone.notouch.widget.NotifyShortDialog
import com.zenrilio.findphone.notouch.widget.RewardDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

/**
 * The home tab (sound grid, mode tabs, help, share, prompts) and the sound, flash,
 * vibration and sensitivity screens, checked by what the alarm does afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class SoundSettingsTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Filled by the create listener with every MediaPlayer made during the test; its size before
     * an action marks which players that action created.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val cameras get() = app.getSystemService(CameraManager::class.java)

    @Before
    fun setUp() {
        // Bird needs a rewarded ad (read when the sounds are first listed).
        Firebase.remoteConfig.setDefaultsAsync(mapOf("sound_config" to """{"show_reward_ad_sound":["bird"]}"""))
        // Every source reports a 60 s length and no prepare delay, so any stop at 10 s or 20 s
        // comes from the app's timer, not from the end of the media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // An asset is known by its place in the package.
        DataSource.setFileDescriptorTransform { _, offset -> "asset@$offset" }
        val flashUnit = ShadowCameraCharacteristics.newCameraCharacteristics()
        // Camera 0 reports an available flash, so the torch mode of camera "0" can be read while
        // the alarm runs.
        shadowOf(flashUnit).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameras).addCamera("0", flashUnit)
    }

    /**
     * Advances the main looper in 50 ms steps; any remainder is dropped, so idle(120) advances 100
     * ms and anything under 50 advances nothing.
     */
    private fun idle(ms: Long) = repeat((ms / 50).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun coldStart() = Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle(200) }

    /** The screens asked for since the last call. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The screen the app opened last, started as it asked. */
    private fun opened(): Activity {
        // Any further starts are drained along with the first and thrown away.
        val intent = started().first()
        // The activity class is loaded by the name in the intent's component and started with that
        // same intent.
        return start(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
    }

    private fun save(screen: Activity) {
        // The right title-bar button saves, and the screen must be finishing afterwards.
        screen.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        idle(100)
        assertTrue(screen.isFinishing)
    }

    /** The row of [list] that shows [text] (scrolled into view). */
    private fun row(list: RecyclerView, text: String): View {
        for (position in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(position)
            idle(50)
            // A position whose holder is not laid out after scrolling is skipped rather than
            // failing.
            val view = list.findViewHolderForAdapterPosition(position)?.itemView ?: continue
            if (Start.visibleTexts(view).contains(text)) return view
        }
        error("no row $text")
    }

    /** Fires the alarm as a trigger does; returns the player it started. */
    private fun fire(): ShadowMediaPlayer? {
        val before = players.size
        FindPhoneManager.startAlerts()
        // 600 ms lets the alarm's posted start-up work run before players are counted.
        idle(600)
        // The last player created since the call, or null when the alarm made none.
        return players.drop(before).lastOrNull()
    }

    /** The torch (on/off) every 50 ms for 2 s of the alarm, which is then stopped. */
    private fun torchAfterFiring(): List<Boolean> {
        fire()
        // Forty samples, 50 ms apart, cover 2 s of the alarm; alerts are stopped only after
        // sampling.
        return List(40) { idle(50); shadowOf(cameras).getTorchMode("0") }.also { FindPhoneManager.stopAlerts() }
    }

    /**
     * Builds the data source key from the asset's descriptor, offset and length, which the
     * transform in setUp names by offset.
     */
    private fun asset(name: String) = app.assets.openFd(name).let { DataSource.toDataSource(it.fileDescriptor, it.startOffset, it.length) }

    private fun pickAudio(screen: Activity, bytes: ByteArray) {
        // The URI ends with the byte count, so two picks of different lengths get different URIs.
        val uri = Uri.parse("content://media/external/audio/media/${bytes.size}")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The screen must have asked for a file with ACTION_GET_CONTENT; the result is then sent
        // back to that request.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle(100)
    }

    @Test
    fun soundChosenOnHomeGridIsStoredAndRungByTheAlarm() {
        val main = coldStart()
        val grid = main.findViewById<RecyclerView>(R.id.rc_sound)
        // Clicking the Dog cell in the home grid opens the sound chooser.
        row(grid, "Dog").performClick()
        val chooser = opened() as SoundChooseActivity
        assertEquals("dog", chooser.intent.getStringExtra("select_code"))
        chooser.findViewById<View>(R.id.iv_sound_play).performClick()
        idle(100)
        // single() fails if anything besides the preview created a player.
        val preview = players.single()
        assertEquals(asset("dog_barking.mp3"), preview.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.state)
        chooser.findViewById<View>(R.id.iv_sound_play).performClick()
        // A second tap on play stops the preview and leaves its player in END.
        assertEquals(ShadowMediaPlayer.State.END, preview.state)
        // Its switches are saved with it: vibration off.
        chooser.findViewById<View>(R.id.iv_vibration_select).performClick()
        save(chooser)
        assertEquals("dog", MmkvUtils.getValue("sound_select", ""))

        val player = fire()!!
        assertEquals(asset("dog_barking.mp3"), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // With vibration switched off and saved, the alarm plays the dog sound without vibrating.
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        // A preview started while the alarm rings outlasts the alarm's 10 s timer.
        chooser.findViewById<View>(R.id.iv_sound_play).performClick()
        // 10.5 s passes the alarm's 10 s timer, yet the preview's player, the last one created, is
        // still STARTED.
        idle(10_500)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun customSoundPickedFromAContentUriIsCopiedAndSelected() {
        // The chooser's add tile: the copy is selected and saved with the screen.
        val chooser = start(SoundChooseActivity::class.java, Intent(app, SoundChooseActivity::class.java).putExtra("select_code", "dog"))
        val list = chooser.findViewById<RecyclerView>(R.id.rv_sound_choose)
        // The add tile is the last item of the chooser's list.
        val add = list.adapter!!.itemCount - 1
        list.scrollToPosition(add)
        idle(50)
        list.findViewHolderForAdapterPosition(add)!!.itemView.performClick()
        pickAudio(chooser, byteArrayOf(1, 2, 3))
        save(chooser)
        // The pick is copied to one fixed path, which a later pick overwrites.
        val copy = File(app.filesDir, "custom/sound.mp3")
        assertArrayEquals(byteArrayOf(1, 2, 3), copy.readBytes())
        assertEquals(DataSource.toDataSource(copy.absolutePath), fire()!!.dataSource)
        // The alarm is stopped before the second part fires it again.
        FindPhoneManager.stopAlerts()

        // The sound list's add tile: a new pick replaces the copy and is selected at once.
        MmkvUtils.putValue("sound_select", "cat")
        val select = start(SoundSelectActivity::class.java)
        row(select.findViewById(R.id.rv_sound_select), "Add").performClick()
        pickAudio(select, byteArrayOf(4, 5, 6, 7))
        // The second pick replaced the bytes at the same path.
        assertArrayEquals(byteArrayOf(4, 5, 6, 7), copy.readBytes())
        assertEquals("custom", MmkvUtils.getValue("sound_select", ""))
        assertEquals(DataSource.toDataSource(copy.absolutePath), fire()!!.dataSource)
    }

    @Test
    fun soundSettingsSetHowLongTheAlarmRingsAndWhetherItDoes() {
        var screen = start(SettingSoundActivity::class.java)
        // Chooses 20 s; at 15 s the alarm player still plays and at 21 s it has ended.
        screen.findViewById<View>(R.id.rb_time_20s).performClick()
        save(screen)
        val player = fire()!!
        idle(15_000)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        idle(6_000)
        assertEquals(ShadowMediaPlayer.State.END, player.state)

        // Sound off through the chooser's settings link; the chooser, saved afterwards, keeps it.
        val chooser = Robolectric.buildActivity(SoundChooseActivity::class.java, Intent(app, SoundChooseActivity::class.java).putExtra("select_code", "cat")).setup()
        chooser.get().findViewById<View>(R.id.iv_sound_setting).performClick()
        screen = opened() as SettingSoundActivity
        // The chooser is paused and stopped while settings are open, as a real switch of screens
        // would do.
        chooser.pause().stop()
        screen.findViewById<View>(R.id.iv_sound_select).performClick()
        save(screen)
        chooser.restart().resume()
        // The chooser is saved only after it comes back, and the alarm then starts no player, so
        // that save did not turn the sound back on.
        save(chooser.get())
        assertNull(fire())
    }

    @Test
    fun flashSettingsSetTheBlinkPatternAndWhetherItBlinks() {
        // The torch samples under the default pattern, kept to compare with SOS.
        val default = torchAfterFiring()
        var screen = start(SettingFlashActivity::class.java)
        row(screen.findViewById(R.id.rv_setting_flash), "SOS").performClick()
        save(screen)
        val sos = torchAfterFiring()
        assertTrue(sos.contains(true))
        // SOS must light the torch and give a sampled sequence that differs from the default.
        assertNotEquals(default, sos)

        screen = start(SettingFlashActivity::class.java)
        screen.findViewById<View>(R.id.iv_flash_select).performClick()
        save(screen)
        // With flash switched off, no sample shows the torch lit.
        assertFalse(torchAfterFiring().contains(true))
    }

    @Test
    fun vibrationSettingsSetThePatternAndWhetherItVibrates() {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        fire()
        // The pattern the vibrator received under the default setting.
        val heartbeat = vibrator.pattern.toList()
        FindPhoneManager.stopAlerts()
        var screen = start(SettingVibrationActivity::class.java)
        row(screen.findViewById(R.id.rv_setting_vibration), "Tick-tock").performClick()
        save(screen)
        fire()
        assertTrue(vibrator.isVibrating)
        // Tick-tock vibrates with a pattern different from the default one.
        assertNotEquals(heartbeat, vibrator.pattern.toList())
        FindPhoneManager.stopAlerts()

        screen = start(SettingVibrationActivity::class.java)
        screen.findViewById<View>(R.id.iv_vibration_select).performClick()
        save(screen)
        fire()
        // With vibration switched off, the alarm leaves the vibrator idle.
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun savedSensitivitySetsHowSmallAMoveTriggersTheAlarm() {
        val screen = start(SettingSensitivityActivity::class.java)
        // Sets the slider's value to 100 directly, without touch input.
        screen.findViewById<FloatingSlider>(R.id.slider_setting_sensitivity).currentValue = 100f
        save(screen)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build()
        sensors.addSensor(accelerometer)
        // The service is created after the accelerometer is registered, so the sensor is present
        // when the service starts.
        Robolectric.buildService(DontTouchService::class.java).create()
        // Three simulated seconds pass before the first reading is sent.
        idle(3000)
        // A 1 m/s² nudge: too small at the default sensitivity (50), enough at 100.
        for (x in listOf(0f, 1f)) {
            // A reading at rest, then one with x raised by 1 m/s²: a change of 1 on a single axis.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, 0f, 9.8f)).build())
        }
        // Exactly one broadcast was sent, and it is the device-touch action.
        assertEquals(listOf("com.zenrilio.findphone.notouch.ACTION_DEVICE_TOUCH"), shadowOf(app).broadcastIntents.map { it.action })
    }

    @Test
    fun rewardedSoundStaysLockedWithoutAnAdUntilCheckInsUnlockIt() {
        // Checked in the two days before today: today's check-in is the third in a row.
        val day = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH)
        // n days before today, in the same yyyy-MM-dd form as the check-in list.
        val daysAgo = { n: Int -> day.format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -n) }.time) }
        MmkvUtils.putValue("sign_list", "${daysAgo(2)},${daysAgo(1)}")
        val main = coldStart()
        val grid = main.findViewById<RecyclerView>(R.id.rc_sound)
        // Bird shows the reward badge, as the sound_config default in setUp lists it.
        assertEquals(View.VISIBLE, row(grid, "Bird").findViewById<View>(R.id.iv_item_sound_vip).visibility)
        // Drains the starts from the cold start, so the later check sees only what the Bird click
        // caused.
        started()
        row(grid, "Bird").performClick()
        idle(200)
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<RewardDialog>().single()
        // Declining the reward dialog with its later button.
        dialog.requireDialog().findViewById<View>(R.id.tv_later).performClick()
        idle(200)
        assertEquals(emptyList<Intent>(), started())
        assertEquals("cat", MmkvUtils.getValue("sound_select", "cat"))
        // The selection stays on cat and the grid still marks Cat as selected.
        assertEquals(View.VISIBLE, row(grid, "Cat").findViewById<View>(R.id.iv_item_sound_select).visibility)

        // The third check-in (settings tab) unlocks the music: the home grid is drawn again,
        // without the badge.
        main.findViewById<View>(R.id.navigation_setting).performClick()
        idle(1000)
        var redrawn = false
        // Registered before the check-in, so a data-set change notified by the check-in is caught.
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { redrawn = true }
        })
        // The first check-in cell on the settings tab; with the two earlier days this is the third
        // in a row.
        main.findViewById<RecyclerView>(R.id.rl_sign).getChildAt(0).findViewById<View>(R.id.ll_item_sign_bg).performClick()
        assertTrue(redrawn)
        main.findViewById<View>(R.id.navigation_home).performClick()
        idle(1000)
        // Back on the home tab, Bird no longer shows the reward badge.
        assertEquals(View.GONE, row(grid, "Bird").findViewById<View>(R.id.iv_item_sound_vip).visibility)
    }

    @Test
    fun homeTabsHelpShareAndPrompts() {
        // Notifications refused before: the bottom bar leads to the app settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val main = coldStart()
        main.findViewById<View>(R.id.ll_main_bottom).apply { assertTrue(isShown) }.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().first().action)

        val tabs = main.findViewById<ViewGroup>(R.id.magic_indicator)
        // The Pocket Mode tab stores mode 2 and shows its title in the grid.
        clickText(tabs, "Pocket Mode")
        assertEquals(2, MmkvUtils.getValue("clap_model", 0) as Int)
        assertTrue(Start.visibleTexts(main.findViewById(R.id.rc_sound)).contains("Pocket Mode"))

        main.findViewById<View>(R.id.iv_help).performClick()
        val help = opened() as HowUseActivity
        // Help opens on page 2 of its pager, matching the stored mode.
        assertEquals(2, help.findViewById<ViewPager>(R.id.vp_howuse).currentItem)

        main.findViewById<View>(R.id.iv_main_share).performClick()
        assertEquals(Intent.ACTION_SEND, started().first().action)

        // Clap mode on with the microphone refused: a prompt leads to the app settings.
        clickText(tabs, "Clap to Find")
        // With a rationale for the microphone, turning on clap mode shows the short prompt instead
        // of the feature page.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true)
        main.findViewById<View>(R.id.ll_home_top).performClick()
        idle(200)
        val prompt = main.supportFragmentManager.fragments.filterIsInstance<NotifyShortDialog>().single()
        // Confirming the prompt starts the app-details settings.
        prompt.requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().first().action)

        // Granted: the feature page, which its back button closes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        // With both permissions granted, the same tap opens the feature page.
        main.findViewById<View>(R.id.ll_home_top).performClick()
        val feature = opened() as FeatureActivity
        feature.findViewById<View>(R.id.tv_feature_back).performClick()
        assertTrue(feature.isFinishing)
    }

    private fun clickText(root: ViewGroup, text: String) {
        // Depth-first search for the first TextView whose text equals the given string; the
        // non-null assertion fails when none is found.
        fun find(v: View): View? = if (v is TextView && v.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
        // 500 ms lets the tab switch and the values it stores settle before the caller checks
        // them.
        idle(500)
    }
}
