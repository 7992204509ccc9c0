// Stand-in for the auto image slider's SliderView (not served by any registry): a pager showing its
// adapter's pages with a row of dots for the current page, and, once startAutoCycle is called,
// moving to the next page every scrollTimeInSec seconds while it is on screen (direction 0 forward,
// 1 backward, 2 back and forth).
package com.smarteist.autoimageslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType

/**
 * Pages come from the adapter's createPage through an inner PagerAdapter, and the dots redraw on
 * page or data changes. The cycle runnable reposts itself only while attached and restarts on
 * reattach. setIndicatorAnimation and setSliderTransformAnimation only store their values here, so
 * pages move with plain ViewPager motion, whereas the library applies them. With fewer than two
 * pages no step is taken, and each step wraps modulo count.
 */
class SliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val pager = ViewPager(context)
    private val dots = Dots(context)
    private var adapter: SliderViewAdapter<*>? = null
    private var scrollTimeInSec = 2
    private var autoCycleDirection = 0
    private var cycling = false
    private var forward = true
    private var indicatorAnimation = IndicatorAnimationType.SLIDE
    private var sliderTransformAnimation = SliderAnimations.SIMPLETRANSFORMATION

    private val cycle = object : Runnable {
        override fun run() {
            next()
            postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    init {
        pager.id = View.generateViewId()
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val dotsHeight = (16 * resources.displayMetrics.density).toInt()
        addView(dots, LayoutParams(LayoutParams.MATCH_PARENT, dotsHeight, Gravity.BOTTOM))
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = dots.invalidate()
        })
    }

    fun setSliderAdapter(sliderAdapter: SliderViewAdapter<*>) {
        adapter = sliderAdapter
        val pages = object : PagerAdapter() {
            override fun getCount() = sliderAdapter.getCount()
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun getItemPosition(item: Any) = POSITION_NONE
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                sliderAdapter.createPage(container, position).also { container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) =
                container.removeView(item as View)
        }
        sliderAdapter.onChanged = {
            pages.notifyDataSetChanged()
            dots.invalidate()
        }
        pager.adapter = pages
        dots.invalidate()
    }

    fun setIndicatorAnimation(type: IndicatorAnimationType) {
        indicatorAnimation = type
    }

    fun setSliderTransformAnimation(animation: SliderAnimations) {
        sliderTransformAnimation = animation
    }

    fun setAutoCycleDirection(direction: Int) {
        autoCycleDirection = direction
        forward = direction != 1
    }

    fun setIndicatorSelectedColor(color: Int) {
        dots.selected.color = color
        dots.invalidate()
    }

    fun setIndicatorUnselectedColor(color: Int) {
        dots.unselected.color = color
        dots.invalidate()
    }

    fun setScrollTimeInSec(seconds: Int) {
        scrollTimeInSec = seconds
    }

    fun startAutoCycle() {
        cycling = true
        removeCallbacks(cycle)
        if (isAttachedToWindow) postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cycling) startAutoCycle()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }

    private fun next() {
        val count = adapter?.getCount() ?: 0
        if (count < 2) return
        val current = pager.currentItem
        if (autoCycleDirection == 2 && (current == count - 1 && forward || current == 0 && !forward))
            forward = !forward
        pager.currentItem = ((if (forward) current + 1 else current - 1) + count) % count
    }

    private inner class Dots(context: Context) : View(context) {
        val selected = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        val unselected = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

        override fun onDraw(canvas: Canvas) {
            val count = adapter?.getCount() ?: 0
            if (count == 0) return
            val radius = height / 4f
            val step = radius * 3
            var x = (width - step * (count - 1)) / 2f
            for (i in 0 until count) {
                canvas.drawCircle(x, height / 2f, radius, if (i == pager.currentItem) selected else unselected)
                x += step
            }
        }
    }
}
