// Stand-in for the Mapbox map SDK's LocationComponentActivationOptions: what a LocationComponent is
// activated with (the loaded style and the marker options).
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentActivationOptions private constructor(
    val context: Context,
    val style: Style,
    val locationComponentOptions: LocationComponentOptions?
) {
    class Builder internal constructor(private val context: Context, private val style: Style) {
        private var options: LocationComponentOptions? = null

        fun locationComponentOptions(options: LocationComponentOptions): Builder =
            apply { this.options = options }

        fun build() = LocationComponentActivationOptions(context, style, options)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context, style: Style): Builder = Builder(context, style)
    }
}
