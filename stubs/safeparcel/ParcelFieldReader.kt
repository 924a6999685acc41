// Stand-in for the Play services reader of its field-by-field parcel format. A field header int
// holds the field id in its low 16 bits and the size in its high 16 bits; high bits 0xFFFF mean the
// size follows as an int. An object starts with a header of id 0x4F45 whose size runs to its end.
package safeparcel

import android.os.BadParcelableException
import android.os.Parcel
import android.os.Parcelable

/**
 * Failed checks throw BadParcelableException in this stub, whereas the Play services reader throws
 * its own SafeParcelReader.ParseException, a RuntimeException subclass.
 */
object ParcelFieldReader {
    private const val OBJECT_HEADER = 0x4F45

    @JvmStatic
    fun readSize(parcel: Parcel, header: Int): Int =
        if (header and -0x10000 == -0x10000) parcel.readInt() else header ushr 16

    @JvmStatic
    fun readObjectHeader(parcel: Parcel): Int {
        val header = parcel.readInt()
        val size = readSize(parcel, header)
        val start = parcel.dataPosition()
        if (header and 0xFFFF != OBJECT_HEADER) {
            throw BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header))
        }
        val end = start + size
        if (end < start || end > parcel.dataSize()) {
            throw BadParcelableException("Size read is invalid start=$start end=$end")
        }
        return end
    }

    @JvmStatic
    fun skipField(parcel: Parcel, header: Int) {
        val size = readSize(parcel, header)
        parcel.setDataPosition(parcel.dataPosition() + size)
    }

    @JvmStatic
    fun ensureAtEnd(parcel: Parcel, end: Int) {
        if (parcel.dataPosition() != end) {
            throw BadParcelableException("Overread allowed size end=$end position=${parcel.dataPosition()}")
        }
    }

    @JvmStatic
    fun checkSize(parcel: Parcel, size: Int, expected: Int) {
        if (size != expected) {
            throw BadParcelableException("Expected size $expected got $size at ${parcel.dataPosition()}")
        }
    }

    @JvmStatic
    fun readBoolean(parcel: Parcel, header: Int): Boolean {
        checkSize(parcel, readSize(parcel, header), 4)
        return parcel.readInt() != 0
    }

    @JvmStatic
    fun readLong(parcel: Parcel, header: Int): Long {
        checkSize(parcel, readSize(parcel, header), 8)
        return parcel.readLong()
    }

    @JvmStatic
    fun readInteger(parcel: Parcel, header: Int): Int? {
        val size = readSize(parcel, header)
        if (size == 0) return null
        checkSize(parcel, size, 4)
        return parcel.readInt()
    }

    @JvmStatic
    fun readString(parcel: Parcel, header: Int): String? = readField(parcel, header) { parcel.readString() }

    @JvmStatic
    fun readByteArray(parcel: Parcel, header: Int): ByteArray? = readField(parcel, header) { parcel.createByteArray() }

    @JvmStatic
    fun readParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): Any? =
        readField(parcel, header) { creator.createFromParcel(parcel) }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<*>): ArrayList<T>? =
        readField(parcel, header) { parcel.createTypedArrayList(creator as Parcelable.Creator<Any>) as ArrayList<T>? }

    // Size 0 stands for null; otherwise the position is set to the field's end after the read.
    private inline fun <T> readField(parcel: Parcel, header: Int, read: () -> T): T? {
        val size = readSize(parcel, header)
        val start = parcel.dataPosition()
        if (size == 0) return null
        val value = read()
        parcel.setDataPosition(start + size)
        return value
    }
}
