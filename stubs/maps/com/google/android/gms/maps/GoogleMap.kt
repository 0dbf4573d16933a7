// Stand-in for the Maps SDK (written for this app): a map without tiles or drawn markers, with a camera and tap positions.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.pow

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

/** The camera (centre and zoom) and the click listener of one map view. */
class GoogleMap internal constructor() {
    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    private var target = LatLng(0.0, 0.0)
    private var zoom = 0f
    private var clickListener: OnMapClickListener? = null

    fun setOnMapClickListener(listener: OnMapClickListener) {
        clickListener = listener
    }

    @Suppress("UNUSED_PARAMETER")
    fun addMarker(options: MarkerOptions): Marker? = Marker()

    fun moveCamera(update: CameraUpdate) {
        target = update.target
        zoom = update.zoom
    }

    /**
     * A tap at ([x], [y]), fractions of the view's width and height: the view shows the whole
     * world (180 by 360 degrees) at zoom 0, half of it per zoom step, centred on the camera.
     */
    internal fun click(x: Float, y: Float) {
        val span = 2.0.pow(-zoom.toDouble())
        val latitude = (target.latitude + (0.5 - y) * 180 * span).coerceIn(-90.0, 90.0)
        val longitude = (target.longitude + (x - 0.5) * 360 * span + 540) % 360 - 180
        clickListener?.onMapClick(LatLng(latitude, longitude))
    }
}
