// Stand-in for the Mapbox map SDK's Style: the loaded style of a map (its URI), holding the sources
// and layers the app adds. Nothing is fetched or drawn.
package com.mapbox.mapboxsdk.maps

import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class Style internal constructor(val uri: String?) {
    private val sources = LinkedHashMap<String, Source>()
    private val layers = LinkedHashMap<String, Layer>()

    /** An id already in the style is refused, as a real style does. */
    fun addSource(source: Source) {
        require(source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }

    fun addLayer(layer: Layer) {
        require(layer.id !in layers) { "Layer ${layer.id} already exists" }
        layers[layer.id] = layer
    }

    fun getSource(id: String): Source? = sources[id]

    fun getLayer(id: String): Layer? = layers[id]

    class Builder {
        internal var uri: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { this.uri = uri }
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
