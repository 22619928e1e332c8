/*
 * A small, read-only RatingBar that shows whole stars. toStarRating turns a store rating into the
 * integer that setStar takes.
 */
package com.solralin.ad.core.view

import android.content.Context
import android.widget.RatingBar
import kotlin.math.roundToInt

/** A native ad's store rating: five small stars, read only. */
class StarRatingView(context: Context) : RatingBar(context, null, android.R.attr.ratingBarStyleSmall) {
    init {
        numStars = MAX_STARS
        // With a step of 1, only whole stars are shown.
        stepSize = 1f
        setIsIndicator(true)
    }

    fun setStar(star: Int) {
        rating = star.toFloat()
    }

    companion object {
        /**
         * Shared by the bar and the clamp in toStarRating. For example, 4.6 rounds to 5, 4.4 to 4,
         * 5.7 to 6 and is clamped to 5, and -1.0 is clamped to 0.
         */
        const val MAX_STARS = 5
    }
}

/** A store rating (0.0 to 5.0) as whole stars. */
fun Double.toStarRating(): Int = roundToInt().coerceIn(0, StarRatingView.MAX_STARS)
