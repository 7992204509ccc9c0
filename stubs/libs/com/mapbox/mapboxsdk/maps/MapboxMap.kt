// Stand-in for the Mapbox map SDK's MapboxMap (its native renderer cannot run on the JVM): keeps the
// camera (target, zoom, target bounds), the style and its sources/layers, runs the camera-move and
// camera-idle listeners whenever the camera moves, and loads a style by calling back with it. No
// tiles are fetched or drawn.
package com.mapbox.mapboxsdk.maps

import android.os.Handler
import android.os.Looper
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.modes.CameraMode

class MapboxMap internal constructor() {
    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0)
        private set
    var style: Style? = null
        private set
    val uiSettings = UiSettings()
    val locationComponent = LocationComponent(this)

    private var targetBounds: LatLngBounds? = null
    private val moveListeners = mutableListOf<OnCameraMoveListener>()
    private val idleListeners = mutableListOf<OnCameraIdleListener>()
    private val handler = Handler(Looper.getMainLooper())

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    /** The style "loads" on the next main-looper turn, as the SDK's asynchronous load does. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded? = null) {
        handler.post {
            val loaded = Style(builder.uri)
            style = loaded
            callback?.onStyleLoaded(loaded)
        }
    }

    fun moveCamera(update: CameraUpdate) = move(update.target, update.zoom)

    /** Keeps the camera target inside bounds from now on; null lifts the limit. */
    fun setLatLngBoundsForCameraTarget(bounds: LatLngBounds?) {
        targetBounds = bounds
        if (bounds != null) move(cameraPosition.target, null)
    }

    fun addOnCameraMoveListener(listener: OnCameraMoveListener) {
        moveListeners.add(listener)
    }

    fun addOnCameraIdleListener(listener: OnCameraIdleListener) {
        idleListeners.add(listener)
    }

    internal fun moveCameraFollowing(update: CameraUpdate) = move(update.target, update.zoom)

    /** A drag of dx, dy pixels (at density 1) moves the content with the finger; it ends location tracking. */
    internal fun panBy(dx: Float, dy: Float) {
        if (locationComponent.cameraMode == CameraMode.TRACKING) locationComponent.cameraMode = CameraMode.NONE
        val target = cameraPosition.target
        val degreesPerPixel = 360.0 / (512.0 * Math.pow(2.0, cameraPosition.zoom))
        val lat = target.latitude + dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude))
        val lng = target.longitude - dx * degreesPerPixel
        move(LatLng(lat.coerceIn(-85.0, 85.0), ((lng + 540.0) % 360.0) - 180.0), null, idle = false)
    }

    internal fun notifyIdle() = idleListeners.toList().forEach { it.onCameraIdle() }

    private fun move(target: LatLng?, zoom: Double?, idle: Boolean = true) {
        var newTarget = target ?: cameraPosition.target
        targetBounds?.let { newTarget = it.clamp(newTarget) }
        cameraPosition = CameraPosition(newTarget, (zoom ?: cameraPosition.zoom).coerceIn(0.0, 22.0))
        moveListeners.toList().forEach { it.onCameraMove() }
        if (idle) notifyIdle()
    }
}
