/*
 * Drives the app under Robolectric from a start intent through every screen it opens and keeps a
 * stack of activity controllers, each paired with the request code it was started with. followTo
 * advances the main looper one second at a time. In each second it starts a same-app screen the
 * top one asked for and stops the one below, or it takes a finished top off the stack, restarts
 * its parent and hands that parent the result. It stops after 30 seconds in which nothing happens.
 * Controllers left open go into a shared list, and closeAll must end them after each test.
 * visibleTexts walks the view tree so a screen can be printed.
 */
package com.zenrilio.findphone.notouch

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (mvn -B -o test -Dtest=Start): the app is created from the manifest, the
 * manifest's launcher activity is started as a phone starts it and the screens it opens are
 * followed; the screen that ends up showing is printed with its visible texts and saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The launch intent comes from the manifest's launcher entry, and `!!` fails the run if
        // the package declares none; the callback prints every screen as it appears, including
        // parents shown again.
        val screen = follow(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) {
            println("screen: ${it.javaClass.simpleName} ${visibleTexts(it.window.decorView)}")
        }
        println("showing: ${screen.javaClass.simpleName}")
        visibleTexts(screen.window.decorView).forEach { println("  $it") }
        val view = screen.window.decorView
        // The bitmap takes the decor view's laid-out size: a 360dp by 640dp screen at xhdpi (2 px
        // per dp) gives 720 by 1280 pixels when the decor view fills it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working directory, so the target directory must already
        // exist; PNG is lossless, so the quality argument 100 has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        /**
         * Starts [intent]'s activity and follows the activities started from it, in the order a
         * phone shows them, until one stays on screen waiting for the user; returns it. A screen
         * started for a result that waits for the user is answered RESULT_OK, as its confirm does;
         * other apps' screens (permission prompts, the store) are left aside.
         */
        fun follow(intent: Intent, onScreen: (Activity) -> Unit = {}): Activity = followTo(intent, onScreen).get()

        /**
         * As [follow], but hands back the controller of the screen left showing, so a test can
         * move it through its lifecycle (to the background and back).
         */
        fun followTo(intent: Intent, onScreen: (Activity) -> Unit = {}): ActivityController<out Activity> {
            // A request code of -1 marks a plain start; the root screen gets it, so it never
            // receives a result and is never confirmed automatically.
            val stack = ArrayList<Pair<ActivityController<out Activity>, Int>>()
            val looper = shadowOf(Looper.getMainLooper())
            // setup() takes the screen all the way to resumed and visible before onScreen sees it;
            // an intent without a component fails at `!!`.
            fun start(i: Intent, requestCode: Int) {
                val cls = Class.forName(i.component!!.className).asSubclass(Activity::class.java)
                stack.add(Robolectric.buildActivity(cls, i).setup() to requestCode)
                onScreen(stack.last().first.get())
            }
            start(intent, -1)
            // Counts consecutive seconds in which nothing started or finished; 30 of them end the
            // follow, and a screen started for a result is confirmed after 15.
            var quietSeconds = 0
            while (quietSeconds < 30) {
                // A second in frame-sized steps: animations get a frame each step.
                repeat(20) { looper.idleFor(Duration.ofMillis(50)) }
                val (top, requestCode) = stack.last()
                // Each call takes the oldest intent the shadow recorded, so a start is handled
                // once, and only one start is taken per second.
                val started = shadowOf(top.get()).nextStartedActivityForResult
                // An intent without a component has a null package, so an implicit intent is
                // treated as another app's. This branch neither resets nor advances the quiet
                // count.
                if (started != null && started.intent.component?.packageName != top.get().packageName) {
                    // Another app's screen (a permission prompt, the store) opens over this one.
                    println("outside: ${started.intent.action}")
                } else if (started != null) {
                    quietSeconds = 0
                    start(started.intent, started.requestCode)
                    // After the add, the previous top sits second from last; pausing and stopping
                    // it matches a screen being covered.
                    stack[stack.size - 2].first.pause().stop()
                } else if (top.get().isFinishing) {
                    quietSeconds = 0
                    // The finished screen leaves the stack first, so stack.lastOrNull() below is
                    // its parent, or null if it was the root.
                    stack.removeAt(stack.size - 1)
                    top.pause()
                    stack.lastOrNull()?.first?.let { parent ->
                        parent.restart()
                        if (requestCode >= 0) {
                            val child = shadowOf(top.get())
                            // The result is delivered between restart and resume, so the parent
                            // handles it before it resumes, as on a phone; the child's own intent
                            // lets the shadow match the pending request.
                            shadowOf(parent.get()).receiveResult(top.intent, child.resultCode, child.resultIntent)
                        }
                        parent.resume()
                        onScreen(parent.get())
                    }
                    // The finished screen is stopped and destroyed only after the parent has
                    // resumed, in the platform's order.
                    top.stop().destroy()
                } else if (requestCode >= 0 && ++quietSeconds >= 15) {
                    top.get().setResult(Activity.RESULT_OK)
                    top.get().finish()
                } else if (requestCode < 0) {
                    // The root screen just counts its quiet seconds until the loop ends at 30.
                    quietSeconds++
                }
                // This is reached when the root itself finished and nothing was left to show.
                if (stack.isEmpty()) error("every screen closed")
                // A screen that finishes while a newer one is on top leaves the stack at once.
                stack.dropLast(1).filter { it.first.get().isFinishing }.forEach {
                    stack.remove(it)
                    it.first.pause().stop().destroy()
                }
            }
            // The list is shared across every follow in a test and is only emptied by closeAll.
            open.addAll(stack.map { it.first })
            return stack.last().first
        }

        /** The screens the follows left open. */
        private val open = ArrayList<ActivityController<out Activity>>()

        /**
         * Ends every screen the follows left open, newest first, as leaving the app would: the
         * app's singletons (the event bus, AppCompat's locale list) outlive a test otherwise.
         */
        fun closeAll() {
            open.asReversed().forEach {
                // The state is read once, before any step, so every check uses the starting state:
                // a resumed screen is paused, stopped and destroyed, while a created one is only
                // destroyed.
                val state = (it.get() as LifecycleOwner).lifecycle.currentState
                if (state.isAtLeast(Lifecycle.State.RESUMED)) it.pause()
                if (state.isAtLeast(Lifecycle.State.STARTED)) it.stop()
                if (state != Lifecycle.State.DESTROYED) it.destroy()
            }
            // open lives in the companion object, so without this the next test would inherit the
            // controllers.
            open.clear()
        }

        /**
         * The texts of the TextViews that are shown (all their parents visible), in layout order.
         */
        fun visibleTexts(view: View): List<String> = when {
            // isShown is false when this view or any ancestor is not VISIBLE, so the whole subtree
            // is skipped.
            !view.isShown -> emptyList()
            // This is checked before ViewGroup, so TextView subclasses such as buttons count too;
            // blank texts are dropped.
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            // Depth-first in child index order, which gives the layout order.
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
