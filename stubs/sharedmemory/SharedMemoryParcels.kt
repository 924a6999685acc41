// Stand-in for the Health Connect client's reader of messages passed in an android.os.SharedMemory.
package sharedmemory

import android.os.Parcel
import android.os.SharedMemory

object SharedMemoryParcels {
    @JvmStatic
    fun readFromSharedMemory(parcel: Parcel, parser: (ByteArray) -> Any): Any {
        SharedMemory.CREATOR.createFromParcel(parcel).use { memory ->
            val buffer = memory.mapReadOnly()
            try {
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                return parser(bytes)
            } finally {
                SharedMemory.unmap(buffer)
            }
        }
    }
}
