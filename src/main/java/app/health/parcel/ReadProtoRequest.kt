package app.health.parcel

import androidx.health.platform.client.proto.L0_2
import parcelbase.BaseProtoParcelable

/**
 * A read request as its proto message.
 */
class ReadProtoRequest(val proto: L0_2) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(0)
    }
}
