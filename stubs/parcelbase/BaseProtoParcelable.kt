// Stand-in for the Health Connect client's base of its proto-carrying parcelables.
package parcelbase

abstract class BaseProtoParcelable
