package ir.norlavia

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.norlavia.server.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.Duration

/**
 * The start: Robolectric plays the phone. It launches the launcher activity of the manifest (or the activity a
 * start URI opens) in the real Application, lets the app run, follows the activities it starts and finishes,
 * prints each screen it reaches (texts, toasts, dialogs) with a PNG in target/screens, and carries out the
 * user's actions, one a line, from the file in -Dstart.actions or else standard input. Run by tools/start.sh.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class StartApp {
    private class Screen(val controller: ActivityController<out Activity>, val requestCode: Int)

    private val out = PrintStream(FileOutputStream(FileDescriptor.out), true, "UTF-8")
    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Screen>()
    private val top get() = stack.last().controller.get()
    private var lastShown = ""
    private var toastsSeen = 0
    private var shots = 0

    @Test fun start() {
        ShopServer.ensureStarted()
        out.println("Application: ${app.javaClass.name}")
        val uri = System.getProperty("start.uri").orEmpty()
        launch(if (uri.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)!!
               else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName), -1)
        hostRecords()
        shadowOf(Looper.getMainLooper()).idle()
        show()
        settle()
        val file = System.getProperty("start.actions").orEmpty()
        val input = (if (file.isEmpty()) System.`in` else File(file).inputStream()).bufferedReader()
        while (stack.isNotEmpty()) {
            if (file.isEmpty()) out.print("> ")
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            if (file.isNotEmpty()) out.println("> $line")
            lastShown = ""
            settle(try { act(line) } catch (e: Exception) { out.println("! $e"); 0 })
        }
    }

    /** tap <id|text> [n], type <id> <text>, swipe <id|text> <down|up|left|right>, refresh <id>, back [times], wait <seconds>, show; gives how long the app must run after it. */
    private fun act(line: String): Long {
        val w = line.split(" ", limit = 3)
        when (w[0]) {
            "tap" -> line.substringAfter(' ').let { key ->   // tap btnPlus 2: the second printed line carrying btnPlus
                val n = key.substringAfterLast(' ', "").toIntOrNull()
                tap(if (n == null) find(key) else runCatching { find(key) }.getOrElse { find(key.substringBeforeLast(' '), n) })
            }
            "type" -> find(w[1]).let { v -> (v as? EditText ?: shown(v).filterIsInstance<EditText>().first()) }
                .apply { requestFocus(); setText(w.getOrElse(2) { "" }) }
            "swipe" -> swipe(find(w[1]), w[2])
            "refresh" -> (find(w[1]) as SwipeRefreshLayout).let { s ->   // pull to refresh, as the finger's release starts it
                s.isRefreshing = true
                ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(s, "mListener").onRefresh()
            }
            "back" -> repeat(w.getOrNull(1)?.toInt() ?: 1) {          // back 2: twice, 0.1 s apart
                if (it > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); follow() }
                if (stack.isNotEmpty()) dialogs().lastOrNull()?.onBackPressed() ?: top.onBackPressed()
            }
            "wait" -> return (w[1].toDouble() * 1000).toLong()
            "show" -> {}
            else -> out.println("! actions: tap <id|text> [n], type <id> <text>, swipe <id|text> <down|up|left|right>, refresh <id>, back [times], wait <seconds>, show")
        }
        return 0
    }

    /** A finger down and up on the view's centre: whichever of its children lies under it takes the touch, as on a phone. */
    private fun tap(v: View) {
        val t = android.os.SystemClock.uptimeMillis()
        fun finger(action: Int) = v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.width / 2f, v.height / 2f, 0))
        if (finger(MotionEvent.ACTION_DOWN)) finger(MotionEvent.ACTION_UP)
        // a view that takes no touch (a plain text in a clickable row): its clickable ancestor is clicked
        else (generateSequence(v) { it.parent as? View }.firstOrNull { it.isClickable && it.isEnabled } ?: v).performClick()
    }

    /** A finger drawn from the view's centre 0.4 of its size down, up, left or right (pages). */
    private fun swipe(v: View, direction: String) {
        val (dx, dy) = mapOf("down" to (0 to 1), "up" to (0 to -1), "left" to (-1 to 0), "right" to (1 to 0)).getValue(direction)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val (x, y) = at[0] + v.width / 2f to at[1] + v.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        for (i in 0..11) {
            val f = minOf(i, 10) / 10f * 0.4f
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            v.rootView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x + dx * f * v.width, y + dy * f * v.height, 0))
        }
    }

    /** Starts the activity that an intent names or resolves to, over the current one. */
    private fun launch(intent: Intent, requestCode: Int) {
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        if (name == null || !name.startsWith(app.packageName)) return out.println("-> outside the app: ${intent.dataString ?: intent.toUri(0)}")
        stack.lastOrNull()?.controller?.pause()
        val c = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity::class.java), intent)
        shadowOf(c.get()).setIsTaskRoot(stack.isEmpty())   // only the bottom activity roots the task, as on a phone
        c.setup()
        stack.lastOrNull()?.controller?.stop()
        stack += Screen(c, requestCode)
    }

    /** Does what the app asked of the host: starts activities, closes finished ones and hands back their result. */
    private fun follow() {
        var changed = false
        if (stack.isNotEmpty()) generateSequence { shadowOf(top).nextStartedActivityForResult }.toList()
            .asReversed().forEach { launch(it.intent, it.requestCode); changed = true }
        for (s in stack.toList().asReversed()) {
            val a = s.controller.get()
            if (!a.isFinishing) continue
            val wasTop = a === top
            if (wasTop) s.controller.pause().stop()
            s.controller.destroy()
            stack.remove(s)
            stack.firstOrNull()?.let { shadowOf(it.controller.get()).setIsTaskRoot(true) }
            changed = true
            if (!wasTop || stack.isEmpty()) continue
            if (s.requestCode >= 0) shadowOf(top).callOnActivityResult(s.requestCode, shadowOf(a).resultCode, shadowOf(a).resultIntent)
            if (!top.isFinishing) stack.last().controller.restart().resume()
        }
        if (changed) { hostRecords(); shadowOf(Looper.getMainLooper()).idle(); show() }
    }

    /** As a phone's ActivityThread does (App.activity reads it): every activity's record is paused but the top one's. */
    private fun hostRecords() {
        val thread = ReflectionHelpers.callStaticMethod<Any>(Class.forName("android.app.ActivityThread"), "currentActivityThread")
        for (r in ReflectionHelpers.getField<Map<*, Any>>(thread, "mActivities").values)
            ReflectionHelpers.setField(r, "paused", ReflectionHelpers.getField<Activity>(r, "activity") !== stack.lastOrNull()?.controller?.get())
    }

    /** Lets the app run in step with the clock (main looper, timers, network threads) until the screen stays put. */
    private fun settle(atLeastMs: Long = 0) {
        var last = ""; var quiet = 0L; var ran = 0L
        while (stack.isNotEmpty() && (ran < atLeastMs || quiet < 2500) && ran < atLeastMs + 15000) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ran += 100
            follow()
            val now = screen().joinToString("\n") + shadowOf(app).shownToasts.size
            if (now == last && !busy()) quiet += 100 else { quiet = 0; last = now }
        }
        show()
    }

    /** A worker thread is running app or library code (e.g. reading a server's answer). */
    private fun busy() = Thread.getAllStackTraces().any { (t, stack) ->
        t !== Thread.currentThread() && t.state == Thread.State.RUNNABLE &&
            stack.any { f -> listOf("java", "jdk.", "sun.").none { f.className.startsWith(it) } }
    }

    private fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().distinct().filter { it.isShowing && owner(it.context) === top }

    private tailrec fun owner(c: Context?): Context? = if (c !is ContextWrapper || c is Activity) c else owner(c.baseContext)

    private fun roots(): List<View> = listOf(top.window.decorView) + dialogs().map { it.window!!.decorView }

    private fun idName(v: View) = if (v.id > 0xffffff) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null

    /** Views on screen: shown, sized, and across the window's width (so rows further down a scroll count too). */
    private fun shown(v: View, width: Int = v.width): List<View> {
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        // a WebView has no renderer here and measures 0 x 0: it counts while shown
        if (!v.isShown || v !is WebView && (v.width == 0 || v.height == 0 || at[0] >= width || at[0] + v.width <= 0)) return emptyList()
        return listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it), width) } } ?: emptyList())
    }

    /** A view's id name; a clickable view with neither id nor text goes by its nearest named ancestor's. */
    private fun label(v: View): String? = idName(v) ?: if (!v.isClickable || (v as? TextView)?.text?.isNotBlank() == true) null
        else generateSequence(v.parent as? View) { it.parent as? View }.firstNotNullOfOrNull(::idName)

    /**
     * The n-th view shown that carries the key, topmost window first: the printed lines with that id name, else any
     * view with it, else the lines whose text or hint is the key, else those containing it.
     */
    private fun find(key: String, n: Int = 1): View {
        val views = roots().asReversed().flatMap { shown(it) }
        fun TextView.words() = listOf(text, hint).map { it?.toString()?.trim().orEmpty() }
        val found = sequenceOf(views.filter { line(it) != null && label(it) == key }, views.filter { idName(it) == key },
            views.filter { (it as? TextView)?.words()?.contains(key) == true },
            views.filter { (it as? TextView)?.words()?.any { w -> w.contains(key) } == true }).firstOrNull { it.isNotEmpty() }
            ?: throw NoSuchElementException("no view shown with id or text '$key'")
        return found.getOrNull(n - 1) ?: throw NoSuchElementException("${found.size} views shown with id or text '$key', not $n")
    }

    /** The printed line of a shown text, field, button or named clickable view, else null. */
    private fun line(v: View): String? {
        val id = label(v)?.let { " #$it" }.orEmpty()
        val on = if (v is CompoundButton) (if (v.isChecked) " [on]" else " [off]") else ""
        return when {
            v is EditText -> "  field$id \"${v.text}\"" + (v.hint?.let { " hint: $it" } ?: "")
            v is TextView && (v.text.isNotBlank() || v.hint != null) ->
                "  ${if (v.isClickable) "button" else "text"}$id$on ${v.text.ifBlank { v.hint }}"
            v is WebView -> "  web$id ${v.url}"
            v.isClickable && id.isNotEmpty() -> "  button$id$on"
            else -> null
        }
    }

    /** One line per shown text, field, button, web page or named clickable view; each dialog after the activity. */
    private fun screen(): List<String> = if (stack.isEmpty()) listOf("(the app has closed)") else
        listOf("== ${top.javaClass.simpleName}") + roots().flatMapIndexed { i, root ->
            (if (i > 0) listOf("  -- dialog") else emptyList()) + shown(root).mapNotNull(::line)
        }

    /** Prints the screen and new toasts, and saves the screenshot, unless nothing changed since the last print. */
    private fun show() {
        val lines = screen()
        val toasts = shadowOf(app).shownToasts.drop(toastsSeen).map { "  toast: ${ReflectionHelpers.getField<Any?>(shadowOf(it), "text")}" }
        toastsSeen += toasts.size
        val key = lines.joinToString("\n")
        if (toasts.isEmpty() && key == lastShown) return
        lastShown = key
        (lines + toasts).forEach(out::println)
        if (stack.isNotEmpty()) out.println("  screenshot: ${screenshot()}")
    }

    /** Draws the activity's window and its dialogs over it (dimmed, centred). */
    private fun render(): Bitmap {
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(decor.width, 1), maxOf(decor.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        for (d in dialogs()) {
            val v = d.window!!.decorView
            canvas.drawColor(0x88000000.toInt())
            canvas.save()
            canvas.translate((decor.width - v.width) / 2f, (decor.height - v.height) / 2f)
            v.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** Saves the screen as target/screens/NN-Name.png. */
    private fun screenshot(): File {
        val file = File("target/screens/%02d-%s.png".format(++shots, top.javaClass.simpleName))
        file.parentFile.mkdirs()
        file.outputStream().use { render().compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
