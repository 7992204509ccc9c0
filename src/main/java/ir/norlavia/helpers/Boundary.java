/*
 * Tests whether a map coordinate lies inside a polygon by counting the polygon edges that a ray
 * from the coordinate crosses.
 */
package ir.norlavia.helpers;

import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

public class Boundary {

    public boolean contains(LatLng markerCoord, List<Point> coords) {

        // Null input counts as outside; an empty list also gives false because the loop never
        // runs.
        if(markerCoord == null || coords == null) return false;

        // ray casting algorithm
        int i, j;
        boolean result = false;
        int sides = coords.size();

        // j starts at the last vertex, so the edge from the last point to the first closes the
        // polygon.
        for (i = 0, j = sides - 1 ; i <  coords.size(); j = i++) {
            // Only edges whose ends straddle the marker's longitude count, which also keeps the
            // divisor nonzero. The edge's latitude there must lie above the marker, and an odd
            // count means inside.
            if ( (coords.get(i).longitude() > markerCoord.getLongitude()) != (coords.get(j).longitude() > markerCoord.getLongitude()) &&
                    (markerCoord.getLatitude() < (coords.get(j).latitude() - coords.get(i).latitude()) * (markerCoord.getLongitude() - coords.get(i).longitude()) / (coords.get(j).longitude() - coords.get(i).longitude()) + coords.get(i).latitude()) ) {
                result = !result;
            }
        }

        return result;
    }
}
