/*
 * Defines the app-open format; show always calls the subclass's showAd with a null container.
 */
package app.ads.model

import android.app.Activity
import android.view.ViewGroup

/** An app-open ad: shown full screen when the app comes to the front. */
abstract class AdBase(adUnitId: String) : IaaAd(adUnitId) {
    protected abstract fun showAd(activity: Activity, container: ViewGroup?)

    fun show(activity: Activity) = showAd(activity, null)
}
