/*
 * Turns one location into text with a blocking Geocoder lookup, falls back to the coordinates, and
 * posts the text to MapsActivity.showDetails on the UI thread.
 */
package lookup

import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.rxbridge.synapsemobile.MapsActivity
import java.io.IOException

/**
 * Looks [location] up, appends its address (or its coordinates when none is found) to [builder]
 * and shows the text on the activity's UI thread.
 */
class LocationDetailsRunnable(
    val activity: MapsActivity,
    val location: Location,
    val builder: StringBuilder
) : Runnable {
    override fun run() {
        // A null list, an empty list and an IOException all leave address null, so the coordinates
        // are shown instead.
        val address: Address? = try {
            @Suppress("DEPRECATION")
            Geocoder(activity).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        } catch (e: IOException) {
            // No geocoding service answered; the coordinates are shown instead.
            null
        }
        if (address == null) {
            builder.append(location.latitude).append(", ").append(location.longitude)
        } else {
            // The index is inclusive and is -1 for an address without lines, so such an address
            // appends nothing.
            for (i in 0..address.maxAddressLineIndex) {
                builder.append(address.getAddressLine(i)).append('\n')
            }
        }
        // trim drops the newline after the last address line.
        val text = builder.toString().trim()
        activity.runOnUiThread { activity.showDetails(text) }
    }
}
