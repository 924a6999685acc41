/*
 * Runs TaskAdapter's remote-call kinds against FakeService, a local Binder playing the service
 * side. Each fake checks the interface token, looks at the transaction code and arguments, and
 * answers either in the reply parcel or by transacting on the callback binder it was sent. A local
 * binder runs onTransact on the caller's thread, so each task is already complete when accept or
 * execute returns, and results are asserted straight after.
 */
package app.sync

import android.location.Location
import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import binder.PrimaryClient
import binder.PrimaryService
import binder.SecondaryClient
import binder.SecondaryService
import binder.TaskCallback
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.maps.model.LatLng
import location.LocationCallback
import location.LocationRequestData
import locationservice.LocationClient
import locationservice.LocationService
import mapdelegates.ProjectionDelegate
import mapmodel.VisibleRegion
import messages.MessageRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.RemoteClient
import remote.RemoteService
import remoteerrors.RuntimeRemoteException
import requestdata.ParcelRequest
import requests.PrimaryRequest
import requests.SecondaryRequest
import statusservice.StatusClient
import statusservice.StatusService
import tasks.TaskSource

@RunWith(RobolectricTestRunner::class)
class TaskAdapterRemoteCallsTest {
    /** Plays Play services: checks the interface token, then [serve] reads the call and answers. */
    private class FakeService(val descriptor: String, val serve: (Int, Parcel, Parcel?) -> Unit) : Binder() {
        /**
         * Stays -1 until a call arrives, then holds the flags of the last call, so tests can check
         * for one-way calls.
         */
        var flags = -1

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            this.flags = flags
            // Throws if the client wrote another interface token, so a call sent to the wrong
            // service fails before serve runs.
            data.enforceInterface(descriptor)
            serve(code, data, reply)
            return true
        }
    }

    /**
     * Answers on a callback binder one-way with no reply parcel, the way a service reports a
     * result.
     */
    private fun callBack(callback: IBinder, code: Int, write: Parcel.() -> Unit) {
        val answer = Parcel.obtain()
        answer.write()
        callback.transact(code, answer, null, IBinder.FLAG_ONEWAY)
        answer.recycle()
    }

    /**
     * Requests are sent as a 1 marker followed by the string; any other marker reads as null.
     */
    private fun Parcel.readRequest(): String? = if (readInt() == 1) readString() else null

    @Test
    fun statusCallIsOneWayAndCompletesAtOnce() {
        val seen = ArrayList<Any?>()
        val service = FakeService(StatusService::class.java.name) { code, data, _ ->
            seen.addAll(listOf(code, data.readRequest(), data.dataAvail()))
        }
        val source = TaskSource()
        TaskAdapter(7, MessageRequest("hello")).accept(StatusClient(StatusService(service)), source)
        TaskAdapter(7, null).accept(StatusClient(StatusService(service)), TaskSource())
        assertEquals(IBinder.FLAG_ONEWAY, service.flags)
        // Each call records code 1, the request and 0 bytes left; the null request writes no
        // string after its marker.
        assertEquals(listOf(1, "hello", 0, 1, null, 0), seen)
        // Kind 7 completes the task as soon as the call is sent, with a null result and no
        // callback.
        assertTrue(source.task.isSuccessful)
        assertNull(source.task.result)
    }

    @Test
    fun remoteCallCompletesWhenTheServiceCallsBack() {
        var answer: Parcel.() -> Unit = { writeValue("done") }
        var code = TaskCallback.RESULT
        val service = FakeService(RemoteService::class.java.name) { call, data, _ ->
            assertEquals(2, call)
            // Call 2 sends the callback binder first and the request after it.
            val callback = data.readStrongBinder()
            assertEquals("request", data.readRequest())
            callBack(callback, code, answer)
        }
        val done = TaskSource()
        TaskAdapter(13, ParcelRequest("request")).accept(RemoteClient(RemoteService(service)), done)
        assertEquals("done", done.task.result)

        // A FAILURE callback with a string fails the task with a RemoteException carrying that
        // text.
        answer = { writeString("refused") }
        code = TaskCallback.FAILURE
        val failed = TaskSource()
        TaskAdapter(13, ParcelRequest("request")).accept(RemoteClient(RemoteService(service)), failed)
        assertFalse(failed.task.isSuccessful)
        assertEquals("refused", (failed.task.exception as RemoteException).message)
    }

    @Test
    fun primaryAndSecondaryCallsSendCallbackThenRequest() {
        val calls = ArrayList<Any?>()
        val serve = { code: Int, data: Parcel, _: Parcel? ->
            val callback = data.readStrongBinder()
            calls.addAll(listOf(code, data.readRequest()))
            callBack(callback, TaskCallback.RESULT) { writeValue(code) }
        }
        val primary = TaskSource()
        TaskAdapter(14, PrimaryRequest("first"))
            .accept(PrimaryClient(PrimaryService(FakeService(PrimaryService::class.java.name, serve))), primary)
        val secondary = TaskSource()
        TaskAdapter(15, SecondaryRequest("second"))
            .accept(SecondaryClient(SecondaryService(FakeService(SecondaryService::class.java.name, serve))), secondary)
        // Primary calls use transaction 2 and secondary calls use 3; each fake echoes its code
        // back, so the results are 2 and 3.
        assertEquals(listOf(2, "first", 3, "second"), calls)
        assertEquals(listOf(2, 3), listOf(primary.task.result, secondary.task.result))
    }

    @Test
    fun locationCallCompletesWithTheLocation() {
        val location = Location("gps").apply { latitude = 1.5; longitude = 2.5 }
        // The location call is transaction 63, carrying the request first, then the callback
        // binder, then a null string.
        val service = FakeService(LocationService::class.java.name) { code, data, _ ->
            assertEquals(63, code)
            assertEquals("gps", data.readRequest())
            val callback = data.readStrongBinder()
            assertNull(data.readString())
            callBack(callback, TaskCallback.RESULT) { writeValue(location) }
        }
        val task = LocationClient(LocationService(service)).execute(TaskAdapter(0, LocationRequestData("gps")))
        val result = task.result as Location
        assertEquals(listOf(1.5, 2.5), listOf(result.latitude, result.longitude))
    }

    @Test
    fun failedTaskPassesItsExceptionOn() {
        val target = TaskSource()
        // Kind 3 copies a finished task's outcome onto target: a success leaves no exception, and
        // a failure passes on the same exception object.
        val failed = TaskSource().apply { setException(IllegalStateException("lost")) }
        TaskAdapter(3, target).onTaskComplete(TaskSource().apply { setResult("fine") }.task)
        assertNull(target.task.exception)
        TaskAdapter(3, target).onTaskComplete(failed.task)
        assertSame(failed.task.exception, target.task.exception)
    }

    @Test
    fun fetchResultReadsTheVisibleRegion() {
        // fetchResult sends transaction 3, then reads a no-exception header, a 1 marker and eight
        // doubles, taken as four LatLngs in order.
        val projection = FakeService(ProjectionDelegate::class.java.name) { code, _, reply ->
            assertEquals(3, code)
            reply!!.writeNoException()
            reply.writeInt(1)
            listOf(1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0).forEach(reply::writeDouble)
        }
        assertEquals(
            VisibleRegion(LatLng(1.0, 2.0), LatLng(3.0, 4.0), LatLng(5.0, 6.0), LatLng(7.0, 8.0)),
            TaskAdapter(2, ProjectionDelegate(projection)).fetchResult()
        )
        // DeadObjectException is a RemoteException; fetchResult rethrows it wrapped in
        // RuntimeRemoteException with it as the cause.
        val dead = FakeService(ProjectionDelegate::class.java.name) { _, _, _ -> throw DeadObjectException() }
        val error = assertThrows(RuntimeRemoteException::class.java) { TaskAdapter(2, ProjectionDelegate(dead)).fetchResult() }
        assertTrue(error.cause is DeadObjectException)
    }

    @Test
    fun availabilityReachesTheCallback() {
        val availability = LocationAvailability()
        var reached: LocationAvailability? = null
        // Kind 4 hands the very LocationAvailability it holds to the callback.
        TaskAdapter(4, availability).reportAvailability(object : LocationCallback {
            override fun onLocationAvailability(availability: LocationAvailability) {
                reached = availability
            }
        })
        assertSame(availability, reached)
    }
}
