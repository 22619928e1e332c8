/*
 * Publishes the app's launcher shortcuts on Android 7.1 and later. createShortcuts builds three
 * entries through createShortcutInfo, each opening SplashActivity with a different
 * intent_param_mode value, and installs them as the dynamic shortcut list. On older versions the
 * manager is null and nothing is published.
 */
package com.zenrilio.findphone.notouch.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.ui.SplashActivity

class ShortcutHelper(private val context: Context) {

    /**
     * Null below API 25, where ShortcutManager does not exist; createShortcuts checks this before
     * doing any other work.
     */
    private val shortcutManager: ShortcutManager? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context.getSystemService(ShortcutManager::class.java)
        } else {
            null
        }

    fun createShortcuts() {
        if (shortcutManager == null) return

        // The values 13, 14 and 15 tell SplashActivity which of the three shortcuts launched it,
        // and the same string serves as both the short and the long label.
        val shortcut1 = createShortcutInfo(
            shortcutId = "shortcut_id_1",
            shortLabel = context.getString(R.string.clap_to_find),
            longLabel = context.getString(R.string.clap_to_find),
            iconResId = R.drawable.ic_app_shortcut_clap,
            targetActivity = SplashActivity::class.java,
            extra = mapOf("intent_param_mode" to 13)
        )
        val shortcut2 = createShortcutInfo(
            shortcutId = "shortcut_id_2",
            shortLabel = context.getString(R.string.anti_theft),
            longLabel = context.getString(R.string.anti_theft),
            iconResId = R.drawable.ic_app_shortcut_anti,
            targetActivity = SplashActivity::class.java,
            extra = mapOf("intent_param_mode" to 14)
        )
        val shortcut3 = createShortcutInfo(
            shortcutId = "shortcut_id_3",
            shortLabel = context.getString(R.string.uninstall),
            longLabel = context.getString(R.string.uninstall),
            iconResId = R.drawable.ic_app_shortcut_uninstall,
            targetActivity = SplashActivity::class.java,
            extra = mapOf("intent_param_mode" to 15)
        )
        // Assigning dynamicShortcuts replaces the whole dynamic set, so calling this again leaves
        // exactly these three rather than adding copies.
        shortcutManager.dynamicShortcuts = listOf(shortcut1, shortcut2, shortcut3)
    }

    /**
     * Uses ShortcutInfo.Builder, which exists only from API 25, so callers must check
     * isShortcutSupported first.
     */
    fun createShortcutInfo(
        shortcutId: String,
        shortLabel: String,
        longLabel: String,
        iconResId: Int,
        targetActivity: Class<*>,
        extra: Map<String, Any>?
    ): ShortcutInfo {
        val intent = Intent(context, targetActivity).apply {
            action = Intent.ACTION_VIEW
            // NEW_TASK together with CLEAR_TASK starts SplashActivity in a fresh task, clearing
            // whatever that task already held.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Only String, Int and Boolean values are copied; values of any other type are skipped
            // without error.
            extra?.forEach { (key, value) ->
                when (value) {
                    is String -> putExtra(key, value)
                    is Int -> putExtra(key, value)
                    is Boolean -> putExtra(key, value)
                }
            }
        }

        return ShortcutInfo.Builder(context, shortcutId)
            .setShortLabel(shortLabel)
            .setLongLabel(longLabel)
            .setIcon(Icon.createWithResource(context, iconResId))
            .setIntent(intent)
            .build()
    }

    fun isShortcutSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    }
}
