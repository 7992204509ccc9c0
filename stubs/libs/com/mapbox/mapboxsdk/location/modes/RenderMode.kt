// Stand-in for the Mapbox map SDK's RenderMode: how the location marker would be drawn (kept only).
package com.mapbox.mapboxsdk.location.modes

object RenderMode {
    const val COMPASS = 4
}
