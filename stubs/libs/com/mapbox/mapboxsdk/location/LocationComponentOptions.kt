// Stand-in for the Mapbox map SDK's LocationComponentOptions: how the location marker looks (kept only;
// the stand-in map draws no marker).
package com.mapbox.mapboxsdk.location

import android.content.Context

class LocationComponentOptions private constructor(
    val elevation: Float,
    val accuracyAlpha: Float,
    val accuracyColor: Int
) {
    class Builder internal constructor() {
        private var elevation = 0f
        private var accuracyAlpha = 0.15f
        private var accuracyColor = 0

        fun elevation(elevation: Float): Builder = apply { this.elevation = elevation }
        fun accuracyAlpha(alpha: Float): Builder = apply { accuracyAlpha = alpha }
        fun accuracyColor(color: Int): Builder = apply { accuracyColor = color }
        fun build() = LocationComponentOptions(elevation, accuracyAlpha, accuracyColor)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder()
    }
}
