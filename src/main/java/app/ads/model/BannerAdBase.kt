/*
 * Defines the banner format: the subclass implements attachView to put its SDK view into the
 * container, and it records that view with bindView and the size with setWidth and setHeight; show
 * only delegates to attachView.
 */
package app.ads.model

import android.content.Context
import android.view.View
import android.view.ViewGroup

/** A banner: its SDK view is shown in the app's container. */
abstract class BannerAdBase(adUnitId: String) : IaaAd(adUnitId) {
    /**
     * Null until bindView runs, so getContentView returns null before then.
     */
    private var contentView: View? = null

    /** The banner's size in dp, as the SDK gave it for the request. */
    var adWidth = 0
        private set
    var adHeight = 0
        private set

    protected abstract fun attachView(context: Context, container: ViewGroup?)

    fun show(context: Context, container: ViewGroup) = attachView(context, container)

    fun bindView(view: View) {
        contentView = view
    }

    fun getContentView(): View? = contentView

    fun setWidth(width: Int) {
        adWidth = width
    }

    fun setHeight(height: Int) {
        adHeight = height
    }
}
