// Stand-in for the map library's visible region: the four corners of the camera's view.
package mapmodel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

/**
 * Unlike the map library's VisibleRegion, no latLngBounds is kept.
 */
data class VisibleRegion(val nearLeft: LatLng, val nearRight: LatLng, val farLeft: LatLng, val farRight: LatLng) {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VisibleRegion> {
            override fun createFromParcel(source: Parcel): VisibleRegion {
                val corners = List(4) { LatLng(source.readDouble(), source.readDouble()) }
                return VisibleRegion(corners[0], corners[1], corners[2], corners[3])
            }

            override fun newArray(size: Int) = arrayOfNulls<VisibleRegion>(size)
        }
    }
}
