// Stand-in for the Health Connect client's response parcelables; each holds what its message carried.
package responses

import androidx.health.platform.client.proto.U0_2
import androidx.health.platform.client.proto.X0_2
import app.health.parcel.MultiTypeCreator
import parcelbase.BaseProtoParcelable

class DataResponse(val proto: U0_2) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(5)
    }
}

class DataPointUidsResponse(val uids: List<String>) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(6)
    }
}

class RecordsResponse(val proto: X0_2) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(7)
    }
}
