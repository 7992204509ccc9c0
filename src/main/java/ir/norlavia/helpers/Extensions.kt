package ir.norlavia.helpers

import android.text.Editable
import android.text.TextWatcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun CharSequence?.isNotNullAndEmpty() = !isNullOrEmpty()

@JvmName("isNotNullAndEmptyOf")
fun isNotNullAndEmpty(text: CharSequence?) = text.isNotNullAndEmpty()

val CharSequence?.isNotNullAndEmpty @JvmName("hasText") get() = isNotNullAndEmpty()

/** A TextWatcher set up with a lambda: TxtWatcher().apply { onTextChanged { text, start, before, count -> } }. */
class TxtWatcher : TextWatcher {
    private var onChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) { onChanged = listener }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { onChanged?.invoke(s, start, before, count) }
    override fun afterTextChanged(s: Editable?) {}
}

/** Formats a server time in Unix seconds as "yyyy/MM/dd". */
fun getDate(seconds: Long): String = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date(seconds * 1000))

/** "yyyy/MM/dd HH:mm:ss" of a span in milliseconds (UTC), so substring(10) is the clock part. */
fun millisToTimeString(millis: Long): String =
    SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))
