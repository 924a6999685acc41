// Stand-in for the Health Connect client's response parcelables; each holds what its message carried.
package responses

import androidx.health.platform.client.proto.DataResponseProto
import androidx.health.platform.client.proto.RecordsResponseProto
import app.health.parcel.MultiTypeCreator
import parcelbase.BaseProtoParcelable

class DataResponse(val proto: DataResponseProto) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(5)
    }
}

class DataPointUidsResponse(val uids: List<String>) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(6)
    }
}

class RecordsResponse(val proto: RecordsResponseProto) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(7)
    }
}
