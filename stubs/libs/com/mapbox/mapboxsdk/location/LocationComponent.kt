// Stand-in for the Mapbox map SDK's LocationComponent: keeps the device location it is given and,
// while enabled in CameraMode.TRACKING, moves the map's camera to it. It draws no marker.
package com.mapbox.mapboxsdk.location

import android.location.Location
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap

class LocationComponent internal constructor(private val map: MapboxMap) {
    var activationOptions: LocationComponentActivationOptions? = null
        private set
    var lastKnownLocation: Location? = null
        private set
    private val clickListeners = mutableListOf<OnLocationClickListener>()

    val isLocationComponentActivated: Boolean
        get() = activationOptions != null

    /** Enabling needs an activated component, as in the SDK. */
    var isLocationComponentEnabled: Boolean = false
        set(value) {
            check(!value || isLocationComponentActivated) { "LocationComponent is not activated" }
            field = value
        }

    var cameraMode: Int = CameraMode.NONE
        set(value) {
            field = value
            follow()
        }

    var renderMode: Int = RenderMode.COMPASS

    fun activateLocationComponent(options: LocationComponentActivationOptions) {
        activationOptions = options
    }

    fun forceLocationUpdate(location: Location?) {
        if (location == null) return
        lastKnownLocation = location
        follow()
    }

    fun addOnLocationClickListener(listener: OnLocationClickListener) {
        clickListeners.add(listener)
    }

    private fun follow() {
        val location = lastKnownLocation ?: return
        if (isLocationComponentEnabled && cameraMode == CameraMode.TRACKING)
            map.moveCameraFollowing(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
    }
}
