// Stand-in for the Mapbox map SDK's LatLngBounds: the smallest box holding every included point.
package com.mapbox.mapboxsdk.geometry

class LatLngBounds(
    val latitudeNorth: Double,
    val longitudeEast: Double,
    val latitudeSouth: Double,
    val longitudeWest: Double
) {
    /** The point of the box nearest to latLng (latLng itself when it lies inside). */
    fun clamp(latLng: LatLng): LatLng = LatLng(
        latLng.latitude.coerceIn(latitudeSouth, latitudeNorth),
        latLng.longitude.coerceIn(longitudeWest, longitudeEast)
    )

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(latLng: LatLng): Builder = apply { points.add(latLng) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "No point was included" }
            return LatLngBounds(
                points.maxOf { it.latitude }, points.maxOf { it.longitude },
                points.minOf { it.latitude }, points.minOf { it.longitude }
            )
        }
    }
}
