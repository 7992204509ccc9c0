/*
 * Extension helpers that build view animations, start them at once and return them, load animation
 * resources by id, and attach listeners set up through a builder lambda.
 */
package ir.jalnonex.helpers

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.AnimRes

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator

fun View.fadeIn(
    duration: Long = 200L
): Animation {
    return AlphaAnimation(0f, 1f).apply {
        this.duration = duration
    }.also {
        startAnimation(it)
    }
}

fun View.fadeOut(
    duration: Long = 200L
): Animation {
    return AlphaAnimation(1f, 0f).apply {
        this.duration = duration
    }.also {
        startAnimation(it)
    }
}

fun View.animateProperty(): ViewPropertyObjectAnimator {
    return ViewPropertyObjectAnimator.animate(this)
}

/**
 * JvmName gives Java callers a separate static name, since this overload and the extension both
 * compile to a static method taking a View.
 */
@JvmName("animatePropertyOf")
fun animateProperty(view: View): ViewPropertyObjectAnimator = view.animateProperty()

fun View.shake(
    duration: Long = 500L,
    shakeDirection: ShakeDirection = ShakeDirection.HORIZONTAL
): Animator {
    // The keyframes swing between shrinking offsets, from 25 down to 5, and end at 0, so the view
    // comes back to its start value.
    return ObjectAnimator.ofFloat(
        this, shakeDirection.title,
        0f, 25f, -25f, 23f, -23f, 19f, -19f, 17f, -17f, 15f, -15f, 10f, -10f, 5f, -5f, 0f
    )
        .setDuration(duration).apply {
            // The animator is already running when returned, so listeners added later miss nothing
            // only if attached before it ends.
            start()
        }
}

fun Context.loadAnimation(
    @AnimRes id: Int
): Animation {
    return AnimationUtils.loadAnimation(applicationContext, id)
}

fun Animation.animListener(init: (AnimListener.() -> Unit)) {
    val listener = AnimListener()
    // The lambda fills in the callbacks before the listener is registered.
    init(listener)
    setAnimationListener(listener)
}

fun Animator.animListener(init: (AnimatorListener.() -> Unit)) {
    val listener = AnimatorListener()
    init(listener)
    addListener(listener)
}
