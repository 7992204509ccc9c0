/*
 * Helpers used across the app's screens: intents for links, a store page, the dialer and email,
 * one shared fade NavOptions, keyboard and soft-input control, a thousands-grouping TextWatcher
 * and the toolbar height. Each Kotlin extension has a @JvmName twin that takes the receiver as an
 * argument, so Java can call it as a static method.
 */
package ir.jalnonex.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.navigation.NavOptions
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * True only when the collection is non-null and holds at least one item; null and empty both give
 * false.
 */
fun Collection<*>?.isNotNullAndEmpty() = this != null && isNotEmpty()

@JvmName("isNotNullAndEmptyOf")
fun isNotNullAndEmpty(list: Collection<*>?) = list.isNotNullAndEmpty()

val Collection<*>?.isNotNullAndEmpty @JvmName("hasItems") get() = isNotNullAndEmpty()

/**
 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this; if no app handles the URI,
 * startActivity throws ActivityNotFoundException.
 */
fun Context.launchUrl(url: String) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))

@JvmName("launchUrlIn")
fun launchUrl(context: Context, url: String) = context.launchUrl(url)

/** Opens this app's page in the Cafe Bazaar store app (ACTION_EDIT opens its rating form). */
fun Context.openCafeBazaar(action: String) = startActivity(
    Intent(action, Uri.parse("bazaar://details?id=$packageName")).setPackage("com.farsitel.bazaar")
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
)

/**
 * setPackage limits the intent to one store app, so startActivity throws ActivityNotFoundException
 * when that app is not installed.
 */
@JvmName("openCafeBazaarIn")
fun openCafeBazaar(context: Context, action: String) = context.openCafeBazaar(action)

fun Context.dial(number: String) = startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")))

/**
 * SENDTO with a bare mailto: URI offers only email apps; the recipients, the cc list (which may be
 * null), the subject and the body travel as extras.
 */
fun Context.sendMail(subject: String, text: String, cc: Array<String>?, to: Array<String>) = startActivity(
    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).putExtra(Intent.EXTRA_EMAIL, to)
        .putExtra(Intent.EXTRA_CC, cc).putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text)
)

fun Context.openInstagramPage(id: String) = launchUrl("https://instagram.com/_u/$id")

/**
 * A single NavOptions that fades views in and out, both when navigating forward and when popping
 * the back stack.
 */
val options: NavOptions = NavOptions.Builder()
    .setEnterAnim(android.R.anim.fade_in).setExitAnim(android.R.anim.fade_out)
    .setPopEnterAnim(android.R.anim.fade_in).setPopExitAnim(android.R.anim.fade_out).build()

object KeyboardHelper {
    fun showKeyboard(editText: EditText) {
        editText.requestFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}

/** Keeps the digits of the text grouped by thousands ("1250000" shows as "1,250,000"). */
class NumberTextWatcherForThousand(private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    /**
     * Non-digits are dropped and the rest is regrouped, e.g. "12,5004" gives the digits "125004"
     * and the text "125,004". BigInteger keeps long input from overflowing, and Locale.ENGLISH
     * fixes the comma and the Latin digits.
     */
    override fun afterTextChanged(s: Editable?) {
        val digits = s.toString().filter { it in '0'..'9' }
        val formatted = if (digits.isEmpty()) "" else
            DecimalFormat("#,###", DecimalFormatSymbols(Locale.ENGLISH)).format(digits.toBigInteger())
        if (formatted == s.toString()) return
        // The watcher is detached around setText so its own edit does not run afterTextChanged
        // again; the cursor then goes to the end.
        editText.removeTextChangedListener(this)
        editText.setText(formatted)
        editText.setSelection(formatted.length)
        editText.addTextChangedListener(this)
    }
}

fun applySoftInputAdjustResize(activity: Activity, resize: Boolean) = activity.window.setSoftInputMode(
    if (resize) WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE else WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
)

fun dismissKeyboard(activity: Activity) {
    // When nothing has focus, the decor view supplies the window token that the input method
    // needs.
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

fun getToolbarHeight(context: Context): Int {
    val value = TypedValue()
    // Gives 0 when the theme has no actionBarSize; otherwise it converts the dimension to pixels,
    // e.g. 56dp at density 3 is 168.
    return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
        TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics) else 0
}
