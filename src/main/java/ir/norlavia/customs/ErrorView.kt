/*
 * Builds an error panel from an inflated layout holding a Lottie animation, a message text and a
 * retry button. Each constructor calls setup, which fills the lateinit views before message or
 * setVisibility can use them. Retry clicks go to the optional listener. Showing or hiding the
 * panel resumes or pauses the animation, so it does not keep playing while hidden.
 */
package ir.norlavia.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import ir.norlavia.R
import ir.norlavia.helpers.setVisible

class ErrorView : LinearLayout {
    private lateinit var animationView: LottieAnimationView
    private lateinit var retry: Button
    private lateinit var msg: TextView
    var listener: Listener? = null

    constructor(context: Context) : super(context) {
        setup(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setup(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        setup(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attributeSet, defStyle, defStyleRes) {
        setup(context, attributeSet)
    }

    private fun setup(context: Context, attributeSet: AttributeSet?) {
        val layout = inflate(context, R.layout.layout_error, this)
        animationView = layout.findViewById(R.id.error_view_animation_view)
        retry = layout.findViewById(R.id.error_view_btn_retry)
        msg = layout.findViewById(R.id.error_view_txt_message)

        // The listener is looked up on each click; with none set, the tap does nothing.
        retry.setOnClickListener { listener?.onRetryClicked() }
    }

    fun setVisibility(isVisible: Boolean) {
        setVisible(isVisible)

        // Pausing rather than stopping lets resumeAnimation continue from the same frame when the
        // panel is shown again.
        if(isVisible)
            animationView.resumeAnimation()
        else
            animationView.pauseAnimation()
    }

    var message: String = ""
        set(value) {
            msg.text = value
            field = value
        }

    interface Listener {
        fun onRetryClicked()
    }
}
