// Stand-in for MagicIndicator's common navigator (library not served): a scrollable row of tabs with an indicator.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    private val scrollView = HorizontalScrollView(context)
    private val content = FrameLayout(context)
    private val titleLayout = LinearLayout(context)
    private var adapter: CommonNavigatorAdapter? = null
    private var indicator: IPagerIndicator? = null
    private var adjustMode = false
    private var selected = 0

    init {
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.isFillViewport = true
        content.addView(titleLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        scrollView.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * In adjust mode the tabs share the width equally instead of scrolling.
     */
    fun setAdjustMode(adjustMode: Boolean) {
        // Read only when setAdapter builds the tabs, so it must be set before setAdapter; the real
        // navigator builds its tabs when attached to MagicIndicator.
        this.adjustMode = adjustMode
    }

    fun setAdapter(adapter: CommonNavigatorAdapter) {
        this.adapter = adapter
        titleLayout.removeAllViews()
        (indicator as? View)?.let { content.removeView(it) }
        for (i in 0 until adapter.getCount()) {
            val view = adapter.getTitleView(context, i) as View
            val params = if (adjustMode) {
                LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            } else {
                view.layoutParams as? LinearLayout.LayoutParams
                    ?: LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            }
            titleLayout.addView(view, params)
        }
        indicator = adapter.getIndicator(context).also {
            content.addView(it as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        onPageSelected(selected)
    }

    fun onPageSelected(position: Int) {
        selected = position
        val count = titleLayout.childCount
        for (i in 0 until count) {
            val title = titleLayout.getChildAt(i) as IPagerTitleView
            if (i == position) title.onSelected(i, count) else title.onDeselected(i, count)
        }
        requestLayout()
        post { showSelected() }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        showSelected()
    }

    private fun showSelected() {
        val view = titleLayout.getChildAt(selected) ?: return
        val textWidth = (view as? TextView)?.let { it.paint.measureText(it.text.toString()).toInt() } ?: view.width
        val center = (view.left + view.right) / 2
        indicator?.onPositionSelected(view.left, view.right, center - textWidth / 2, center + textWidth / 2)
        scrollView.smoothScrollTo(center - width / 2, 0)
    }
}
