// Stand-in for the Mapbox map SDK's UiSettings: keeps the map's on-screen decoration switches.
package com.mapbox.mapboxsdk.maps

class UiSettings {
    var isLogoEnabled: Boolean = true
}
