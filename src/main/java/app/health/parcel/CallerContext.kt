/*
 * Holds the calling package plus the text, number and flag from its message; MultiTypeCreator kind
 * 3 rebuilds it.
 */
package app.health.parcel

import parcelbase.BaseProtoParcelable

/**
 * Who calls: the calling package, with the text, number and flag its message carried.
 */
class CallerContext(val callingPackage: String, val text: String, val number: Int, val flag: Boolean) :
    BaseProtoParcelable() {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(3)
    }
}
