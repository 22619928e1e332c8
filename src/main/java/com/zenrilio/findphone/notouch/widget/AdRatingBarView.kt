/*
 * Shows a row of five star images that start with one neutral drawable and are later switched
 * between selected and unselected drawables by setStar. The constructor adds the stars, each with
 * a small placeholder size and a right margin. Once the view's own size is known, onSizeChanged
 * posts a resize that makes every star a square as tall as the view.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AppUtils

class AdRatingBarView(context: Context, attributeSet: AttributeSet) : LinearLayout(context, attributeSet) {

    private val starCount = 5
    /**
     * The three drawables are loaded once and shared by every star. Any of them may be null, which
     * leaves that star's image empty.
     */
    private val starDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_ad_rating)
    private val unselectedDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_ad_rating_unselected)
    private val selectedDrawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.ic_ad_rating_selected)

    init {
        for (i in 0 until starCount) {
           val starView = createStarView(context)
            addView(starView)
        }
    }


    private fun createStarView(context: Context): ImageView {
        val starView = ImageView(context)
        val layoutParams = MarginLayoutParams(10, 10)
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(2f), 0)
        starView.layoutParams = layoutParams
        starView.setImageDrawable(starDrawable)
        return starView
    }

    private fun setStarSize(view: ImageView, size: Int) {
        val params = view.layoutParams
        params.width = size
        params.height = size
        view.layoutParams = params
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        for (i in 0 until childCount) {
            val starView = getChildAt(i) as ImageView
            // Posted rather than applied at once, so the resize runs after the current layout pass
            // instead of inside the size change.
            starView.post { setStarSize(starView, h) }
        }
    }

    /**
     * Fills star positions in order: setStar(3) shows three selected stars then two unselected
     * ones. A value of 0 or less unselects all five, and 5 or more selects all five.
     */
    fun setStar(star: Int) {
        for (i in 0 until childCount) {
            val starView = getChildAt(i) as ImageView
            if (i < star) {
                starView.setImageDrawable(selectedDrawable)
            } else {
                starView.setImageDrawable(unselectedDrawable)
            }
        }
    }
}
