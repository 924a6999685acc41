// Stand-in for the map library's reader of optional parcel values.
package mapparcels

import android.os.Parcel
import android.os.Parcelable

object ParcelReader {
    /** Marker 0 for null, else 1 and then the value. */
    @JvmStatic
    fun readParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? =
        if (parcel.readInt() == 0) null else creator.createFromParcel(parcel)
}
