// Stand-in for the Mapbox map SDK's OnLocationClickListener: told when the location marker is tapped.
package com.mapbox.mapboxsdk.location

fun interface OnLocationClickListener {
    fun onLocationComponentClick()
}
