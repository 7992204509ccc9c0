/*
 * Checks Boundary.contains against a six-vertex L-shaped polygon of Points, with LatLng queries in
 * both arms, in the cut-out corner and beyond either side, plus a null point and an empty polygon.
 */
package ir.norlavia.helpers

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The delivery-polygon check NewAddressActivity runs before saving an address. */
class BoundaryTest {
    // An L-shaped area (lng, lat): the corner square 1..2 x 1..2 is outside it.
    private val area = listOf(
        Point.fromLngLat(0.0, 0.0), Point.fromLngLat(2.0, 0.0), Point.fromLngLat(2.0, 1.0),
        Point.fromLngLat(1.0, 1.0), Point.fromLngLat(1.0, 2.0), Point.fromLngLat(0.0, 2.0)
    )

    @Test fun pointsInsideTheAreaAreAccepted() {
        assertTrue(Boundary().contains(LatLng(0.5, 0.5), area))
        // LatLng takes latitude first, so this is lng 1.5, lat 0.5: the lower arm of the L (x
        // 1..2, y 0..1).
        assertTrue(Boundary().contains(LatLng(1.5, 0.5), area))
        assertTrue(Boundary().contains(LatLng(0.5, 1.5), area))
    }

    @Test fun pointsOutsideOrMissingAreRefused() {
        // lng 1.5, lat 1.5 lies in the missing corner square, inside the bounding box but outside
        // the polygon.
        assertFalse(Boundary().contains(LatLng(1.5, 1.5), area))
        assertFalse(Boundary().contains(LatLng(3.0, 0.5), area))
        assertFalse(Boundary().contains(LatLng(-0.5, 0.5), area))
        // A null point and an empty polygon both give false rather than throwing.
        assertFalse(Boundary().contains(null, area))
        assertFalse(Boundary().contains(LatLng(0.5, 0.5), emptyList()))
    }
}
