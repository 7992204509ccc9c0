// Stand-in for the Mapbox map SDK's GeoJsonSource: keeps the GeoJSON features (com.mapbox.geojson,
// the served library) it is given.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.FeatureCollection

class GeoJsonSource(id: String, val featureCollection: FeatureCollection?) : Source(id)
