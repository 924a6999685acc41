/*
 * Carries data points as raw message bytes, one ByteString each; MultiTypeCreator kind 4 rebuilds
 * it from a parcel.
 */
package app.health.parcel

import com.google.protobuf.ByteString
import parcelbase.BaseProtoParcelable

/**
 * A request carrying data points, each kept as its message bytes.
 */
class DataPointsRequest(val dataPoints: List<ByteString>) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(4)
    }
}
