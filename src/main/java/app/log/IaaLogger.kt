/*
 * Writes ad SDK log lines under tag IaaAd: a line marked important is always written, any other
 * only while AdManager.isDebug is true.
 */
package app.log

import android.util.Log
import androidx.annotation.StringRes
import iaa.ad.manager.AdManager

/** The ad SDK's log: what it does (a string resource) and with what; the important lines always, the rest in debug mode. */
object IaaLogger {
    private const val TAG = "IaaAd"

    fun log(@StringRes message: Int, args: Any? = null, important: Boolean = false) {
        if (!important && !AdManager.isDebug) return
        // Without an app context the resource id number is printed; a null args adds nothing after
        // the text.
        val text = AdManager.appContext?.getString(message) ?: message.toString()
        Log.i(TAG, "$text ${args ?: ""}")
    }

    /**
     * Joins the arguments with ", ", so [1, "a"] logs as "1, a".
     */
    fun log(@StringRes message: Int, args: Array<out Any?>, important: Boolean = false) =
        log(message, args.joinToString(), important)
}
