/*
 * Encodes protobuf messages with CodedOutputStream, frames them the way the other side does, and
 * checks that MultiTypeCreator kinds 0 to 7 rebuild the same objects from inline bytes and from
 * shared memory. Other tests cover null bytes, malformed messages, an unknown storage tag and an
 * IntSavedState round trip.
 */
package app.health.parcel

import android.os.Parcel
import android.os.SharedMemory
import android.view.AbsSavedState
import com.google.protobuf.ByteString
import com.google.protobuf.CodedOutputStream
import com.google.protobuf.InvalidProtocolBufferException
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import responses.DataPointUidsResponse
import responses.DataResponse
import responses.RecordsResponse
import savedstate.IntSavedState

@RunWith(RobolectricTestRunner::class)
class HealthParcelsTest {
    private fun message(write: CodedOutputStream.() -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        // flush is needed because CodedOutputStream buffers, so without it the array could come
        // back short or empty.
        CodedOutputStream.newInstance(bytes).apply(write).flush()
        return bytes.toByteArray()
    }

    /** Writes [bytes] the way the other side does: storage tag, then inline bytes (0) or shared memory (1). */
    private fun read(kind: Int, storage: Int, bytes: ByteArray?): Any? {
        val parcel = Parcel.obtain()
        parcel.writeInt(storage)
        if (storage == 1) {
            // The region is sized to the message, so the reader sees exactly those bytes; bytes
            // must not be null on this path.
            SharedMemory.create("message", bytes!!.size).use { memory ->
                val buffer = memory.mapReadWrite()
                buffer.put(bytes)
                SharedMemory.unmap(buffer)
                memory.writeToParcel(parcel, 0)
            }
        } else {
            // writeByteArray(null) writes length -1, which the null-bytes test expects to come
            // back as a null object.
            parcel.writeByteArray(bytes)
        }
        parcel.setDataPosition(0)
        return MultiTypeCreator(kind).createFromParcel(parcel).also { parcel.recycle() }
    }

    private val point = ByteString.copyFromUtf8("point")
    private val ids = message { writeString(1, "u1"); writeString(1, "u2"); writeString(2, "c1") }
    /**
     * Fields 1 to 4 carry package, number, text and flag, while CallerContext takes them as
     * package, text, number, flag.
     */
    private val caller = message { writeString(1, "com.example"); writeInt32(2, 7); writeString(3, "text"); writeBool(4, true) }
    private val points = message { writeBytes(1, point) }
    private val uids = message { writeString(1, "p1") }
    /**
     * Only field 5 is set; each proto kind must hand back these exact bytes.
     */
    private val other = message { writeString(5, "kept") }

    /**
     * One read per kind 0 to 7; kinds 5 to 7 give the response types.
     */
    private fun assertKinds(storage: Int) {
        assertArrayEquals(other, (read(0, storage, other) as ReadProtoRequest).proto.bytes)
        val delete = read(1, storage, ids) as DeleteByIdsRequest
        assertEquals(listOf("u1", "u2"), delete.uids)
        assertEquals(listOf("c1"), delete.clientIds)
        assertArrayEquals(other, (read(2, storage, other) as RangeProtoRequest).proto.bytes)
        val context = read(3, storage, caller) as CallerContext
        assertEquals(listOf("com.example", "text", 7, true), listOf(context.callingPackage, context.text, context.number, context.flag))
        assertEquals(listOf(point), (read(4, storage, points) as DataPointsRequest).dataPoints)
        assertArrayEquals(other, (read(5, storage, other) as DataResponse).proto.bytes)
        assertEquals(listOf("p1"), (read(6, storage, uids) as DataPointUidsResponse).uids)
        assertArrayEquals(other, (read(7, storage, other) as RecordsResponse).proto.bytes)
    }

    @Test
    fun inlineBytesGiveEachKindsType() = assertKinds(0)

    @Test
    fun sharedMemoryGivesTheSameObjects() = assertKinds(1)

    @Test
    fun nullBytesBadBytesAndUnknownStorage() {
        assertNull(read(3, 0, null))
        // Field 1 is declared with length 5 but only one byte follows, so parsing runs out of
        // input.
        assertThrows(InvalidProtocolBufferException::class.java) { read(1, 0, byteArrayOf(0x0A, 0x05, 0x41)) }
        // 0xFF starts a varint that never ends; the failure also occurs when the bytes arrive
        // through shared memory.
        assertThrows(InvalidProtocolBufferException::class.java) { read(6, 1, byteArrayOf(-1)) }
        val error = assertThrows(IllegalArgumentException::class.java) { read(5, 2, other) }
        assertEquals("Unknown storage: 2", error.message)
    }

    @Test
    fun savedStateKeepsItsValue() {
        val parcel = Parcel.obtain()
        // A null Parcelable makes the constructor read EMPTY_STATE as its super state.
        parcel.writeParcelable(null, 0)
        parcel.setDataPosition(0)
        val state = IntSavedState(parcel)
        state.savedValue = 42
        parcel.setDataPosition(0)
        state.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val read = IntSavedState.CREATOR.createFromParcel(parcel) as IntSavedState
        assertEquals(42, read.savedValue)
        assertEquals(AbsSavedState.EMPTY_STATE, read.superState)
        parcel.recycle()
    }
}
