// Stand-in for Play services' request parcelables, each carrying one value.
package requests

import android.os.Parcel
import android.os.Parcelable

open class ValueRequest(val value: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(value)
}

class PrimaryRequest(value: String?) : ValueRequest(value)

class SecondaryRequest(value: String?) : ValueRequest(value)
