// Stand-in for ablanco Zoomy (not served by any registry): register() makes the target zoomable
// with two fingers (pinch scales it, up to 4x) and puts it back to its size when the fingers lift.
// One-finger touches pass through untouched.
package com.ablanco.zoomy

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

object Zoomy {
    class Builder(private val activity: Activity?) {
        private var target: View? = null

        fun target(view: View): Builder = apply { target = view }

        @SuppressLint("ClickableViewAccessibility")
        fun register() {
            val view = target ?: return
            val detector = ScaleGestureDetector(activity ?: view.context,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        val scale = (view.scaleX * detector.scaleFactor).coerceIn(1f, 4f)
                        view.scaleX = scale
                        view.scaleY = scale
                        return true
                    }
                })
            view.setOnTouchListener { v, event ->
                detector.onTouchEvent(event)
                if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                    v.scaleX = 1f
                    v.scaleY = 1f
                }
                event.pointerCount > 1 || detector.isInProgress
            }
        }
    }
}
