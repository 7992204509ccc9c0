// Stand-in for the Mapbox map SDK's Source: map data added to a Style under an id.
package com.mapbox.mapboxsdk.style.sources

abstract class Source(val id: String)
