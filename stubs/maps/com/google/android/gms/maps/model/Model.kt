// Stand-in for the Maps SDK's model types (written for this app).
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    internal var latLng: LatLng? = null
    internal var text: String? = null

    fun position(position: LatLng) = apply { latLng = position }
    fun title(title: String?) = apply { text = title }
}

/** A marker on a [GoogleMap]; remove() takes it off. */
class Marker internal constructor(private val map: GoogleMap, val position: LatLng, val title: String?) {
    fun remove() {
        map.remove(this)
    }
}
