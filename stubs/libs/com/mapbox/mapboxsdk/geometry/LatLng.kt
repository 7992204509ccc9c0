// Stand-in for the Mapbox map SDK's LatLng (the SDK's renderer cannot run on the JVM, so its AAR is
// not in the build): a latitude/longitude pair in degrees.
package com.mapbox.mapboxsdk.geometry

data class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0)
