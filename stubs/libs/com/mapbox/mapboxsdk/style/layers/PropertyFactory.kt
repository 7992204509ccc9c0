// Stand-in for the Mapbox map SDK's PropertyFactory: builds the layer properties the app sets.
package com.mapbox.mapboxsdk.style.layers

object PropertyFactory {
    @JvmStatic
    fun fillColor(color: Int): PropertyValue<Int> = PropertyValue("fill-color", color)

    @JvmStatic
    fun fillOpacity(opacity: Float): PropertyValue<Float> = PropertyValue("fill-opacity", opacity)
}
