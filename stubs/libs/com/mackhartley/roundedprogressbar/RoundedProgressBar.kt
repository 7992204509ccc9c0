// Stand-in for com.mackhartley RoundedProgressBar (not served by any registry): keeps a percentage
// (0-100) and draws it as a rounded bar filled that far, optionally animating the fill.
package com.mackhartley.roundedprogressbar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Draws a grey track and a green fill up to percentage (clamped to 0–100) in fixed colours,
 * ignoring layout styling attributes, and shows no percentage text, which the library can draw.
 */
class RoundedProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var percentage = 0.0
        private set
    private var drawn = 0.0
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE0, 0xE0, 0xE0) }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x43, 0xA0, 0x47) }
    private val rect = RectF()

    fun setProgressPercentage(percentage: Number, shouldAnimate: Boolean = true) {
        val from = drawn
        this.percentage = percentage.toDouble().coerceIn(0.0, 100.0)
        if (shouldAnimate) {
            ValueAnimator.ofFloat(from.toFloat(), this.percentage.toFloat()).apply {
                addUpdateListener { drawn = (it.animatedValue as Float).toDouble(); invalidate() }
                start()
            }
        } else {
            drawn = this.percentage
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, track)
        rect.right = (width * drawn / 100.0).toFloat()
        if (rect.right > 0f) canvas.drawRoundRect(rect, radius, radius, fill)
    }
}
