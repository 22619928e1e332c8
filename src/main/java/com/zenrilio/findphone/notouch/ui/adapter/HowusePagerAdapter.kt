/*
 * Feeds five how-to pages to a ViewPager. Each page inflates the same layout of up to five
 * numbered rows, each a title and an icon, and instantiateItem fills those rows for its position
 * from string and drawable resources. Only the page at position 3 uses the fifth row; every other
 * page hides it. Pages are keyed by their root view, which is added to the container on creation
 * and removed in destroyItem.
 */
package com.zenrilio.findphone.notouch.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager.widget.PagerAdapter
import com.zenrilio.findphone.notouch.R

class HowusePagerAdapter(
    private val lifecycleOwner: LifecycleOwner
) : PagerAdapter() {

    /**
     * Five entries give five pages. All of them share one layout, so a layout change affects every
     * page.
     */
    private val layoutIds = listOf(
        R.layout.layout_howues,
        R.layout.layout_howues,
        R.layout.layout_howues,
        R.layout.layout_howues,
        R.layout.layout_howues
    )

    override fun getCount(): Int = layoutIds.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`


    /**
     * Every page is inflated fresh, so each call only sets the rows it shows and never has to
     * clear earlier content.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(container.context)
        val v = inflater.inflate(layoutIds[position], container, false)

        // Set up your views based on the position
        val how1: TextView = v.findViewById(R.id.tv_howuse_title1)
        val img1: ImageView = v.findViewById(R.id.iv_howuse_icon1)
        val gif1: ImageView = v.findViewById(R.id.iv_gif1)

        val how2: TextView = v.findViewById(R.id.tv_howuse_title2)
        val img2: ImageView = v.findViewById(R.id.iv_howuse_icon2)
        val gif2: ImageView = v.findViewById(R.id.iv_gif2)

        val how3: TextView = v.findViewById(R.id.tv_howuse_title3)
        val img3: ImageView = v.findViewById(R.id.iv_howuse_icon3)
        val gif3: ImageView = v.findViewById(R.id.iv_gif3)

        val how4: TextView = v.findViewById(R.id.tv_howuse_title4)
        val img4: ImageView = v.findViewById(R.id.iv_howuse_icon4)
        val gif4: ImageView = v.findViewById(R.id.iv_gif4)

        // Row five's title and icon are looked up on every page but set only at position 3. On the
        // other pages the whole row container is hidden instead.
        val how5: TextView = v.findViewById(R.id.tv_howuse_title5)
        val img5: ImageView = v.findViewById(R.id.iv_howuse_icon5)
        val ll5: LinearLayout = v.findViewById(R.id.ll_house5)
        val context: Context = container.context
        val activity: Activity = context as Activity
        // getCount is 5, so only positions 0 to 4 arrive here. Each branch sets rows one to four,
        // and only position 3 also fills and shows row five.
        when (position) {
            0 -> {
                how1.setText(R.string.click_the_button_clap)
                how2.setText(R.string.clap_or_whistle_to)
                how3.setText(R.string.the_app_will_detect)
                how4.setText(R.string.you_can_set_flashlight)
                // GONE rather than INVISIBLE, so the unused row takes no space and the list ends
                // after row four.
                ll5.setVisibility(View.GONE)
                img1.setImageResource(R.drawable.ic_howuse_click)
                img2.setImageResource(R.drawable.ic_howuse_clap)
                img3.setImageResource(R.drawable.ic_howuse_ring)
                img4.setImageResource(R.drawable.ic_howuse_setting)
            }
            1 -> {
                how1.setText(R.string.click_this_button_touch)
                how2.setText(R.string.wait_about_5_second)
                how3.setText(R.string.the_app_detects_someone_touching)
                how4.setText(R.string.you_can_set_flashlight)
                ll5.setVisibility(View.GONE)
                img1.setImageResource(R.drawable.ic_howuse_click)
                img2.setImageResource(R.drawable.ic_howuse_ring_alarm)
                img3.setImageResource(R.drawable.ic_howuse_touch)
                img4.setImageResource(R.drawable.ic_howuse_setting)
            }
            2 -> {
                how1.setText(R.string.click_this_button_pocket)
                how2.setText(R.string.wait_about_5_second)
                how3.setText(R.string.when_someone_takes_your)
                how4.setText(R.string.you_can_set_flashlight)
                ll5.setVisibility(View.GONE)
                img1.setImageResource(R.drawable.ic_howuse_click)
                img2.setImageResource(R.drawable.ic_howuse_ring_alarm)
                img3.setImageResource(R.drawable.ic_howuse_app_ring)
                img4.setImageResource(R.drawable.ic_howuse_setting)
            }
            // This page has five steps. The text that sits in row four on the other pages moves to
            // row five here, and the rows above it shift down by one.
            3 -> {
                how1.setText(R.string.create_and_save)
                how2.setText(R.string.click_this_button_speak)
                how3.setText(R.string.when_you_cant_find)
                how4.setText(R.string.the_app_will_detect)
                how5.setText(R.string.you_can_set_flashlight)
                ll5.setVisibility(View.VISIBLE)
                img1.setImageResource(R.drawable.ic_howuse_voice)
                img2.setImageResource(R.drawable.ic_howuse_click)
                img3.setImageResource(R.drawable.ic_howuse_speed)
                img4.setImageResource(R.drawable.ic_howuse_ring)
                img5.setImageResource(R.drawable.ic_howuse_setting)
            }
            4 -> {
                how1.setText(R.string.connect_your_phone)
                how2.setText(R.string.click_this_button)
                how3.setText(R.string.if_someone_unplugs)
                how4.setText(R.string.you_can_set_flashlight)
                ll5.setVisibility(View.GONE)
                img1.setImageResource(R.drawable.ic_howuse_connect_charger)
                img2.setImageResource(R.drawable.ic_howuse_click)
                img3.setImageResource(R.drawable.ic_howuse_disconnect_charger)
                img4.setImageResource(R.drawable.ic_howuse_setting)
            }
        }

        // Adding the view and returning it as the key matches the identity check in
        // isViewFromObject and the cast in destroyItem.
        container.addView(v)
        return v
    }

    /**
     * The cast holds because instantiateItem returns the inflated View on every path.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        container.removeView(view)
    }
}
