/*
 * Adapts one integer-tagged payload to many callback, factory and JSON interfaces, with each
 * override casting the payload to the type its role needs and throwing ClassCastException when it
 * is anything else. The constructors and the two companion factories set the tag and payload once,
 * and nothing changes them later, so an instance must be built with the payload that fits the
 * interface it will be used through. The binder branches of accept write the payload into a Parcel
 * and settle a TaskSource. The credential callbacks resume a suspended continuation, and the edge
 * methods measure child views against a layout manager.
 */
package app.sync

import android.content.ClipData
import android.location.Location
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.view.ContentInfo
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import api.ListenerKey
import api.ListenerNotifier
import api.RemoteCall
import binder.Parcels
import binder.PrimaryClient
import binder.PrimaryService
import binder.SecondaryClient
import binder.SecondaryService
import binder.TaskCallback
import callbacks.ResultCallback
import clients.ApiHost
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.bind.JsonTreeReader
import com.google.gson.internal.bind.TreeTypeAdapter
import com.google.gson.reflect.TypeToken
import com.rxbridge.synapsemobile.MapsActivity
import coroutines.CancellableContinuation
import credentialerrors.CredentialException
import credentials.CredentialCallback
import credentials.CredentialResponse
import crypto.EngineFactory
import crypto.EngineWrapper
import cryptobytes.Bytes
import flowinternal.SafeCollector
import flows.Flow
import flows.FlowCollector
import handles.ServiceHandle
import keyaccess.SecretKeyAccess
import location.LocationCallback
import location.LocationRequestData
import locationservice.LocationClient
import locationservice.LocationParcels
import locationservice.LocationService
import locationservice.LocationTaskCallback
import lookup.LocationDetailsRunnable
import mapcamera.CameraUpdates
import mapdelegates.ProjectionDelegate
import mapmodel.VisibleRegion
import mapparcels.ParcelReader
import messages.MessageRequest
import recycler.BoundsCallback
import recycler.LayoutManager
import recycler.LayoutParams
import remote.RemoteClient
import remote.RemoteService
import remoteerrors.RuntimeRemoteException
import requestdata.ParcelRequest
import requests.PrimaryRequest
import requests.SecondaryRequest
import sources.DataSource
import statusservice.StatusClient
import statusservice.StatusService
import tasks.CompletionListener
import tasks.Task
import tasks.TaskSource
import textviews.TextViewHelper
import viewcompat.ContentInfoAccess
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.security.NoSuchAlgorithmException
import java.util.EnumSet
import java.util.Objects
import java.util.concurrent.TimeUnit
import javax.crypto.NoSuchPaddingException
import kotlin.coroutines.coroutineContext

// One object serving several unrelated roles; [kind] tells which role [payload] belongs to.
class TaskAdapter : CompletionListener, RemoteCall, ContentInfoAccess, CredentialCallback, BoundsCallback,
    ObjectConstructor<Any>, JsonSerializationContext, JsonDeserializationContext, Flow, ListenerNotifier, EngineFactory {
    /**
     * Picks a branch by kind and sends the payload as a request over a binder. In each branch,
     * completion is the TaskSource that the call settles and target is the client whose service
     * carries the call.
     */
    override fun accept(target: Any?, completion: Any?) {
        when (kind) {
        7 -> {
            val source = completion as TaskSource
            val client = target as StatusClient
            val service = client.service as StatusService
            val parcel = Parcel.obtain()
            parcel.writeInterfaceToken(service.descriptor)
            // A nullable request gets a presence flag: a lone 0 for null, or 1 followed by the
            // request's own fields, so the receiver can tell the two cases apart.
            val request = payload as MessageRequest?
            if (request == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                request.writeToParcel(parcel, 0)
            }

            try {
                // A one-way call has no reply and returns without waiting; the task completes
                // right after the send, not when the service finishes.
                service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
            } finally {
                // Recycling in finally returns the parcel to the pool even when transact throws.
                parcel.recycle()
            }

            // This line runs only if transact returned normally; if it throws, the exception
            // reaches the caller and the task is left unsettled.
            source.setResult(null)
        }

        13 -> {
            val source = completion as TaskSource
            val client = target as RemoteClient
            // Unlike kind 7, the task here is settled later by this callback wrapping source,
            // which the service can reach because it is written into the parcel as a binder.
            val callback = ResultCallback(1, source)
            val service = client.service as RemoteService
            val parcel = Parcel.obtain()
            parcel.writeInterfaceToken(service.descriptor)
            parcel.writeStrongBinder(callback)
            val request = payload as ParcelRequest
            // The request is not nullable here, so the presence flag is written as 1 before its
            // fields every time.
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
            service.transact(parcel, 2)
        }

        // Kinds 14 and 15 differ only in the client, service and request types, the callback's
        // first argument and the transaction code.
        14 -> {
            val source = completion as TaskSource
            val client = target as PrimaryClient
            val callback = TaskCallback(0, source)
            val service = client.service as PrimaryService
            val request = payload as PrimaryRequest
            val parcel = service.prepareData()
            parcel.writeStrongBinder(callback)
            Parcels.writeParcelable(parcel, request)
            service.transact(parcel, 2)
        }

        15 -> {
            val source = completion as TaskSource
            val client = target as SecondaryClient
            val callback = TaskCallback(2, source)
            val service = client.service as SecondaryService
            val request = payload as SecondaryRequest
            val parcel = service.prepareData()
            parcel.writeStrongBinder(callback)
            Parcels.writeParcelable(parcel, request)
            service.transact(parcel, 3)
        }

        else -> {
            // Every kind not matched above lands here, so a wrong kind shows up as a
            // ClassCastException on the first cast and is never silently ignored.
            val source = completion as TaskSource
            val client = target as LocationClient
            val request = payload as LocationRequestData
            val service = client.service as LocationService
            val callback = LocationTaskCallback(0, source)
            val parcel = service.obtainData()
            // This branch writes the request before the callback binder and then a null string;
            // parcel fields are read back by position, so reordering these writes would change
            // what the receiver reads.
            LocationParcels.writeParcelable(parcel, request)
            parcel.writeStrongBinder(callback)
            parcel.writeString(null)
            service.call(parcel, 63)
        }
        }
    }

    /**
     * Selects the branch taken in accept, onTaskComplete and toString; the other overrides ignore
     * it and depend only on the payload's runtime type.
     */
    val kind: Int
    val payload: Any?

    constructor(kind: Int, payload: Any?) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Kind 6 gets an empty HashSet, so repeated elements collapse into one; every other kind gets
     * an empty ArrayList, which keeps duplicates and insertion order.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.payload = if (kind != 6) {
            ArrayList<Any>()
        } else {
            HashSet<Any>()
        }
    }

    /**
     * Wraps the view, which may be null, in a TextViewHelper under kind 28.
     */
    constructor(view: TextView?) {
        this.kind = 28
        this.payload = TextViewHelper(view)
    }

    constructor(host: ApiHost, handle: ServiceHandle, kind: Int) {
        this.kind = kind
        this.payload = handle
    }

    /**
     * The ContentInfo getters here and below expect the payload set by the kind-8 constructor.
     */
    override fun getFlags(): Int {
        return (payload as ContentInfo).flags
    }

    override fun getClip(): ClipData? {
        return (payload as ContentInfo).clip
    }

    constructor(source: DataSource, key: ListenerKey) {
        this.kind = 5
        this.payload = source
    }

    override fun getSource(): Int {
        return (payload as ContentInfo).source
    }

    constructor(info: ContentInfo) {
        this.kind = 8
        this.payload = info
    }

    override fun getContentInfo(): ContentInfo {
        return payload as ContentInfo
    }

    constructor(recordIdsList: List<*>) {
        this.kind = 0
        this.payload = recordIdsList
    }

    /**
     * Returns the outer right edge: a view with right 100, a right decor inset of 4 and a right
     * margin of 8 gives 112.
     */
    override fun rightEdge(view: View): Int {
        val params = view.layoutParams as LayoutParams
        // the payload has to be a layout manager
        payload as LayoutManager
        return view.right + params.decorInsets.right + params.rightMargin
    }

    /**
     * Resumes only while the continuation is active, so a callback that arrives after it was
     * cancelled is dropped.
     */
    override fun onError(e: Any?) {
        val err = e as CredentialException
        val continuation = payload as CancellableContinuation

        if (continuation.isActive()) {
            continuation.resumeWith(Result.failure(err))
        }
    }

    /**
     * Uses the same active check as onError, but resumes with the response as a success.
     */
    override fun onResult(response: Any?) {
        val result = response as CredentialResponse
        val continuation = payload as CancellableContinuation

        if (continuation.isActive()) {
            continuation.resumeWith(Result.success(result))
        }
    }

    /**
     * Kind 1 moves the map to the reported location; every other kind only passes failures on to a
     * TaskSource.
     */
    override fun onTaskComplete(task: Task) {
        when (kind) {
            1 -> {
                val location = task.result as Location?

                val activity = payload as MapsActivity

                // A null result means no location is known, so the activity is told and the camera
                // stays where it is.
                if (location == null) {
                    activity.onLocationUnavailable()
                } else {
                    val latLng = LatLng(location.latitude, location.longitude)
                    activity.map.moveCamera(CameraUpdates.newLatLng(latLng))

                    // The details lookup runs on its own new thread, so this callback returns
                    // without waiting for it.
                    Thread(
                        LocationDetailsRunnable(activity, location, StringBuilder())
                    ).start()
                }

            }

            else -> {
                // Successful tasks are ignored in this branch; only a failure is passed on.
                if (!task.isSuccessful) {
                    val exception = task.exception
                    // A failed task is expected to carry an exception; if it has none,
                    // requireNonNull throws NullPointerException before setException is reached.
                    Objects.requireNonNull(exception)
                    val callback = payload as TaskSource
                    callback.setException(exception)
                }
            }

        }
    }

    /**
     * Wraps the collector in a SafeCollector bound to the caller's coroutine context and runs the
     * stored suspend block with it; the finally calls releaseIntercepted whether the block
     * completes, throws or is cancelled.
     */
    override suspend fun runSuspend(collector: FlowCollector) {
        val coroutine = SafeCollector(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            val block = payload as suspend (SafeCollector) -> Unit
            block.invoke(coroutine)
        } finally {
            coroutine.releaseIntercepted()
        }
    }

    override fun leftEdge(view: View): Int {
        val params = view.layoutParams as LayoutParams
        // the payload has to be a layout manager
        payload as LayoutManager
        return view.left - params.decorInsets.left - params.leftMargin
    }

    companion object {
        /**
         * Throws NullPointerException when no SecretKeyAccess is given; the access object is not
         * stored, and only the result of Bytes.copyFrom is kept, under kind 27.
         */
        @JvmStatic
        fun wrapKeyBytes(bytes: ByteArray, access: SecretKeyAccess?): TaskAdapter {
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return TaskAdapter(27, Bytes.copyFrom(bytes))
        }

        /**
         * Builds accessibility collection-item info under kind 9; heading is fixed at false and
         * only selected is passed through.
         */
        @JvmStatic
        fun collectionItem(rowIndex: Int, rowSpan: Int, columnIndex: Int, columnSpan: Int, selected: Boolean): TaskAdapter {
            return TaskAdapter(
                9,
                AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected)
            )
        }

    }

    /**
     * Delegates to the wrapped EngineWrapper with a null second argument, so its
     * NoSuchAlgorithmException or NoSuchPaddingException reaches the caller unchanged.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(algorithm: String): Any? {
        val wrapper = payload as EngineWrapper
        return wrapper.getInstance(algorithm, null)
    }

    /**
     * Hands the stored availability snapshot to the given callback before returning.
     */
    override fun reportAvailability(callback: LocationCallback) {
        val availability = payload as LocationAvailability
        callback.onLocationAvailability(availability)

    }

    /**
     * Converts a JSON tree into the requested class using the Gson held by the TreeTypeAdapter
     * payload. A null tree returns null without calling Gson, and JsonTreeReader lets Gson walk
     * the tree as if it were a token stream.
     */
    fun deserialize(json: JsonElement?, type: Class<*>?): Any? {
        val gson: Gson = (payload as TreeTypeAdapter<*>).gson
        val typeToken = TypeToken<Any>(type)
        if (json == null) {
            return null
        } else {
            val reader = JsonTreeReader(json)
            return gson.fromJson(reader, typeToken)
        }
    }

    /**
     * Gives the right edge of the usable area: a manager 400 wide with right padding 16 gives 384.
     */
    override fun parentEnd(): Int {
        val manager = payload as LayoutManager
        return manager.width - manager.getPaddingRight()
    }

    /**
     * Makes a call through the projection delegate that waits for a reply, then reads a nullable
     * VisibleRegion from that reply; a RemoteException is rethrown as the unchecked
     * RuntimeRemoteException, so callers need not declare it.
     */
    fun fetchResult(): VisibleRegion? {
        try {
            val wrapper = payload as ProjectionDelegate
            val _data = wrapper.obtainData()
            val _reply: Parcel = wrapper.transactForReply(_data, 3)
            // The region is read before the reply is recycled, because a recycled parcel must not
            // be read.
            val data = ParcelReader.readParcelable(_reply, VisibleRegion.CREATOR) as VisibleRegion?
            _reply.recycle()
            return data
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun getChildAt(i: Int): View? {
        val container = payload as LayoutManager
        return container.getChildAt(i)
    }

    override fun getChildCount(): Int {
        val container = payload as LayoutManager
        return container.getChildCount()
    }

    /**
     * Builds an empty EnumSet from the parameterized type in payload: for EnumSet<TimeUnit>, the
     * first type argument TimeUnit.class gives EnumSet.noneOf(TimeUnit.class). A raw type, or a
     * first argument that is not a plain Class such as a wildcard, is rejected with
     * JsonParseException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun construct(): Any {
        val type = payload as Type
        if (type !is ParameterizedType) {
            throw JsonParseException("Invalid EnumSet type: $type")
        }
        val elementType = type.actualTypeArguments[0]
        if (elementType !is Class<*>) {
            throw JsonParseException("Invalid EnumSet type: $type")
        }
        // the enum type is only known at run time; the cast is erased
        return EnumSet.noneOf(elementType as Class<TimeUnit>)
    }

    /**
     * Only kind 8 gets its own text, which wraps the ContentInfo's own string; every other kind
     * uses the default string.
     */
    override fun toString(): String {
        return when (kind) {
            8 -> "ContentInfoCompat{${payload as ContentInfo}}"
            else -> super.toString()
        }
    }
}
