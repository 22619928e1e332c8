// Stand-in for MagicIndicator's coloured tab title (library not served): a centred text in one of two colours.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ColorTransitionPagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    private var normalColor = 0
    private var selectedColor = 0

    init {
        gravity = Gravity.CENTER
        isSingleLine = true
    }

    fun setNormalColor(color: Int) {
        normalColor = color
        setTextColor(color)
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    /**
     * Switches colour at once; the real view blends the two colours as the page scrolls.
     */
    override fun onSelected(index: Int, totalCount: Int) = setTextColor(selectedColor)

    override fun onDeselected(index: Int, totalCount: Int) = setTextColor(normalColor)
}
