/*
 * Lists records to delete by uid and by client id; MultiTypeCreator kind 1 rebuilds it.
 */
package app.health.parcel

import parcelbase.BaseProtoParcelable

/**
 * A delete request naming records by uid and by client id.
 */
class DeleteByIdsRequest(val uids: List<String>, val clientIds: List<String>) : BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(1)
    }
}
