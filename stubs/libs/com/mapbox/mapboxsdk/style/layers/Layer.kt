// Stand-in for the Mapbox map SDK's Layer: a styled view of a source, with the properties set on it.
package com.mapbox.mapboxsdk.style.layers

abstract class Layer(val id: String) {
    private val properties = LinkedHashMap<String, Any?>()

    fun setProperties(vararg values: PropertyValue<*>) {
        values.forEach { properties[it.name] = it.value }
    }

    fun getProperty(name: String): Any? = properties[name]
}
