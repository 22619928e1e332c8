/*
 * Wraps a Material slider with a text label that shows the slider's whole-number value and follows
 * its thumb. The label is positioned once after the first layout, when the slider has a width, and
 * again on every value change. Its text is set only on change. currentValue reads and writes the
 * slider's value directly.
 */
package com.zenrilio.findphone.notouch.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenrilio.findphone.notouch.R
import com.google.android.material.slider.Slider

class FloatingSlider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val valueView: TextView
    private val slider: Slider

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_slider, this, true)

        valueView = findViewById(R.id.slider_value)
        slider = findViewById(R.id.slider)

        slider.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val initialValue = slider.value
                positionValueView(initialValue)
                // Removed so that this placement runs only for the first layout pass.
                slider.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        slider.addOnChangeListener { slider, value, fromUser ->
            valueView.text = value.toInt().toString()
            positionValueView(value)
        }
    }

    private fun positionValueView(value: Float) {
        val thumbRadius = slider.getThumbRadius()
        val availableWidth = slider.width - slider.paddingStart - slider.paddingEnd
        // Example: width 400, no padding and thumb radius 10 leave 370 usable pixels. A value
        // halfway through the range puts thumbX at 185, and adding 15 below centres the label at
        // 200.
        val adjustedWidth = availableWidth - (thumbRadius * 3)
        val thumbX = slider.paddingStart +
                (adjustedWidth * (value - slider.valueFrom) / (slider.valueTo - slider.valueFrom))

        valueView.x = thumbX - valueView.width / 2 + (thumbRadius * 1.5f)
        // Places the label just above the slider's top, overlapping it by 24 pixels.
        valueView.y = slider.y - valueView.height + 24
    }

    var currentValue: Float
        get() = slider.value
        set(value) {
            slider.value = value
        }
}
