/*
 * Resolves resource ids and names through the application context held by GlobalAppContext, maps a
 * resource to a generated binding class by its name, hands out view ids, and reads asset or raw
 * files either as one string or as a list of lines. Each reader returns null when the context is
 * null or an IOException occurs, and prints the stack trace in the IOException case. getResName
 * feeds getBindingClass, while the other members work on their own.
 */
package ir.jalnonex.helpers

import android.content.Context
import android.content.res.AssetManager
import android.os.Build
import android.view.View

import ir.norlavia.helpers.toPascalCase

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicInteger

object ResourceUtil {

    /**
     * Reads the static int field named resName from c by reflection, and the object passed to
     * getInt is ignored for a static field. Any failure, such as a missing field, prints the trace
     * and returns -1.
     */
    fun getResId(resName: String, c: Class<*>): Int {
        try {
            val idField = c.getDeclaredField(resName)
            return idField.getInt(idField)
        } catch (e: Exception) {
            e.printStackTrace()
            return -1
        }

    }

    /**
     * getIdentifier returns 0 when nothing matches, unlike the -1 returned by the reflection
     * variant.
     */
    fun getResId(resName: String, resType: String): Int {
        val context = GlobalAppContext.instance.applicationContext
        return context!!.resources.getIdentifier(resName, resType, context.packageName)
    }

    fun getResName(resId: Int): String {
        val context = GlobalAppContext.instance.applicationContext
        return context!!.resources.getResourceEntryName(resId)
    }

    fun getBindingClass(resId: Int): Class<*>? {
        val context = GlobalAppContext.instance.applicationContext!!

        try {
            val resName = getResName(resId)
            // Splits on underscores and drops trailing empty pieces, so a name ending in "_" adds
            // nothing. Each piece is PascalCased, the pieces are joined, and the result is looked
            // up under the app package's databinding package.
            val items = "_".toRegex().split(resName).dropLastWhile({ it.isEmpty() })
            var className = items[0].toPascalCase()
            for (i in 1 until items.size) {
                className += items[i].toPascalCase()
            }
            return Class.forName(context.packageName + ".databinding." + className)
        } catch (e: ClassNotFoundException) {
            return null
        }
    }

    /**
     * Shared counter for the pre-Jelly-Bean-MR1 path. It starts at 1 and rolls over to 1, so 0 is
     * never handed out.
     */
    private val sNextGeneratedId = AtomicInteger(1)

    fun generateViewId(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            while (true) {
                val result = sNextGeneratedId.get()
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                var newValue = result + 1
                if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
                // compareAndSet retries when another thread has moved the counter, so each caller
                // gets a distinct value. At 0x00FFFFFF, the stored next value rolls over to 1.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result
                }
            }
        } else {
            return View.generateViewId()
        }
    }

    fun getFileFromAssets(context: Context?, fileName: String): String? {
        if (context == null) return null

        try {
            val asset: AssetManager = context.resources.assets
            asset.open(fileName).apply {
                InputStreamReader(this).apply {
                    // use closes the reader, and with it the stream, on every path.
                    BufferedReader(this).use {
                        val text = StringBuilder()
                        while (true) {
                            val line: String = it.readLine() ?: break
                            // Every line, the last one included, gets a '\n', so a file without a
                            // final newline gains one, and an empty file gives "".
                            text.append(line).append('\n')
                        }
                        return text.toString()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    fun getFileFromRaw(context: Context?, resId: Int): String? {
        if (context == null) return null

        try {
            context.resources.openRawResource(resId).apply {
                InputStreamReader(this).apply {
                    BufferedReader(this).use {
                        val text = StringBuilder()
                        while (true) {
                            val line: String = it.readLine() ?: break
                            text.append(line).append('\n')
                        }
                        return text.toString()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    fun getFileToListFromAssets(context: Context?, fileName: String): List<String>? {
        if (context == null) return null

        val list = arrayListOf<String>()
        try {
            val asset: AssetManager = context.resources.assets
            asset.open(fileName).apply {
                InputStreamReader(this).apply {
                    BufferedReader(this).apply {
                        lines@ while (true) {
                            // Lines are added without terminators. An empty file gives an empty
                            // list, and an IOException gives null rather than the lines read so
                            // far.
                            list.add(readLine() ?: break@lines)
                        }
                        close()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return list
    }

    fun getFileToListFromRaw(context: Context?, resId: Int): List<String>? {
        if (context == null) return null

        val list = arrayListOf<String>()
        try {
            context.resources.openRawResource(resId).apply {
                InputStreamReader(this).apply {
                    BufferedReader(this).apply {
                        lines@ while (true) {
                            list.add(readLine() ?: break@lines)
                        }
                        close()
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        return list
    }

}
