// Stand-in for Play services' binder proxies, the callback binder that completes a task when the
// service calls back, and the parcel writer for optional values.
package binder

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import clients.ServiceClient
import tasks.TaskSource

/** A proxy for a service behind [remote]; its interface token is its class name. */
open class ServiceProxy(@JvmField val remote: IBinder) {
    @JvmField val descriptor: String = javaClass.name

    fun prepareData(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    fun obtainData(): Parcel = prepareData()

    /** A one-way call: no reply, and the data is recycled. */
    fun transact(data: Parcel, code: Int) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }

    fun call(data: Parcel, code: Int) = transact(data, code)

    /** A call that waits for the reply; a failure the service wrote into it is thrown here. */
    fun transactForReply(data: Parcel, code: Int): Parcel {
        val reply = Parcel.obtain()
        try {
            remote.transact(code, data, reply, 0)
            reply.readException()
        } catch (e: RuntimeException) {
            reply.recycle()
            throw e
        } finally {
            data.recycle()
        }
        return reply
    }
}

class PrimaryService(remote: IBinder) : ServiceProxy(remote)

class SecondaryService(remote: IBinder) : ServiceProxy(remote)

class PrimaryClient(service: PrimaryService) : ServiceClient(service)

class SecondaryClient(service: SecondaryService) : ServiceClient(service)

/**
 * Completes [source] when the service calls back: call [RESULT] carries the result as a parcel
 * value, call [FAILURE] the failure's message.
 */
class TaskCallback(val kind: Int, private val source: TaskSource) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            RESULT -> source.setResult(data.readValue(javaClass.classLoader))
            FAILURE -> source.setException(RemoteException(data.readString()))
            else -> return super.onTransact(code, data, reply, flags)
        }
        return true
    }

    companion object {
        const val RESULT = FIRST_CALL_TRANSACTION
        const val FAILURE = FIRST_CALL_TRANSACTION + 1
    }
}

object Parcels {
    /** Marker 0 for null, else 1 and then the value. */
    @JvmStatic
    fun writeParcelable(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}
