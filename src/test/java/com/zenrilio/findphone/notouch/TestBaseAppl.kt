/*
 * Starts the app the way a phone would for tests: it pauses frames, creates the manifest's content
 * providers in initOrder, highest first, and then runs BaseAppl's own onCreate.
 */
package com.zenrilio.findphone.notouch

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer

/**
 * The app as Robolectric hosts it (Robolectric takes "Test" + the manifest's application class
 * when there is one). A phone creates the manifest's content providers before
 * Application.onCreate (FirebaseApp, androidx.startup's process lifecycle and WorkManager);
 * Robolectric does not, so this does it first, then BaseAppl starts as written. Frames follow the
 * clock a test advances: by default each frame Robolectric draws moves its clock on, so the analytics
 * frame-rate monitor, which asks for every frame, would keep the main looper from ever going idle.
 */
class TestBaseAppl : BaseAppl() {
    override fun onCreate() {
        // Pausing frames comes first, so any frame callback registered during startup already
        // follows the test-driven clock.
        ShadowChoreographer.setPaused(true)
        // providers is null when the manifest declares none, so orEmpty() makes the loop do
        // nothing.
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // A higher initOrder is created first, as the platform does, so providers that others
        // depend on exist before them.
        providers.sortedByDescending { it.initOrder }.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        // The superclass runs last, after every provider is in place.
        super.onCreate()
    }
}
