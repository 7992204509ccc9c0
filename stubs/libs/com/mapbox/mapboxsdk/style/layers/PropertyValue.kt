// Stand-in for the Mapbox map SDK's PropertyValue: one named style property and its value.
package com.mapbox.mapboxsdk.style.layers

class PropertyValue<T>(val name: String, val value: T)
