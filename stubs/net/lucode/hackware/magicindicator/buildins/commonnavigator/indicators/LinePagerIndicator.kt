// Stand-in for MagicIndicator's line indicator (library not served): a bar under the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineHeight = 3 * resources.displayMetrics.density
    private var mode = MODE_MATCH_EDGE
    private var lineLeft = 0f
    private var lineRight = 0f

    /**
     * MODE_MATCH_EDGE: the bar spans the whole tab; MODE_WRAP_CONTENT: only its text.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setColors(vararg colors: Int) {
        // Only the first colour is used (none gives 0, transparent); the real indicator blends
        // between the colours as pages scroll.
        paint.color = colors.firstOrNull() ?: 0
        invalidate()
    }

    override fun onPositionSelected(left: Int, right: Int, contentLeft: Int, contentRight: Int) {
        lineLeft = (if (mode == MODE_WRAP_CONTENT) contentLeft else left).toFloat()
        lineRight = (if (mode == MODE_WRAP_CONTENT) contentRight else right).toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(lineLeft, height - lineHeight, lineRight, height.toFloat(), paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_WRAP_CONTENT = 1
    }
}
