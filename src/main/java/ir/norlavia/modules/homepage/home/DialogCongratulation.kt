/*
 * Builds a congratulation dialog with a header, a message and a fireworks animation, and shows it
 * at once. Its single button dismisses it, and every dismissal runs the optional onDismiss
 * callback.
 */
package ir.norlavia.modules.homepage.home

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import ir.norlavia.R

class DialogCongratulation(context: Context, header: String, message: String, private var onDismiss: (() -> Unit)? = null): Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_canguratulation)

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.txtHeader).text = header
        findViewById<TextView>(R.id.txtMessage).text = message
        findViewById<LottieAnimationView>(R.id.lottieFireWorks).resumeAnimation()
        findViewById<TextView>(R.id.txtSubmit).setOnClickListener { dismiss() }
        // The listener reads onDismiss when the dialog closes, so a callback set later through
        // onDismiss() still runs.
        setOnDismissListener { onDismiss?.invoke() }
        // show() runs inside init, so constructing the dialog displays it.
        show()
    }

    fun onDismiss(onclick: (() -> Unit)? = null) {
        onDismiss = onclick

    }

}
