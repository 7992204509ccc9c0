/*
 * View helpers for visibility, size and margins, image tint, and for delaying work until layout or
 * for a set time on the main thread. The @JvmName twins expose the extensions to Java.
 */
package ir.norlavia.helpers

import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

fun View.setVisible(visible: Boolean) {
    // Hidden views become GONE and free their space; an INVISIBLE view also reads as not visible.
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

@JvmName("isVisibleNow")
fun View.isVisible(): Boolean = visibility == View.VISIBLE

fun View.setHeight(height: Int) {
    // A view with no layout params yet gets new ones; for setHeight they are full width.
    val lp = layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    lp.height = height
    layoutParams = lp
}

fun View.setSize(width: Int, height: Int) {
    val lp = layoutParams ?: ViewGroup.LayoutParams(width, height)
    lp.width = width
    lp.height = height
    layoutParams = lp
}

fun View.setMargin(left: Int, top: Int, right: Int, bottom: Int) {
    (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        layoutParams = it
    }
}

@JvmName("setMarginOf")
fun setMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) =
    view.setMargin(left, top, right, bottom)

fun ImageView.setTintColor(color: Int) {
    // SRC_IN paints the colour wherever the image is opaque, so the shape is kept.
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Runs block once the view has been laid out: at once if it already has, else after its next layout.
 */
fun View.whenReady(block: () -> Unit) {
    if (isLaidOut) {
        block()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself first, so block runs once and not on every later layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

fun runDelayed(millis: Long, block: () -> Unit) {
    // Block runs on the main thread once millis have passed; nothing returned here can cancel it.
    Handler(Looper.getMainLooper()).postDelayed(block, millis)
}

/**
 * "home" -> "Home", "product_detail" -> "ProductDetail".
 */
fun String.toPascalCase(): String =
    split('_', '-', ' ').filter { it.isNotEmpty() }.joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
