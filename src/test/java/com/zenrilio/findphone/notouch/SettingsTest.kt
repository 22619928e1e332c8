/*
 * Walks the settings tab and the screens it leads to under Robolectric, judging each action by the
 * activity it starts, the toast it shows, the events in CyreLioEvents and the values left in
 * MmkvUtils. Most tests cold-start from the launcher intent, switch to the settings tab and clear
 * the record of started activities, then click rows found by their label. Recreate is swapped for
 * a recording shadow, so a language change can be checked without the activity being rebuilt.
 * Delays are driven by advancing the main looper in fixed 50 ms steps.
 */
package com.zenrilio.findphone.notouch

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.zenrilio.findphone.notouch.model.SignItem
import com.zenrilio.findphone.notouch.ui.AboutActivity
import com.zenrilio.findphone.notouch.ui.BrowserWebActivity
import com.zenrilio.findphone.notouch.ui.LanguageActivity
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.SettingActivity
import com.zenrilio.findphone.notouch.ui.SettingFlashActivity
import com.zenrilio.findphone.notouch.ui.SettingFragment
import com.zenrilio.findphone.notouch.ui.SettingSensitivityActivity
import com.zenrilio.findphone.notouch.ui.SettingSoundActivity
import com.zenrilio.findphone.notouch.ui.SettingVibrationActivity
import com.zenrilio.findphone.notouch.ui.SubscriptionActivity
import com.zenrilio.findphone.notouch.ui.UninstallDetailActivity
import com.zenrilio.findphone.notouch.ui.UninstallNoteActivity
import com.zenrilio.findphone.notouch.ui.adapter.SignAdapter
import com.zenrilio.findphone.notouch.util.MmkvUtils
import com.zenrilio.findphone.notouch.widget.RatingDialog
import cyrelio.CyreLioEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** The settings tab, its screens, the check-in, rating, language and uninstall screens. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SettingsTest.RecordingRecreate::class])
class SettingsTest {
    /**
     * Records Activity.recreate(). Robolectric's own recreate needs the new activity drawn at once,
     * which the test host's paused frame clock does not do.
     */
    @Implements(Activity::class)
    class RecordingRecreate : ShadowActivity() {
        /**
         * Replaces recreate with a record of the activity, so a test can assert a recreate
         * happened without a new instance being built.
         */
        @Implementation
        public override fun recreate() {
            recreated.add(realActivity)
        }

        companion object {
            /**
             * Kept in the companion and never cleared in this class, so it can hold activities
             * from earlier tests; the tests only check it with contains.
             */
            val recreated = mutableListOf<Activity>()
        }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Twenty 50 ms steps advance one simulated second, letting posted and delayed main-thread work
     * run.
     */
    private fun idle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    /** Cold start from the launcher, then the settings tab. */
    private fun settingsTab(): MainActivity {
        val main = Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity
        // The bottom-bar setting item switches the main screen to the settings tab.
        main.findViewById<View>(R.id.navigation_setting).performClick()
        idle()
        // Forgets the starts made during the cold start, so the next nextStartedActivity belongs
        // to the click under test.
        shadowOf(main).clearNextStartedActivities()
        return main
    }

    /**
     * Looks the fragment up by its tag f1; the cast fails if that tag holds anything else.
     */
    private fun fragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("f1") as SettingFragment

    private fun clickRow(main: MainActivity, name: Int) {
        val list = fragment(main).requireView().findViewById<RecyclerView>(R.id.rv_setting)
        val text = main.getString(name)
        for (i in 0 until list.adapter!!.itemCount) {
            // Rows are recycled, so each position is scrolled into view and the looper idled
            // before its view holder exists; the non-null assertion fails otherwise.
            list.scrollToPosition(i)
            idle()
            val row = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Matches by the label in the current locale, via getString, rather than by position,
            // so a reordered list still works.
            if (row.findViewById<TextView>(R.id.tv_item_setting).text.toString() == text) {
                row.findViewById<View>(R.id.ll_item_setting).performClick()
                idle()
                return
            }
        }
        // Throws IllegalStateException naming the label when no row matches.
        error("no row $text")
    }

    /**
     * setup() takes the activity to resumed with the caller's intent, so extras set by the caller
     * reach it.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /** The rating dialog shown last (the main screen may show its own prompt too). */
    private fun ratingDialog(main: MainActivity) = main.supportFragmentManager.fragments.filterIsInstance<RatingDialog>().last()

    /**
     * Text of the latest toast's message view, or null when no toast was shown.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * A day offset from today as yyyy-MM-dd, so day(-1) is yesterday; the fixed English locale
     * keeps the digits plain whatever the default locale is.
     */
    private fun day(offset: Int): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    /**
     * Reads the items straight from the check-in list's SignAdapter.
     */
    private fun signCells(main: MainActivity): List<SignItem> =
        (fragment(main).requireView().findViewById<RecyclerView>(R.id.rl_sign).adapter as SignAdapter).items

    @Test
    fun eachSettingRowOpensItsScreen() {
        val main = settingsTab()
        // The two BrowserWebActivity rows differ only in label and in the url they pass.
        val screens = mapOf(
            R.string.sound_settings to SettingSoundActivity::class.java,
            R.string.flash_light to SettingFlashActivity::class.java,
            R.string.vibration to SettingVibrationActivity::class.java,
            R.string.sensitivity to SettingSensitivityActivity::class.java,
            R.string.language to LanguageActivity::class.java,
            R.string.about to AboutActivity::class.java,
            R.string.terms_of_service to BrowserWebActivity::class.java,
            R.string.privacy_policy to BrowserWebActivity::class.java,
        )
        for ((name, cls) in screens) {
            clickRow(main, name)
            // nextStartedActivity pops the oldest recorded start, so each click is paired with the
            // screen it launched.
            val started = shadowOf(main).nextStartedActivity
            assertEquals(cls.name, started.component!!.className)
            val screen = open(cls, started)
            assertFalse(screen.isFinishing)
            if (screen is BrowserWebActivity) {
                // The page is asked for in-app; a WebView under Robolectric loads nothing.
                val url = started.getStringExtra("extrs_url")!!
                // The url passed in the extra must be the last one the WebView was asked to load.
                assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
                // The web screen shows the row's label as its title.
                assertTrue(Start.visibleTexts(screen.window.decorView).contains(main.getString(name)))
            }
        }
        clickRow(main, R.string.share)
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // The share text ends with the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(app.packageName))
        clickRow(main, R.string.rating)
        // The rating row shows the dialog instead of starting an activity.
        assertTrue(ratingDialog(main).requireView().isShown)
    }

    @Test
    fun checkInMarksTodayOnceAndCountsOnlyConsecutiveDays() {
        // Yesterday and the day before make a two-day streak; the older day before the gap does not count.
        MmkvUtils.putValue("sign_list", listOf(day(-4), day(-2), day(-1)).joinToString(","))
        val main = settingsTab()
        assertTrue(fragment(main).requireView().findViewById<View>(R.id.ll_sign).isShown)
        // Two consecutive earlier days give the first two cells type 2 and the third type 1, until
        // today's check-in turns it into 2, as the next check shows; the day four back is cut off
        // by the gap and adds no cell.
        assertEquals(listOf(2, 2, 1, 0, 0), signCells(main).map { it.type })

        val cells = fragment(main).requireView().findViewById<RecyclerView>(R.id.rl_sign)
        // The tap on cell 0 changes today's cell, not cell 0, so a tap on any cell is taken as
        // today's check-in.
        cells.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ll_item_sign_bg).performClick()
        idle()
        assertEquals(listOf(2, 2, 2, 0, 0), signCells(main).map { it.type })
        assertEquals(main.getString(R.string.check_in_successful), toast())
        // The sign event reports 3: the two earlier days plus today.
        assertEquals("3", CyreLioEvents.events.last { it.first == "sign" }.second["sign"])
        // The third day in a row unlocks the music reward.
        assertTrue(MmkvUtils.getValue("sign_music", false))

        // A second check-in the same day records nothing more.
        cells.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_item_sign_bg).performClick()
        idle()
        assertEquals(main.getString(R.string.continuous_check_ins), toast())
        // Today is appended to sign_list exactly once, after the earlier days and in the same
        // order.
        assertEquals(listOf(day(-4), day(-2), day(-1), day(0)).joinToString(","), MmkvUtils.getValue("sign_list", ""))
        // The stored sign_has_finish flag stays false after both check-ins.
        assertFalse(MmkvUtils.getValue("sign_has_finish", false))
    }

    @Test
    fun highRatingGoesToTheStoreAndLowRatingSendsFeedback() {
        val main = settingsTab()
        clickRow(main, R.string.rating)
        var dialog = ratingDialog(main).requireView()
        // The high-rating part of the dialog is what shows before any star is touched.
        assertTrue(dialog.findViewById<View>(R.id.ll_high_start).isShown)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        idle()
        val store = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link carries id= followed by the package name.
        assertTrue(store.dataString!!.endsWith("id=${app.packageName}"))
        assertTrue(MmkvUtils.getValue("rating_never", false))

        // rating_never is reset, so the second pass starts from the same stored state as the
        // first.
        MmkvUtils.putValue("rating_never", false)
        clickRow(main, R.string.rating)
        val fragment = ratingDialog(main)
        dialog = fragment.requireView()
        val bar = dialog.findViewById<View>(R.id.crb)
        // A touch on the second star.
        val x = bar.width * 0.3f
        // Only a down event is sent: down time 0, event time now, x as computed, y 5 and no meta
        // state.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 5f, 0))
        assertTrue(dialog.findViewById<View>(R.id.ll_low_start).isShown)
        assertFalse(dialog.findViewById<View>(R.id.ll_high_start).isShown)
        // Submitting without feedback only warns.
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // A submit with an empty text field only shows the warning and leaves the dialog in place.
        assertTrue(dialog.findViewById<View>(R.id.tv_rating_warm).isShown)
        dialog.findViewById<EditText>(R.id.et_rating).setText("too quiet")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        idle()
        // The second submit, with text, closes the dialog without starting anything.
        assertFalse(fragment.isAdded)
        assertNull(shadowOf(main).nextStartedActivity)
        // The typed feedback lands as the first element of the feedback array in the last JSON
        // event.
        assertEquals("too quiet", CyreLioEvents.jsonEvents.last().getJSONArray("feedback").getString(0))
        assertEquals(2, CyreLioEvents.properties.getInt("ratingScore"))
        assertTrue(MmkvUtils.getValue("rating_never", false))
    }

    @Test
    fun choosingALanguageAppliesIt() {
        val main = settingsTab()
        clickRow(main, R.string.language)
        val language = open(LanguageActivity::class.java, shadowOf(main).nextStartedActivity)
        val list = language.findViewById<RecyclerView>(R.id.rv_language)
        // The French row is found by its label; first throws NoSuchElementException if no row
        // shows it.
        val french = (0 until list.adapter!!.itemCount).first {
            list.scrollToPosition(it)
            idle()
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tv_item_language).text == language.getString(R.string.french)
        }
        list.findViewHolderForAdapterPosition(french)!!.itemView.findViewById<View>(R.id.ll_item_language).performClick()
        // The title bar's right button confirms the choice.
        language.findViewById<View>(R.id.p_title_bar_right_btn).performClick()
        idle()
        assertTrue(language.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(language).resultCode)
        assertEquals("fr", MmkvUtils.getValue("language_code", ""))
        // The choice is both stored as language_code and applied through AppCompatDelegate's
        // application locales.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        // The main screen is made again, and a screen made now is in the new language.
        assertTrue(RecordingRecreate.recreated.contains(main))
        // A screen built after the change reports fr as its first configured locale.
        assertEquals("fr", open(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).resources.configuration.locales[0].language)
    }

    @Test
    fun uninstallShortcutLeadsToReasonReportAndAppDetails() {
        Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The uninstall entry is the shortcut whose id is shortcut_id_3.
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.first { it.id == "shortcut_id_3" }
        // Following the shortcut's intent must end on UninstallNoteActivity.
        val note = Start.follow(shortcut.intent!!) as UninstallNoteActivity
        shadowOf(note).clearNextStartedActivities()

        note.findViewById<View>(R.id.tv_uninstall_note_adjust).performClick()
        // The adjust link on the note screen leads to the sensitivity settings.
        assertEquals(SettingSensitivityActivity::class.java.name, shadowOf(note).nextStartedActivity.component!!.className)

        // A second note screen is built directly for the continue path.
        val note2 = open(UninstallNoteActivity::class.java, Intent(app, UninstallNoteActivity::class.java))
        note2.findViewById<View>(R.id.tv_uninstall_note_continue).performClick()
        idle()
        val detail = open(UninstallDetailActivity::class.java, shadowOf(note2).nextStartedActivity)
        // No reason picked: only a prompt.
        detail.findViewById<View>(R.id.tv_uninstall_detail).performClick()
        assertEquals(detail.getString(R.string.please_select_the_reason), toast())
        assertNull(shadowOf(detail).nextStartedActivity)

        val reasons = detail.findViewById<RecyclerView>(R.id.rv_uninstall)
        // Selects the reason at position 1.
        reasons.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_item_uninstall).performClick()
        detail.findViewById<View>(R.id.tv_uninstall_detail).performClick()
        // The click event's name joins the screen name and the chosen reason's text with an
        // underscore.
        assertTrue(CyreLioEvents.events.any { it.first == "click" && it.second["name"] == "UninstallDetailActivity_Too many ads." })
        val details = shadowOf(detail).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        // The app-details screen is opened for this package through a package: URI.
        assertEquals("package:${app.packageName}", details.dataString)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aboutAndSubscriptionWithoutPlayStore() {
        val about = open(AboutActivity::class.java, Intent(app, AboutActivity::class.java))
        // The version label must equal versionName from the package info.
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, about.findViewById<TextView>(R.id.tv_about_version).text.toString())
        about.findViewById<View>(R.id.tv_about_update).performClick()
        // Ten rounds of idle advance ten simulated seconds before the toast is read.
        repeat(10) { idle() }
        assertEquals(about.getString(R.string.latest_version), toast())

        // The home tab's premium icon opens the purchase screen. Billing cannot connect without the
        // Play Store: not purchased, and paying only asks to check Play.
        val main = Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity
        // The launch chain's starts are cleared, so the next start read is the one from the
        // premium icon.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<View>(R.id.iv_main_subscription).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, started.component!!.className)
        val subscription = open(SubscriptionActivity::class.java, started)
        assertTrue(subscription.findViewById<View>(R.id.ll_no_subscription).isShown)
        assertFalse(subscription.findViewById<View>(R.id.ll_has_subscription).isShown)
        subscription.findViewById<View>(R.id.tv_subscription_pay).performClick()
        // Paying shows the check_network_or_google toast and leaves is_purchased false.
        assertEquals(subscription.getString(R.string.check_network_or_google), toast())
        assertFalse(MmkvUtils.getValue("is_purchased", false))
    }
}
