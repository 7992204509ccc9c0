/*
 * Shared helpers that read app-wide state and device facts: the resumed activity and the
 * application context through App, the debug flag, the SDK level and the screen height. It also
 * holds animation listeners that take lambdas and converts Int dp values to pixels. Each listener
 * class keeps one lambda per event; setting a lambda again replaces the earlier one, and an event
 * with no lambda does nothing.
 */
package ir.jalnonex.helpers

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.animation.Animation

import ir.norlavia.BuildConfig
import ir.norlavia.helpers.App

object CurrentApp {
    /**
     * The resumed activity, read through App.activity; null when none is resumed or the lookup fails.
     */
    val currentActivity: Activity?
        get() = try {
            App.activity
        } catch (e: Exception) {
            null
        }

    fun isDebugMode(): Boolean = BuildConfig.DEBUG
}

object CurrentDevice {
    object OS {
        fun isPreLollipop(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
    }

    object Metrics {
        /**
         * Read from the system Resources on every access, so it is the whole display height in
         * pixels.
         */
        val screenHeight: Int
            get() = Resources.getSystem().displayMetrics.heightPixels
    }
}

object GlobalAppContext {
    /**
     * The application context that App keeps once its onCreate has run.
     */
    val instance: Context
        get() = App.context ?: throw IllegalStateException("App has not been created")
}

class AnimListener : Animation.AnimationListener {
    private var start: ((Animation?) -> Unit)? = null
    private var end: ((Animation?) -> Unit)? = null
    private var repeat: ((Animation?) -> Unit)? = null

    /**
     * Each setter stores the lambda that the matching framework callback below will invoke.
     */
    fun onStart(f: (Animation?) -> Unit) { start = f }
    fun onEnd(f: (Animation?) -> Unit) { end = f }
    fun onRepeat(f: (Animation?) -> Unit) { repeat = f }

    override fun onAnimationStart(animation: Animation?) { start?.invoke(animation) }
    override fun onAnimationEnd(animation: Animation?) { end?.invoke(animation) }
    override fun onAnimationRepeat(animation: Animation?) { repeat?.invoke(animation) }
}

class AnimatorListener : Animator.AnimatorListener {
    private var start: ((Animator) -> Unit)? = null
    private var end: ((Animator) -> Unit)? = null
    private var cancel: ((Animator) -> Unit)? = null
    private var repeat: ((Animator) -> Unit)? = null

    fun onStart(f: (Animator) -> Unit) { start = f }
    fun onEnd(f: (Animator) -> Unit) { end = f }
    fun onCancel(f: (Animator) -> Unit) { cancel = f }
    fun onRepeat(f: (Animator) -> Unit) { repeat = f }

    override fun onAnimationStart(animation: Animator) { start?.invoke(animation) }
    override fun onAnimationEnd(animation: Animator) { end?.invoke(animation) }
    override fun onAnimationCancel(animation: Animator) { cancel?.invoke(animation) }
    override fun onAnimationRepeat(animation: Animator) { repeat?.invoke(animation) }
}

fun Activity.setStatusBarColor(color: Int) {
    // Window.statusBarColor exists only from API 21, so older devices keep their current colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        window.statusBarColor = color
}

/**
 * Pixels for this many dp at the system density, e.g. 3.dp at density 2.75 is 8.25.
 */
val Int.dp: Float
    get() = this * Resources.getSystem().displayMetrics.density

/**
 * Rounds to the nearest pixel, so 3 at density 2.75 gives 8.
 */
fun Int.getDp(): Int = Math.round(dp)

@JvmName("getDpOf")
fun getDp(value: Int): Int = value.getDp()

/**
 * Gives the value when the receiver is true and null otherwise: true.then(5) is 5, false.then(5)
 * is null.
 */
fun <T> Boolean.then(value: T): T? = if (this) value else null

@JvmName("thenIf")
fun <T> then(condition: Boolean, value: T): T? = condition.then(value)
