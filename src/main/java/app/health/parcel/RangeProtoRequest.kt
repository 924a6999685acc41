package app.health.parcel

import androidx.health.platform.client.proto.P0_2
import parcelbase.BaseProtoParcelable

/**
 * A range request as its proto message.
 */
class RangeProtoRequest(val proto: P0_2) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(2)
    }
}
