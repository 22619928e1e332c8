/*
 * Supplies three onboarding pages to a ViewPager, each inflated from the same layout and filled
 * with a picture, title and detail text chosen by position. Each page also has a skip label whose
 * color and visibility come from its own entry in AppConfigs.fetchSkipConfig(). A tap on that
 * label is passed to the OnSkipListener registered through setListener. Pages are keyed by their
 * own root view, which instantiateItem adds to the container and destroyItem removes.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.util.AppConfigs
import com.blankj.utilcode.util.StringUtils

class GuidePagerAdapter() : PagerAdapter() {

    /**
     * Stays null until setListener is called, so skip taps before then are dropped by the
     * null-checked call.
     */
    private var listener: OnSkipListener? = null
    /**
     * Only the size of this list is used, as the page count. Every entry is the same layout, and
     * the content differs by position in instantiateItem.
     */
    private val layouts = listOf(
        R.layout.layout_guide,
        R.layout.layout_guide,
        R.layout.layout_guide
    )

    interface OnSkipListener{
        fun onFinished()
    }

    override fun getCount(): Int = layouts.size

    /**
     * instantiateItem returns the inflated view itself as the page key, so comparing with the view
     * is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(layouts[position], container, false)

        // Set up your views based on the position
        val guideImage: ImageView = view.findViewById(R.id.iv_guide)
        val guideTitle: TextView = view.findViewById(R.id.tv_guide)
        val guideDetail: TextView = view.findViewById(R.id.tv_guide_detail)
        val guideSkip: TextView = view.findViewById(R.id.tv_guide_skip)

        guideSkip.setOnClickListener { view->
            onSkipClicked(view)
        }
        when (position) {
            0 -> {
                guideImage.setImageResource(R.drawable.ic_guide0)
                guideTitle.setText(R.string.guide0_title)
                guideDetail.setText(R.string.guide0_detail)
                // An empty color string keeps the layout's own text color. A non-empty one goes to
                // Color.parseColor, which throws IllegalArgumentException if it is not a
                // recognised color string.
                if(!StringUtils.isEmpty(AppConfigs.fetchSkipConfig().firstSkip.textColor)){
                    guideSkip.setTextColor(Color.parseColor(AppConfigs.fetchSkipConfig().firstSkip.textColor))
                }

                // The label is removed from layout with GONE when this page's config entry says
                // not to show it.
                if(AppConfigs.fetchSkipConfig().firstSkip.show)
                    guideSkip.visibility = View.VISIBLE
                else
                    guideSkip.visibility = View.GONE
            }
            1 -> {
                guideImage.setImageResource(R.drawable.ic_guide1)
                guideTitle.setText(R.string.guide1_title)
                guideDetail.setText(R.string.guide1_detail)
                if(!StringUtils.isEmpty(AppConfigs.fetchSkipConfig().secondSkip.textColor)){
                    guideSkip.setTextColor(Color.parseColor(AppConfigs.fetchSkipConfig().secondSkip.textColor))
                }

                if(AppConfigs.fetchSkipConfig().secondSkip.show)
                    guideSkip.visibility = View.VISIBLE
                else
                    guideSkip.visibility = View.GONE
            }
            2 -> {
                guideImage.setImageResource(R.drawable.ic_guide3)
                guideTitle.setText(R.string.guide3_title)
                guideDetail.setText(R.string.guide3_detail)
                // The third page reads the fourthSkip entry and the guide3 image and strings.
                if(!StringUtils.isEmpty(AppConfigs.fetchSkipConfig().fourthSkip.textColor)){
                    guideSkip.setTextColor(Color.parseColor(AppConfigs.fetchSkipConfig().fourthSkip.textColor))
                }

                if(AppConfigs.fetchSkipConfig().fourthSkip.show)
                    guideSkip.visibility = View.VISIBLE
                else
                    guideSkip.visibility = View.GONE
            }
        }

        // The view is both added and returned, and that lets destroyItem cast the key back to a
        // View and remove it.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }

    private fun onSkipClicked(view:View){
        listener?.onFinished()
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    fun setListener(listener: OnSkipListener){
        this.listener = listener
    }
}
