/*
 * Robolectric tests that start the app's launcher activity with a faked last known GPS location,
 * wait for its details text to appear, then check that text and where the map camera was moved.
 * launch() does all the setup, so each test only picks a location and asserts.
 */
package com.rxbridge.synapsemobile

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    /** Starts the app from the manifest's launcher intent, with [location] as the device's last known one. */
    private fun launch(location: Location?): MapsActivity {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(LocationManager::class.java)!!
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the manifest's launcher entry, so asSubclass throws
        // ClassCastException if that activity is not a MapsActivity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(MapsActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // The details are looked up on a thread of their own, then shown on the UI thread.
        repeat(100) {
            // Polls up to 100 times, 50 ms apart, for about 5 seconds. Each pass runs the tasks
            // posted to the main looper and returns once details has text. On timeout the activity
            // is returned as it is, so the asserts report the empty text.
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.details.text.isNotEmpty()) return activity
            Thread.sleep(50)
        }
        return activity
    }

    private fun location(lat: Double, lng: Double) =
        Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
        }

    /** The README's start command: -Dlat=... -Dlng=... give the device's location, none gives no location. */
    @Test
    fun launchesFromLauncherIntent() {
        // A location is used only when both properties are set; with just one, the no-location
        // case runs. A value that is not a number throws NumberFormatException.
        val lat = System.getProperty("lat")?.toDouble()
        val lng = System.getProperty("lng")?.toDouble()
        val activity = launch(if (lat != null && lng != null) location(lat, lng) else null)
        println("Screen: ${activity.details.text}")
        println("Camera target: ${activity.map.cameraTarget}")
        if (lat == null || lng == null) {
            assertEquals("No location known", activity.details.text.toString())
            assertNull(activity.map.cameraTarget)
        } else {
            assertEquals(LatLng(lat, lng), activity.map.cameraTarget)
        }
    }

    @Test
    fun knownLocationMovesCameraAndShowsDetails() {
        val activity = launch(location(52.5, 13.25))
        assertEquals(LatLng(52.5, 13.25), activity.map.cameraTarget)
        assertEquals("52.5, 13.25", activity.details.text.toString())
    }
}
