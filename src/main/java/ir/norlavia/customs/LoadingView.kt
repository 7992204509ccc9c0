/*
 * A loading indicator that inflates its own layout and keeps a reference to the Lottie animation
 * inside it, so changing visibility also pauses or resumes that animation.
 */
package ir.norlavia.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import ir.norlavia.R
import ir.norlavia.helpers.setVisible

class LoadingView : LinearLayout {
    private lateinit var animationView: LottieAnimationView
    constructor(context: Context) : super(context) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setup(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(context)
    }

    private fun setup(context: Context) {
        animationView = inflate(context, R.layout.layout_loading, this).findViewById<LottieAnimationView>(R.id.error_view_animation_view)
    }

    /**
     * Overloads the Int-based setVisibility; pausing while hidden keeps the animation from running
     * unseen, and resuming continues from the point where it stopped.
     */
    fun setVisibility(isVisible: Boolean) {
        setVisible(isVisible)
        if (isVisible)
            animationView.resumeAnimation()
        else
            animationView.pauseAnimation()
    }
}
