// Stand-in for the map library's camera updates.
package mapcamera

import com.google.android.gms.maps.model.LatLng

class CameraUpdate(val target: LatLng)

object CameraUpdates {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng)
}
