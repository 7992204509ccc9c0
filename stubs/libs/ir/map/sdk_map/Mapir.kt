// Stand-in for the Map.ir SDK entry point (not served by any registry): keeps the API key that the
// app hands it, so that the map stand-ins can be created. It draws and fetches nothing.
package ir.map.sdk_map

import android.content.Context

class Mapir private constructor(val context: Context, val apiKey: String) {
    companion object {
        var instance: Mapir? = null
            private set

        @JvmStatic
        fun getInstance(context: Context, apiKey: String): Mapir =
            Mapir(context.applicationContext, apiKey).also { instance = it }
    }
}
