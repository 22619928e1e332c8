// Stand-in for MagicIndicator (com.github.hackware1993, not served): a tab strip host holding one navigator.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var navigator: CommonNavigator? = null

    /**
     * Takes only a CommonNavigator, where the real method takes any IPagerNavigator.
     */
    fun setNavigator(navigator: CommonNavigator) {
        this.navigator = navigator
        removeAllViews()
        addView(navigator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }

    /**
     * Only a settled page (offset 0) moves the selection; there is no scroll animation.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positionOffset == 0f) navigator?.onPageSelected(position)
    }
}
