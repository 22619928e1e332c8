/*
 * Builds the placeholder that fills an ad slot while a native ad loads. The config's layout is
 * inflated, its container gets the background from createBackground, and its shimmer view is
 * coloured and made visible. The root's minimum height is set to the ad height so the slot keeps
 * its size. All colours go through Color.parseColor, which throws on a string it cannot parse.
 */
package com.solralin.ad.core.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import com.solralin.ad.core.R
import com.solralin.ad.core.config.IaaNativeAdConfig

object NativePlaceholderHelper {
    /** The ad's background: its colour and corner radius, with the border (per side) under it when shown. */
    fun createBackground(adConfig: IaaNativeAdConfig, context: Context): Drawable {
        // The same radius is used for both layers so that the border and the fill curve together.
        val radius = adConfig.getSafeBorderRadius().toPx(context)
        val background = GradientDrawable().apply {
            setColor(Color.parseColor(adConfig.getSafeBgColor()))
            cornerRadius = radius
        }
        // Without a border, the plain fill is the whole background.
        if (!adConfig.getSafeBorderShow()) return background
        val border = GradientDrawable().apply {
            setColor(Color.parseColor(adConfig.getSafeBorderColor()))
            cornerRadius = radius
        }
        val width = adConfig.getSafeBorderWidth()
        // Layer 0 (the border colour) fills the bounds. Layer 1 (the fill) is inset by each side's
        // width, so the border shows as a band only where the inset is non-zero. For example, left
        // 1 dp at density 3 leaves a 3 px band.
        return LayerDrawable(arrayOf(border, background)).apply {
            setLayerInset(
                1, width.left.toPxInt(context), width.top.toPxInt(context),
                width.right.toPxInt(context), width.bottom.toPxInt(context)
            )
        }
    }
}

/** The config's layout, empty, under its shimmer: shown in the slot while the ad loads. */
fun createNativeAdPlaceholderView(adConfig: IaaNativeAdConfig, context: Context): View {
    // Inflating with a null parent means the root's layout params in the XML are not applied;
    // whoever adds the view sets them.
    val view = LayoutInflater.from(context).inflate(adConfig.layoutRes, null)
    // The lookups are null-safe, so a layout without the container or the shimmer simply skips
    // that step.
    view.findViewById<View>(R.id.iaa_native_ad_container)?.background =
        NativePlaceholderHelper.createBackground(adConfig, context)
    view.findViewById<View>(R.id.iaa_shimmer_layout)?.apply {
        setBackgroundColor(Color.parseColor(adConfig.getSafeShimmerColor()))
        visibility = View.VISIBLE
    }
    view.minimumHeight = adConfig.getAdHeight(context)
    return view
}
