// Stand-in for the Map.ir SDK's MapView (a Mapbox map view; neither SDK can run on the JVM): a plain
// View holding one MapboxMap stand-in. getMapAsync hands the map over on the next main-looper turn,
// a finger drag pans the camera (camera-move listeners while moving, camera-idle on release), and the
// camera is kept across onSaveInstanceState/onCreate. It draws a plain background and no tiles.
package ir.map.sdk_map.maps

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

open class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val map = MapboxMap()
    private val handler = Handler(Looper.getMainLooper())
    private var destroyed = false
    private var lastX = 0f
    private var lastY = 0f

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE0))
    }

    fun onCreate(savedInstanceState: Bundle?) {
        val saved = savedInstanceState?.getDoubleArray(STATE_CAMERA) ?: return
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(saved[0], saved[1]), saved[2]))
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        handler.post { if (!destroyed) callback.onMapReady(map) }
    }

    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onLowMemory() {}

    fun onDestroy() {
        destroyed = true
    }

    fun onSaveInstanceState(outState: Bundle) {
        val camera = map.cameraPosition
        outState.putDoubleArray(STATE_CAMERA, doubleArrayOf(camera.target.latitude, camera.target.longitude, camera.zoom))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val density = resources.displayMetrics.density
                map.panBy((event.x - lastX) / density, (event.y - lastY) / density)
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> map.notifyIdle()
        }
        return true
    }

    private companion object {
        const val STATE_CAMERA = "mapview_camera"
    }
}
