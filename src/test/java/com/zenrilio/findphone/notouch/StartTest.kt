/*
 * Starts the app from its launcher intent through Start.follow and scripts each screen in the
 * onScreen callback. Taps are posted one second after a screen appears, so they run inside
 * follow's own idling rather than before the screen settles. The other tests reach the main screen
 * with coldStart and then check its tabs, back handling, dialogs, notifications and shortcuts.
 * Stored values are checked through MmkvUtils keys, and the permissions the screens ask for are
 * read from Robolectric shadows. After each test, closeAll ends every followed screen, and the
 * remote config keys the tests set are reset to empty strings so they don't carry into the next
 * test.
 */
package com.zenrilio.findphone.notouch

import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.zenrilio.findphone.notouch.ui.GuideActivtiy
import com.zenrilio.findphone.notouch.ui.Guide2Activtiy
import com.zenrilio.findphone.notouch.ui.HomeFragment
import com.zenrilio.findphone.notouch.ui.LanguageActivity
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.PermissionNewActivity
import com.zenrilio.findphone.notouch.ui.SettingFragment
import com.zenrilio.findphone.notouch.ui.SplashBackActivity
import com.zenrilio.findphone.notouch.ui.UninstallNoteActivity
import com.zenrilio.findphone.notouch.ui.adapter.LanguageAdapter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.util.RatingStore
import com.zenrilio.findphone.notouch.widget.ExitDialog
import com.zenrilio.findphone.notouch.widget.RatingDialog
import com.zenrilio.findphone.notouch.widget.UpdateDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app starts from the manifest's launcher as a phone starts it; the main screen's own flows. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * The cast fails the test if the flow settles on any screen other than the main one.
     */
    private fun coldStart() = Start.follow(launcher) as MainActivity

    /**
     * 20 steps of 50 ms make one second, the same frame-sized steps that follow uses.
     */
    private fun idle(seconds: Int) = repeat(seconds * 20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /**
     * Dialog fragments appear among the fragment manager's fragments, so filtering by type finds a
     * shown dialog; the receiver must be a MainActivity.
     */
    private inline fun <reified T> Activity.shown() = (this as MainActivity).supportFragmentManager.fragments.filterIsInstance<T>()

    /** Each test is a fresh install; the in-memory rating counters outlive a test otherwise. */
    @Before
    fun freshCounters() {
        RatingStore.setRated(false)
        RatingStore.setLaunchCount(0)
    }

    @After
    fun leaveTheApp() {
        Start.closeAll()
        // Empty strings overwrite the defaults that individual tests set for the minimum version
        // and the guide mode.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("min_update_version" to "", "guide_mode_config" to ""))
    }

    @Test
    fun firstStartWalksLanguageGuidePermissionToMainAndSecondStartSkipsThem() {
        // screens records every appearance, including parents shown again, so the assertions
        // compare distinct() lists.
        val screens = ArrayList<String>()
        val asked = ArrayList<String>()
        var picked = ""
        val main = Start.follow(launcher) { screen ->
            screens += screen.javaClass.simpleName
            when (screen) {
                // Back is blocked on the first language screen; a picked language is confirmed.
                is LanguageActivity -> screen.window.decorView.postDelayed({
                    // Runs inside the posted block, after the screen has settled; the assertion
                    // requires that back on the first language screen does not finish it.
                    screen.onBackPressed()
                    assertFalse(screen.isFinishing)
                    val rows = screen.findViewById<RecyclerView>(R.id.rv_language)
                    // Row 1 is picked, and its code is kept to compare with the stored language
                    // and with AppCompat's application locales.
                    picked = (rows.adapter as LanguageAdapter).items[1].code
                    rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_item_language).performClick()
                    // The confirm is either a button or a text view; whichever is shown is tapped,
                    // and first() throws if neither is shown.
                    listOf(R.id.p_title_bar_right_btn, R.id.p_title_bar_right_tv).map { screen.findViewById<View>(it) }
                        .first { it.isShown }.performClick()
                }, 1000)
                is Guide2Activtiy -> screen.window.decorView.postDelayed({
                    // Three taps on the right button carry the guide past its pages to the next
                    // screen.
                    repeat(3) { screen.findViewById<View>(R.id.tv_right).performClick() }
                }, 1000)
                is PermissionNewActivity -> {
                    for (tile in listOf(R.id.iv_permission_new_recording, R.id.iv_permission_new_camera)) {
                        // The tiles are tapped at once in the callback; each tap records a
                        // permission request, read right after it so asked keeps the tap order.
                        screen.findViewById<View>(tile).performClick()
                        asked += shadowOf(screen).lastRequestedPermission.requestedPermissions
                    }
                    // Next is tapped a second later, after both requests have been recorded.
                    screen.window.decorView.postDelayed({ screen.findViewById<View>(R.id.tv_permission_new_next).performClick() }, 1000)
                }
            }
        }
        assertEquals(listOf("SplashActivity", "LanguageActivity", "Guide2Activtiy", "PermissionNewActivity", "MainActivity"), screens.distinct())
        assertEquals(listOf(RECORD_AUDIO, CAMERA), asked)
        assertEquals(picked, MmkvUtils.getValue("language_code", ""))
        // toLanguageTags returns a single tag here only because one locale is set, so it must
        // equal the picked code.
        assertEquals(picked, AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals(0, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.tab_layout).selectedItemId)
        // ViewPager2's FragmentStateAdapter tags each page's fragment "f" plus its item id, so the
        // first page is "f0".
        val home = (main as MainActivity).supportFragmentManager.findFragmentByTag("f0") as HomeFragment
        // Both checks make sure the home page is really on screen, not just created.
        assertTrue(home.isResumed && home.requireView().isShown)

        val again = ArrayList<String>()
        // Storage persists within the test, so the second start goes from the splash straight to
        // the main screen; the first main screen stays in Start's open list.
        Start.follow(launcher) { again += it.javaClass.simpleName }
        assertEquals(listOf("SplashActivity", "MainActivity"), again.distinct())
    }

    @Test
    fun guideModeOnePicksThePlainGuideWhoseSkipEndsIt() {
        // The JSON default sets the guide mode switch to 1, which should select the plain guide
        // instead of the paged one.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("guide_mode_config" to """{"value":{"switch":1}}"""))
        val screens = ArrayList<String>()
        val main = Start.follow(launcher) { screen ->
            screens += screen.javaClass.simpleName
            if (screen is GuideActivtiy) screen.window.decorView.postDelayed({
                screen.findViewById<View>(R.id.tv_guide_skip).performClick()
            }, 1000)
        }
        assertTrue(main is MainActivity)
        assertTrue("GuideActivtiy" in screens && "Guide2Activtiy" !in screens)
    }

    @Test
    fun lastGuidePagePulseEndsWithTheGuide() {
        // Built directly rather than followed, so it is not in Start's open list and the test ends
        // it itself.
        val guide = Robolectric.buildActivity(Guide2Activtiy::class.java).setup()
        val next = guide.get().findViewById<View>(R.id.tv_right)
        // Two taps reach the last page, where the next button pulses.
        repeat(2) { next.performClick() }
        guide.pause().stop().destroy()
        // The scale is captured after the screen is destroyed; if the pulse were still running,
        // 250 ms of idling would change it.
        val scale = next.scaleX
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(scale, next.scaleX)
    }

    @Test
    fun firstMainAsksForNotificationsAndPostsStatusOnceGranted() {
        val main = coldStart()
        // The first main screen asks only for notifications; the stored flag is expected to be 2
        // while the request is unanswered.
        assertEquals(listOf(POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        assertEquals(2, MmkvUtils.getValue("sp_permission", 0) as Int)
        // The shadow grant makes a permission check agree with the granted result passed in the
        // next call.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        main.onRequestPermissionsResult(103, arrayOf(POST_NOTIFICATIONS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, MmkvUtils.getValue("sp_permission", 0) as Int)
        // Once granted, a status notification with id 100 is expected to be posted.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(100))
    }

    @Test
    fun backOnSettingsGoesHomeAndBackOnHomeAsksBeforeLeaving() {
        val main = coldStart()
        // The settings tab is tapped, and one idle second lets the page scroll settle.
        main.findViewById<View>(R.id.navigation_setting).performClick()
        idle(1)
        val settings = main.supportFragmentManager.findFragmentByTag("f1") as SettingFragment
        val onScreen = IntArray(2).also { settings.requireView().getLocationOnScreen(it) }
        // An x of 0 means the settings page has fully scrolled into place, not stopped partway.
        assertEquals(0, onScreen[0])
        // The first back returns to the home page without an exit dialog; the second one, on home,
        // shows the dialog, and its confirm finishes the screen.
        main.onBackPressed()
        idle(1)
        assertEquals(0, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertTrue(main.shown<ExitDialog>().isEmpty())
        main.onBackPressed()
        idle(1)
        main.shown<ExitDialog>().single().requireDialog().findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(main.isFinishing)
    }

    @Test
    fun returnFromBackgroundShowsSplashBackThatCloses() {
        val main = Start.followTo(launcher)
        // Pausing and stopping the controller moves the app to the background; restarting and
        // resuming it brings the app back.
        main.pause().stop()
        idle(1)
        main.restart().resume()
        // This drains the started intents until one targets SplashBackActivity; if none does, the
        // sequence ends at null and first() throws.
        val intent = generateSequence { shadowOf(main.get()).nextStartedActivity }
            .first { it.component?.className == SplashBackActivity::class.java.name }
        // follow is no longer running, so the splash-back screen is built by hand from the intent
        // that was started.
        val back = Robolectric.buildActivity(SplashBackActivity::class.java, intent).setup()
        idle(6)
        assertTrue(back.get().isFinishing)
    }

    @Test
    fun versionAtOrBelowRemoteMinimumShowsForcedUpdateDialog() {
        // A remote minimum of "1" makes the installed version count as at or below the minimum.
        Firebase.remoteConfig.setDefaultsAsync(mapOf("min_update_version" to "1"))
        val update = coldStart().shown<UpdateDialog>().single()
        // The dialog is expected to be showing and not cancelable, so the user cannot dismiss it.
        assertTrue(update.requireDialog().isShowing && !update.isCancelable)
    }

    @Test
    fun ratingDialogShowsOnResumeOnceEnoughScreensOpened() {
        // Screens opened since the first main screen: 1 on the first start, 3 after the second.
        assertTrue(List(2) { coldStart() }.last().shown<RatingDialog>().isEmpty())
        // The third cold start in the same test crosses the count, and its main screen shows the
        // dialog once it resumes.
        assertTrue(coldStart().shown<RatingDialog>().single().requireDialog().isShowing)
    }

    @Test
    fun shortcutStartsReachMainWithTheirMode() {
        coldStart()
        // The shortcuts the splash registered: mode 14 opens pocket mode (2), 15 the uninstall note.
        val shortcuts = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        // The shortcut's own intent is followed, just as a tap on it from the launcher would start
        // it.
        val main = Start.followTo(shortcuts.first { it.id == "shortcut_id_2" }.intent!!)
        assertEquals(14, main.get().intent.getIntExtra("intent_param_mode", -1))
        assertEquals(2, MmkvUtils.getValue("clap_model", 0) as Int)
        // The running main screen takes the mode of a new intent: 13 is clap mode (0).
        main.newIntent(Intent(app, MainActivity::class.java).putExtra("intent_param_mode", 13))
        assertEquals(0, MmkvUtils.getValue("clap_model", 2) as Int)
        // The second shortcut's flow settles on the uninstall note instead of the main screen.
        assertTrue(Start.follow(shortcuts.first { it.id == "shortcut_id_3" }.intent!!) is UninstallNoteActivity)
    }
}
