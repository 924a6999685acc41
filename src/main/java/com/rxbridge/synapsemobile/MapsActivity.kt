/*
 * Makes a text view the whole screen, asks LocationClient for a GPS location through a kind 0
 * TaskAdapter, and registers a kind 1 TaskAdapter holding this activity as the completion
 * listener; showDetails is the one place the text changes.
 */
package com.rxbridge.synapsemobile

import android.app.Activity
import android.location.LocationManager
import android.os.Bundle
import android.widget.TextView
import app.sync.TaskAdapter
import com.google.android.gms.maps.GoogleMap
import location.LocationRequestData
import locationservice.LocationClient
import locationservice.LocationService
import locationservice.LocationServiceHost

/**
 * Shows the device's location on the map, with its details as text.
 */
class MapsActivity : Activity() {
    lateinit var map: GoogleMap
    lateinit var details: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        details = TextView(this)
        setContentView(details)
        map = GoogleMap()

        // Any kind other than 7 and 13 to 15 makes TaskAdapter a location call.
        val client = LocationClient(LocationService(LocationServiceHost(this)))
        client.execute(TaskAdapter(0, LocationRequestData(LocationManager.GPS_PROVIDER)))
            .addOnCompleteListener(TaskAdapter(1, this))
    }

    fun onLocationUnavailable() {
        showDetails("No location known")
    }

    /**
     * It changes a view, so callers off the main thread go through runOnUiThread, as
     * LocationDetailsRunnable does.
     */
    fun showDetails(text: String) {
        details.text = text
    }
}
