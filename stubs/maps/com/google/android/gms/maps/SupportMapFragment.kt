// Stand-in for the Maps SDK's map fragment (written for this app): a plain view that passes taps to its GoogleMap.
package com.google.android.gms.maps

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    /** Hands the map to [callback] from the main looper. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply {
            setOnTouchListener { view, event ->
                if (event.actionMasked == MotionEvent.ACTION_UP && view.width > 0 && view.height > 0) {
                    map.click(event.x / view.width, event.y / view.height)
                }
                true
            }
        }
}
