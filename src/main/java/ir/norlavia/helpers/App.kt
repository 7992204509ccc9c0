/*
 * In onCreate, stores the application context in a companion field and builds a reusable
 * connection toast. It also installs a ViewPump interceptor that applies a default font through
 * Calligraphy, and initialises the Mapir SDK with a key from string resources. The companion
 * offers a connectivity check that reuses that toast, and a reflective lookup of the foreground
 * activity. The connectivity check depends on onCreate having run first.
 */
package ir.norlavia.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import ir.map.sdk_map.Mapir
import ir.norlavia.R

class App : Application() {
    companion object {

        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
        @SuppressLint("StaticFieldLeak")
        lateinit var connectionToast: Toast

        // Connectivity check function
        fun isConnectInternet(): Boolean {
            // context is null until onCreate runs, and the cast to a non-null ConnectivityManager
            // then throws, so this must not be called earlier.
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            val isConnected = netInfo != null && netInfo.isConnected
            if (!isConnected) {
                val view = connectionToast.view
                // Shows the shared toast only when it is not already on screen, so repeated failed
                // checks do not queue several copies.
                if (view == null || !view.isShown) {
                    connectionToast.show()
                }
            }
            return isConnected
        }

        val activity: Activity?
            get() {
                // Reads the activity records held by ActivityThread through reflection. It returns
                // the activity of the first record whose paused flag is false, or null when every
                // record is paused.
                @SuppressLint("PrivateApi") val activityThreadClass =
                    Class.forName("android.app.ActivityThread")
                val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
                val activitiesField = activityThreadClass.getDeclaredField("mActivities")
                activitiesField.isAccessible = true

                @Suppress("UNCHECKED_CAST") val activities = activitiesField.get(activityThread) as Map<Any, Any>
                for (record in activities.values) {
                    val recordClass = record.javaClass
                    val pausedField = recordClass.getDeclaredField("paused")
                    pausedField.isAccessible = true
                    if (!pausedField.getBoolean(record)) {
                        val activityField = recordClass.getDeclaredField("activity")
                        activityField.isAccessible = true
                        return activityField.get(record) as Activity
                    }
                }
                return null
            }
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        connectionToast = Toast.makeText(context, "دسترسی به اینترنت ندارید!", Toast.LENGTH_SHORT)
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/vazir/Vazir-Medium-FD.ttf")
                        .build()))
                .build())
        Mapir.getInstance(this, getString(R.string.mapir_key))
    }

}
