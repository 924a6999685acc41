/*
 * Wraps a RangeRequestProto so it can cross a parcel; MultiTypeCreator kind 2 rebuilds it.
 */
package app.health.parcel

import androidx.health.platform.client.proto.RangeRequestProto
import parcelbase.BaseProtoParcelable

/**
 * A range request as its proto message.
 */
class RangeProtoRequest(val proto: RangeRequestProto) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(2)
    }
}
