// Stand-in for the Maps SDK's model types (written for this app).
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

/** What a marker would show; nothing is drawn, so it keeps nothing. */
@Suppress("UNUSED_PARAMETER")
class MarkerOptions {
    fun position(position: LatLng) = this
    fun title(title: String?) = this
}

/** A marker that is not drawn; remove() has nothing to take off. */
class Marker internal constructor() {
    fun remove() {}
}
