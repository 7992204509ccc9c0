// Stand-in for the Mapbox map SDK's FillLayer: fills the polygons of its source.
package com.mapbox.mapboxsdk.style.layers

class FillLayer(id: String, val sourceId: String) : Layer(id) {
    fun withProperties(vararg values: PropertyValue<*>): FillLayer = apply { setProperties(*values) }
}
