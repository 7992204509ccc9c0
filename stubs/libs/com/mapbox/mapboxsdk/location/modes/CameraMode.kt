// Stand-in for the Mapbox map SDK's CameraMode: whether the camera follows the device's location.
package com.mapbox.mapboxsdk.location.modes

object CameraMode {
    const val NONE = 8
    const val TRACKING = 24
}
