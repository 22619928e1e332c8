/*
 * Lets the user pick a whole-star rating from 1 to 5 by touching or dragging across a horizontal
 * row of inflated star images. The touch listener maps the finger's x position to a star count and
 * passes it to setRating, which redraws the stars and notifies the listener. onMeasure keeps each
 * star square and sized so that five fit the bar's width minus padding and a fixed gap.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenrilio.findphone.notouch.R

class CustomRatingBar(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val starCount = 5
    /**
     * Starts at 0, so no star is selected until setRating runs. Until then the stars show whatever
     * image the inflated item layout gives them.
     */
    private var rating = 0
    private var starSize = 0
    private val stars = mutableListOf<ImageView>()

    private var ratingChangeListener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL

        for (i in 0 until starCount) {
            val star = LayoutInflater.from(context)
                .inflate(R.layout.item_star, this, false) as ImageView

            addView(star)
            stars.add(star)
        }

        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
               // Example: on a 500-pixel-wide bar, x = 230 gives (230/500)*5 = 2.3, truncated to
               // 2, plus 1 = 3 stars. Touches past either end are clamped to 1..5.
               val rating = ((event.x / width) * starCount).toInt() + 1
                setRating(rating.coerceIn(1, starCount))
                true
            } else false
        }
    }

    fun setOnRatingBarChangeListener(listener: (Int) -> Unit) {
        ratingChangeListener = listener
    }

    fun getRating(): Int {
        return rating
    }

    /**
     * Stores any value as given, without clamping. The listener fires on every call, including
     * programmatic ones and repeated touches on the same star.
     */
    fun setRating(newRating: Int) {
        rating = newRating

        stars.forEachIndexed { index, star ->
            star.setImageResource(
                if (index < rating) R.drawable.ic_rating_select else R.drawable.ic_rating_dis_select
            )
        }

        ratingChangeListener?.invoke(rating)
    }

    private fun updateStarSizes() {
        stars.forEach { star ->
            star.layoutParams.width = starSize
            star.layoutParams.height = starSize
            star.requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val spacing = 50
        // Example: a measured width of 600 with 20 pixels of padding on each side gives
        // (600-40-50)/5 = 102 pixels per star.
        starSize = (measuredWidth - paddingLeft - paddingRight - spacing) / starCount

        // The stars are measured again only when their size changed.
        if (stars.first().layoutParams.width != starSize) {
            updateStarSizes()
            // Measures again so the bar's own size reflects the new star params in this same pass.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
