/*
 * A dialog that shows a success or failure icon with a message. It displays itself as soon as it
 * is constructed and dismisses itself after a delay taken from Consts.
 */
package ir.norlavia.modules.invoice

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.Window

import ir.norlavia.R
import ir.norlavia.helpers.Consts

import kotlinx.android.synthetic.main.dialog_success.*

class DialogSuccess(context: Context, isSuccess: Boolean, message: String? = null) :
    Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_success)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (isSuccess) {
            // A null message falls back to the built-in text for the chosen outcome.
            txtMessage.text = message ?: "خرید شما با موفقیت انجام شد."
            imgSign.setImageDrawable(context.resources.getDrawable(R.drawable.ic_success))
        } else {
            txtMessage.text = message ?: "خرید شما شکست خورد. لطفا مجددا تلاش کنید."
            imgSign.setImageDrawable(context.resources.getDrawable(R.drawable.ic_fail))
        }

        show()
    }

    override fun onStart() {
        super.onStart()
        // The delay is in milliseconds. Dismissal fires any listener the caller set;
        // AyandehGatewayActivity adds its listener after construction, before this delayed dismiss
        // runs.
        Handler().postDelayed({
            dismiss()
        }, Consts.DEAD_LINE_TIME_TO_SUCCESS_DIALOG.toLong())
    }
}
