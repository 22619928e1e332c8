/*
 * Defines the native format: the subclass's render fills the given layout from the config and
 * records the rendered view through setAdHeight and setAdView; show does the same as bindAdView.
 */
package app.ads.model

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.solralin.ad.core.config.IaaNativeAdConfig

/** A native ad: rendered from the config's layout into the app's container. */
abstract class NativeAdView2(adUnitId: String) : IaaAd(adUnitId) {
    /**
     * Null until the subclass calls setAdView.
     */
    private var view: View? = null
    /**
     * 0 until setAdHeight runs, and then gives no minimum height.
     */
    private var adHeight = 0

    /** The rendered ad, at least as tall as the layout it was rendered from. */
    val adView: View? get() = view

    protected abstract fun render(context: Context, adConfig: IaaNativeAdConfig, adContainer: ViewGroup?)

    fun show(context: Context, adConfig: IaaNativeAdConfig, container: ViewGroup) =
        bindAdView(context, adConfig, container)

    /** Renders into [adLayout]; a native ad on screen may have its slot refreshed later. */
    fun bindAdView(context: Context, adConfig: IaaNativeAdConfig, adLayout: ViewGroup?) {
        render(context, adConfig, adLayout)
        // Listeners hear this as soon as render returns, whatever render did.
        forEachListener { it.onRefreshScheduled() }
    }

    fun setAdHeight(height: Int) {
        adHeight = height
    }

    fun setAdView(view: View) {
        // setAdHeight must run first to take effect; example: setAdHeight(250) then setAdView
        // gives the view a minimum height of 250 pixels.
        view.minimumHeight = adHeight
        this.view = view
    }
}
