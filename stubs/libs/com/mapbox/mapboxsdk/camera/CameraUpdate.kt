// Stand-in for the Mapbox map SDK's CameraUpdate: a camera move, applied by MapboxMap.moveCamera.
// A null field keeps the camera's current value.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

class CameraUpdate internal constructor(val target: LatLng?, val zoom: Double?)
