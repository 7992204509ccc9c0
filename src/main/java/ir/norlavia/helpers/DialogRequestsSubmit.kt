/*
 * A two-button confirmation dialog that builds its view and shows itself as soon as it is
 * constructed. The setters then change the already visible dialog and return this, so calls can be
 * chained. Each button reports to the OnResultAction listener and then dismisses. The listener is
 * read at click time, so it can be attached after the dialog is shown.
 */
package ir.norlavia.helpers

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.Window
import android.widget.TextView

import ir.norlavia.R

class DialogRequestsSubmit(context: Context) : Dialog(context) {
    var onResultListener: OnResultAction? = null

    init {
        init(context)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun init(context: Context): DialogRequestsSubmit {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setContentView must come before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.dialog_request_submit)
        window?.setBackgroundDrawableResource(R.color.transparent)

        findViewById<TextView>(R.id.txtSubmit).setOnClickListener {
            onResultListener?.onSubmit()
            dismiss()
        }
        findViewById<TextView>(R.id.txtDenied).setOnClickListener {
            onResultListener?.onDenied()
            dismiss()
        }
        // Because show runs here, callers need not call show themselves after construction.
        show()

        return this
    }

    fun setDialogMessage(msg: String): DialogRequestsSubmit {
        findViewById<TextView>(R.id.txtMessage)?.text = msg
        return this
    }

    fun setDialogMessage(msg: Spanned?): DialogRequestsSubmit {
        findViewById<TextView>(R.id.txtMessage)?.text = msg
        return this
    }

    fun setSubmitText(submitText: String): DialogRequestsSubmit {
        findViewById<TextView>(R.id.txtSubmit)?.text = submitText
        return this
    }


    fun isCancelable(isCancelable: Boolean): DialogRequestsSubmit {
        setCancelable(isCancelable)
        return this
    }

    fun setDeniedText(deniedText: String): DialogRequestsSubmit {
        findViewById<TextView>(R.id.txtDenied)?.text = deniedText
        return this
    }

    /**
     * true removes the button with GONE so it takes no space, and false restores it.
     */
    fun setDeniedHide(b: Boolean): DialogRequestsSubmit {
        if (b) {
            findViewById<TextView>(R.id.txtDenied)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txtDenied)?.visibility = View.VISIBLE
        }
        return this
    }

    fun setSubmitHide(b: Boolean): DialogRequestsSubmit {
        if (b) {
            findViewById<TextView>(R.id.txtSubmit)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.txtSubmit)?.visibility = View.VISIBLE
        }
        return this
    }

    fun setOnResultAction(listener: OnResultAction?): DialogRequestsSubmit {
        onResultListener = listener
        return this
    }

    interface OnResultAction {
        fun onSubmit()
        fun onDenied()
    }
}
