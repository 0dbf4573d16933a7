/*
 * Lets the user pick a point on a Google map and hands it back to the caller as an activity
 * result. A caller uses openForResult, which passes the starting "lat"/"lng" extras and starts
 * this screen with REQUEST_CODE_LOCATION_PICKER. Once the map is ready, the marker is placed at
 * those coordinates. Each map tap moves the marker and overwrites lat/lng. sendData returns the
 * last values with RESULT_OK and closes the screen.
 */
package com.sa.apps.silk.view.home.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.databinding.ViewDataBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityLocationPickerBinding
import com.sa.apps.silk.view.base.BaseActivity
import com.sa.apps.silk.view.base.BaseFragment

class MapsActivity : BaseActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap
    private lateinit var binding: ActivityLocationPickerBinding
    /**
     * The marker is lateinit, so addMarker checks isInitialized before removing it; otherwise the
     * first placement would throw.
     */
    lateinit var marker: Marker
    /**
     * lat/lng stay 0.0 until onMapReady runs, so a sendData call before the map loads returns 0.0,
     * 0.0.
     */
    var lat: Double= 0.0
    var lng: Double= 0.0

    override fun initUI(binding: ViewDataBinding) {
        this.binding = binding as ActivityLocationPickerBinding
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        this.binding.onBack.setOnClickListener {
            onBackPressed()
        }
    }

    fun sendData(v: View) {
        val data = Intent().apply {
            putExtra("lat", lat)
            putExtra("lng", lng)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun getLayout(): Int {
        return R.layout.activity_location_picker
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

       // If an extra is missing it defaults to 0.0, so the marker then starts at latitude 0,
       // longitude 0.
       lat = intent.getDoubleExtra("lat",0.0)
        lng = intent.getDoubleExtra("lng",0.0)

        addMarker(LatLng(lat, lng))

        mMap.setOnMapClickListener {
            addMarker(it)
        }

    }

    /**
     * Keeps at most one marker on the map: it drops the previous one, records the new coordinates,
     * adds a marker titled with them and recenters the map at zoom 12.
     */
    private fun addMarker(latLng: LatLng) {
        if (this::marker.isInitialized) {
            marker.remove()
        }
        lat = latLng.latitude
        lng = latLng.longitude
        // addMarker returns a nullable Marker, and the !! throws if it is null.
        marker = mMap.addMarker(
            MarkerOptions().position(latLng)
                .title("LatLong:${lat} , $lng")
        )!!


        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
    }

    companion object {
        const val REQUEST_CODE_LOCATION_PICKER = 4232
        /**
         * When a fragment is given, the result goes to that fragment's onActivityResult; otherwise
         * it goes to the activity's. Inside apply, this is the Intent.
         */
        fun openForResult(activity: BaseActivity, lat: Double, lng: Double, fragment: BaseFragment? = null) {
            Intent(activity, MapsActivity::class.java).apply {
                putExtra("lat", lat)
                putExtra("lng", lng)

                if (fragment != null) {
                    fragment.startActivityForResult(this, REQUEST_CODE_LOCATION_PICKER)
                } else {
                    activity.startActivityForResult(this, REQUEST_CODE_LOCATION_PICKER)
                }
            }
        }
    }
}
