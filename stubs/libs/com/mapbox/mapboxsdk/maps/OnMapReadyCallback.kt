// Stand-in for the Mapbox map SDK's OnMapReadyCallback: told once the map view's MapboxMap exists.
package com.mapbox.mapboxsdk.maps

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}
