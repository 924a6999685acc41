// Stand-in for Play services' location request and location callback.
package location

import com.google.android.gms.location.LocationAvailability
import requests.ValueRequest

/** Asks for the last known location of [provider]. */
class LocationRequestData(val provider: String) : ValueRequest(provider)

interface LocationCallback {
    fun onLocationAvailability(availability: LocationAvailability)
}
