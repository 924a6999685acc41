// Stand-in for Play services' location service: the proxy and client the app calls, and the
// service's other side, which answers call 63 with LocationManager's last known location.
package locationservice

import android.content.Context
import android.location.LocationManager
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import api.RemoteCall
import binder.ServiceProxy
import binder.TaskCallback
import clients.ServiceClient
import tasks.Task
import tasks.TaskSource

typealias LocationParcels = binder.Parcels

typealias LocationTaskCallback = binder.TaskCallback

class LocationService(remote: IBinder) : ServiceProxy(remote)

class LocationClient(service: LocationService) : ServiceClient(service) {
    /** Runs [call] against this client; its task completes when the service answers. */
    fun execute(call: RemoteCall): Task {
        val source = TaskSource()
        call.accept(this, source)
        return source.task
    }
}

/** The service's side: call 63 carries the request (the provider's name), the callback and a string. */
class LocationServiceHost(private val context: Context) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 63) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(LocationService::class.java.name)
        val provider = if (data.readInt() != 0) data.readString() else null
        val callback = data.readStrongBinder()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val answer = Parcel.obtain()
        try {
            // Answers with that platform provider's own last fix, not a fused location as Play
            // services' location service gives; the trailing string in the request is never read.
            answer.writeValue(provider?.let { manager.getLastKnownLocation(it) })
            callback.transact(TaskCallback.RESULT, answer, null, FLAG_ONEWAY)
        } finally {
            answer.recycle()
        }
        return true
    }
}
