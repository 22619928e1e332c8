/*
 * Converts dp to pixels using the context's display density.
 */
package com.solralin.ad.core.view

import android.content.Context
import android.util.TypedValue
import kotlin.math.roundToInt

/** dp to px on [context]'s display. */
fun Int.toPx(context: Context): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)

/**
 * Rounds to the nearest pixel: 3 dp at density 2.625 is 7.875 px, which becomes 8.
 */
fun Int.toPxInt(context: Context): Int = toPx(context).roundToInt()
