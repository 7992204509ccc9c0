// Stand-in for the com.mukesh OTP view (not served by any registry): a text field that collects up
// to itemCount digits (anything else is dropped) and gives them through text/setText.
package com.mukesh

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText

class OtpView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    val itemCount = 4

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        gravity = Gravity.CENTER
        minEms = itemCount
        filters = arrayOf(
            InputFilter { source, start, end, _, _, _ ->
                val digits = source.subSequence(start, end).filter { it in '0'..'9' }
                if (digits.length == end - start) null else digits
            },
            InputFilter.LengthFilter(itemCount)
        )
    }
}
