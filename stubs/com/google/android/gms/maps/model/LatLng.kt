// Stand-in for the map library's point in degrees.
package com.google.android.gms.maps.model

/**
 * Keeps degrees as given, unlike the map library's LatLng, which clamps latitude to -90..90 and
 * wraps longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)
