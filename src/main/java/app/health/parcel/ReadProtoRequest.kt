/*
 * Wraps a ReadRequestProto so it can cross a parcel; MultiTypeCreator kind 0 rebuilds it.
 */
package app.health.parcel

import androidx.health.platform.client.proto.ReadRequestProto
import parcelbase.BaseProtoParcelable

/**
 * A read request as its proto message.
 */
class ReadProtoRequest(val proto: ReadRequestProto) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(0)
    }
}
