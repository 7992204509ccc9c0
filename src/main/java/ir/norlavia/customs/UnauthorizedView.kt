/*
 * Inflates a layout holding an animation, a retry button and a message text, and binds them in
 * every constructor so that message can be set right after creation. Showing or hiding the view
 * through setVisibility also resumes or pauses the animation.
 */
package ir.norlavia.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView

import ir.jalnonex.helpers.CurrentApp
import ir.norlavia.R
import ir.norlavia.helpers.setVisible

class UnauthorizedView : LinearLayout {
    private lateinit var animationView: LottieAnimationView
    private lateinit var retry: Button
    private lateinit var msg: TextView

    /**
     * Writes straight to the inflated text view, which setup binds in every constructor before any
     * assignment can happen.
     */
    var message: String = ""
        set(value) {
            msg.text = value
            field = value
        }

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

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        setup(context)
    }

    private fun setup(context: Context) {
        LinearLayout.inflate(context, R.layout.layout_unauthorized, this).run {
            animationView = findViewById(R.id.unauthorized_view_animation_view)
            retry = findViewById(R.id.unauthorized_view_btn_retry)
            msg = findViewById(R.id.unauthorized_view_txt_message)
        }

        retry.setOnClickListener {
            CurrentApp.currentActivity
        }
    }

    /**
     * Takes a Boolean, unlike View.setVisibility, and keeps the animation in step: it resumes when
     * shown and pauses when hidden, so it does not run unseen.
     */
    fun setVisibility(isVisible: Boolean) {
        setVisible(this, isVisible)
        if (isVisible) {
            animationView.resumeAnimation()
        } else {
            animationView.pauseAnimation()
        }
    }
}
