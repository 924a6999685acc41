// Stand-in for the map renderer: it draws nothing and records where the camera was moved.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import mapcamera.CameraUpdate

class GoogleMap {
    var cameraTarget: LatLng? = null
        private set

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
    }
}
