// Stand-in for the Mapbox map SDK's CameraPosition: where the map's centre is and how far it is zoomed.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

class CameraPosition(val target: LatLng, val zoom: Double)
