/*
 * Reads colors, drawables and dimensions through a Context or an attached Fragment, and loads web
 * images into an ImageView with Glide. The loaders build the final URL, pass it to log, then let
 * Glide fetch it with a cross-fade and centerInside scaling.
 */
package ir.jalnonex.helpers

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

fun Context.getColorCompat(colorID: Int): Int {
    return ContextCompat.getColor(this, colorID)
}

fun Context.getDrawableCompat(drawableID: Int): Drawable? {
    return ContextCompat.getDrawable(this, drawableID)
}

fun Context.getDimenCompat(dimenID: Int): Int {
    // getDimension returns pixels as a Float, and toInt truncates it, so 12.7 becomes 12.
    return resources.getDimension(dimenID).toInt()
}

/**
 * The JVM name differs because this function would compile to the same signature as the Context
 * extension above.
 */
@JvmName("getColorCompatOf")
fun getColorCompat(context: Context, colorID: Int): Int = context.getColorCompat(colorID)

@JvmName("getDimenCompatOf")
fun getDimenCompat(context: Context, dimenID: Int): Int = context.getDimenCompat(dimenID)

fun Fragment.getColorCompat(colorID: Int): Int {
    // context!! throws if the fragment is not attached, so call this only while the fragment is
    // attached.
    return ContextCompat.getColor(context!!, colorID)
}

fun Fragment.getDrawableCompat(drawableID: Int): Drawable? {
    return ContextCompat.getDrawable(context!!, drawableID)
}

fun Fragment.getDimenCompat(dimenID: Int): Int {
    return resources.getDimension(dimenID).toInt()
}

fun TypedArray.getDrawableCompat(id: Int, context: Context): Drawable? {
    // Below Lollipop, the attribute's resource id goes through AppCompatResources instead, and a
    // missing id (-1) gives null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        return getDrawable(id)
    } else {
        val resId = getResourceId(id, -1)
        if (resId != -1) {
            return AppCompatResources.getDrawable(context, resId)
        }
    }

    return null
}

/**
 * Unlike loadFromWeb, a host is prepended to url when the statics prefix is not added, so url
 * must be a path.
 */
fun ImageView.loadFromWeb2(url: String?, addStaticsUrlPrefix: Boolean = false) {
    // A null or empty url returns without touching the view, so any earlier image stays in place.
    if (url.isNullOrEmpty()) return

    val imageUrl =
        if (addStaticsUrlPrefix) "http://statics.shop.example/" + url else "http://shop.example" + url

    log(imageUrl)

    Glide
        .with(context)
        .load(imageUrl)
        .transition(DrawableTransitionOptions.withCrossFade())
        .centerInside()
        .into(this)
}

fun ImageView.loadFromWeb(url: String?, addStaticsUrlPrefix: Boolean = false) {
    if (url.isNullOrEmpty()) return

    val imageUrl =
        if (addStaticsUrlPrefix) "http://statics.shop.example/" + url else url

    log(imageUrl)

    Glide
        .with(context)
        .load(imageUrl)
        .transition(DrawableTransitionOptions.withCrossFade())
        .centerInside()
        .into(this)
}

@JvmName("loadFromWebInto")
fun loadFromWeb(view: ImageView, url: String?, addStaticsUrlPrefix: Boolean = false) =
    view.loadFromWeb(url, addStaticsUrlPrefix)

/**
 * Writes only when CurrentApp.isDebugMode() returns true, and the tag defaults to "TAG".
 */
fun log(msg: String, tag: String = "TAG") {
    if (CurrentApp.isDebugMode()) {
        Log.d(tag, msg)
    }
}
