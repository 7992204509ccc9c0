package ir.norlavia.customs

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import ir.map.sdk_map.maps.MapView

/**
 * The map of the address form, which sits inside a ScrollView: while a finger is on the map, the
 * parents may not take the gesture, so a drag pans the map instead of scrolling the form.
 */
class CustomMapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MapView(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(event)
    }
}
