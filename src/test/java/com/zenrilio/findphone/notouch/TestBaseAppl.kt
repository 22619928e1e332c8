package com.zenrilio.findphone.notouch

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * The app as Robolectric hosts it (Robolectric takes "Test" + the manifest's application class
 * when there is one). A phone creates the manifest's content providers before
 * Application.onCreate (FirebaseApp, androidx.startup's process lifecycle and WorkManager);
 * Robolectric does not, so this does it first, then BaseAppl starts as written.
 */
class TestBaseAppl : BaseAppl() {
    override fun onCreate() {
        val providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        providers.sortedByDescending { it.initOrder }.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
        super.onCreate()
    }
}
