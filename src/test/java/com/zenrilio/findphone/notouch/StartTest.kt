package com.zenrilio.findphone.notouch

import android.app.Application
import android.content.pm.ShortcutManager
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenrilio.findphone.notouch.ui.HomeFragment
import com.zenrilio.findphone.notouch.ui.MainActivity
import com.zenrilio.findphone.notouch.ui.SettingFragment
import com.zenrilio.findphone.notouch.util.MmkvUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app starts from the manifest's launcher as a phone starts it and lands on the main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun coldStart() = Start.follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as MainActivity

    @Test
    fun coldStartRunsFirstRunFlowToHomeTab() {
        val main = coldStart()
        assertEquals(0, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.tab_layout).selectedItemId)
        val home = main.supportFragmentManager.findFragmentByTag("f0") as HomeFragment
        assertTrue(home.isResumed && home.requireView().isShown)
        assertFalse(MmkvUtils.getValue("is_first_language", true) as Boolean)
    }

    @Test
    fun settingsTabOpensFromBottomBar() {
        val main = coldStart()
        main.findViewById<View>(R.id.navigation_setting).performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        assertEquals(1, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        val settings = main.supportFragmentManager.findFragmentByTag("f1") as SettingFragment
        val onScreen = IntArray(2).also { settings.requireView().getLocationOnScreen(it) }
        assertEquals(0, onScreen[0])
    }

    @Test
    fun shortcutStartReachesMainWithItsMode() {
        coldStart()
        // The anti-theft shortcut the splash registered: mode 14 opens pocket mode (2).
        val shortcut = app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.first { it.id == "shortcut_id_2" }
        val main = Start.follow(shortcut.intent!!) as MainActivity
        assertEquals(14, main.intent.getIntExtra("intent_param_mode", -1))
        assertEquals(2, MmkvUtils.getValue("clap_model", 0) as Int)
    }
}
