/*
 * Drives the remote-config debug screens under Robolectric through their Compose semantics tree
 * instead of Android views. Before each test, Firebase is reset and initialized and
 * RemoteConfigManager.fetch loads R.xml.remote_config_defaults. The helpers locate the Compose
 * root in an activity's or dialog's window, flatten its semantics nodes, find a node by its text
 * or description, and invoke its click or set-text action, idling after each step so the screen
 * recomposes. Effects are checked outside the UI, through AppConfigs, SpUtil and
 * AdManager.isDebug.
 */
package com.solralin.config

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.children
import com.google.firebase.FirebaseApp
import com.solralin.config.ui.activity.DebugActivity
import com.solralin.config.ui.activity.DebugConfigActivity
import com.solralin.config.ui.activity.DebugConfigDetailActivity
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AppConfigs
import iaa.ad.manager.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import storage.SpUtil
import java.time.Duration

/** The remote-config debug screens list the keys, override a value until it is cleared, and set the ad SDK's switches. */
// A plain Application hosts these: they drive this part on its own, without the app's start.
@Config(application = Application::class)
@RunWith(RobolectricTestRunner::class)
class DebugScreensTest {
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startRemoteConfig() {
        // Clearing first lets initializeApp succeed again, since Firebase refuses a second default
        // app in the same process.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        RemoteConfigManager.fetch(app, R.xml.remote_config_defaults, false)
        // Lets the fetch finish before any test reads a config value.
        idle()
    }

    /** Runs the main looper past the next frames, so Compose recomposes and lays out. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Every semantics node Compose shows in [view]'s window (a list keeps deactivated ones for reuse). */
    private fun nodes(view: View): List<SemanticsNode> {
        // Depth-first search for the first view implementing ViewRootForTest, which owns the
        // Compose semantics.
        fun root(v: View): ViewRootForTest? =
            v as? ViewRootForTest ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { root(it) }
        // A deactivated node and everything below it is skipped, so items kept by a lazy list for
        // reuse are not counted as shown.
        fun all(n: SemanticsNode): List<SemanticsNode> =
            if (n.layoutInfo.isDeactivated) emptyList() else listOf(n) + n.children.flatMap { all(it) }
        idle()
        // Uses the unmerged tree, so each text node keeps its own text instead of being merged
        // into a clickable parent.
        return all(root(view)!!.semanticsOwner.unmergedRootSemanticsNode)
    }

    /**
     * Text segments are joined with ", "; nodes without text fall back to their content
     * description, which is how icons such as "back" and "more" are found.
     */
    private fun SemanticsNode.text(): String? =
        config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
            ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString()

    /**
     * Throws NoSuchElementException when no node has exactly this text.
     */
    private fun List<SemanticsNode>.named(text: String) = first { it.text() == text }

    private fun SemanticsNode.click() {
        // A label often has no click action of its own, so the walk goes up to the nearest
        // ancestor that has one.
        generateSequence(this) { it.parent }.first { SemanticsActions.OnClick in it.config }
            .config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /**
     * Assumes the label and its switch share a parent; the switch is the sibling that has a toggle
     * state.
     */
    private fun SemanticsNode.switch() =
        (parent!!.children).first { SemanticsProperties.ToggleableState in it.config }

    // Tall enough for the list to compose every key.
    @Config(qualifiers = "h2000dp")
    @Test
    fun configListShowsTheKeysWithTheirValuesAndFiltersThem() {
        val activity = Robolectric.buildActivity(DebugConfigActivity::class.java).setup().get()
        val keys = listOf("count_down_time", "home_loading_max_time", "home_loading_min_time", "is_always_show_sign",
            "notify_max_count", "slider_sensitivity", "slider_volume")
        // Compares order as well as content, so the list must show these keys in this order.
        assertEquals(keys, nodes(activity.window.decorView).mapNotNull { it.text() }.filter { it in keys })
        // A boolean key shows its value in a switch.
        val sign = nodes(activity.window.decorView).named("is_always_show_sign").switch()
        assertEquals(ToggleableState.On, sign.config[SemanticsProperties.ToggleableState])

        // The first node accepting text is the filter field; "SLIDER" keeps the two lowercase
        // slider keys, so the filter ignores case.
        nodes(activity.window.decorView).first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!(AnnotatedString("SLIDER"))
        val shown = nodes(activity.window.decorView).mapNotNull { it.text() }.filter { it in keys }
        assertEquals(listOf("slider_sensitivity", "slider_volume"), shown)
    }

    @Test
    fun savedOverrideIsWhatRemoteConfigReturnsUntilCleared() {
        // 3 is the value from the defaults file, before any override.
        assertEquals(3L, AppConfigs.countDownTime)
        val intent = Intent(app, DebugConfigDetailActivity::class.java).putExtra("selectedKey", "count_down_time")
        val detail = Robolectric.buildActivity(DebugConfigDetailActivity::class.java, intent).setup().get()
        val field = nodes(detail.window.decorView).first { SemanticsActions.SetText in it.config }
        assertEquals("3", field.config[SemanticsProperties.EditableText].text)
        // Sets the field to "7"; Save then closes the screen, and the override becomes the value
        // AppConfigs reads.
        field.config[SemanticsActions.SetText].action!!(AnnotatedString("7"))
        nodes(detail.window.decorView).named("Save").click()
        assertTrue(detail.isFinishing)
        assertEquals(7L, AppConfigs.countDownTime)

        // The list's "more" asks before it clears every override.
        val list = Robolectric.buildActivity(DebugConfigActivity::class.java).setup().get()
        nodes(list.window.decorView).named("more").click()
        // The confirmation is a dialog with a Compose root of its own, so its nodes are read from
        // the dialog's window.
        nodes(ShadowDialog.getLatestDialog().window!!.decorView).named(app.getString(android.R.string.ok)).click()
        // After clearing, the default 3 comes back and debug mode is off.
        assertEquals(3L, AppConfigs.countDownTime)
        assertEquals(false, RemoteConfigManager.isDebugEnabled)
    }

    /** The scaffold's padding reaches each page's content, so nothing is drawn under the top bar. */
    @Test
    fun eachScreenStartsItsContentBelowTheTopBar() {
        val detail = Intent(app, DebugConfigDetailActivity::class.java).putExtra("selectedKey", "count_down_time")
        // Pairs each screen with a test for its first content node: the "No ads" label, or the
        // first text field.
        val firstContent = listOf(
            Robolectric.buildActivity(DebugActivity::class.java).setup().get() to { n: SemanticsNode -> n.text() == "No ads" },
            Robolectric.buildActivity(DebugConfigActivity::class.java).setup().get() to { n: SemanticsNode -> SemanticsActions.SetText in n.config },
            Robolectric.buildActivity(DebugConfigDetailActivity::class.java, detail).setup().get() to { n: SemanticsNode -> SemanticsActions.SetText in n.config })
        for ((activity, isContent) in firstContent) {
            val nodes = nodes(activity.window.decorView)
            // Both bounds are in root coordinates, so the content's top must not be above the
            // bottom of the back icon.
            assertTrue(nodes.first(isContent).boundsInRoot.top >= nodes.named("back").boundsInRoot.bottom)
        }
    }

    @Test
    fun switchesSetTheAdSdksGlobalAdSwitchAndDebugLog() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        // Switches are found through their labels, then clicked.
        nodes(activity.window.decorView).named("No ads").switch().click()
        nodes(activity.window.decorView).named("Log").switch().click()
        assertTrue(SpUtil.of(app).isGlobalAdClosed())
        assertTrue(AdManager.isDebug)
        // A second click on "Log" turns debug logging off again.
        nodes(activity.window.decorView).named("Log").switch().click()
        assertEquals(false, AdManager.isDebug)
    }
}
