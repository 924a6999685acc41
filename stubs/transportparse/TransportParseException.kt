// Stand-in for Play services' checked exception for an unknown FIDO transport.
package transportparse

class TransportParseException(value: String?) : Exception("Transport $value not supported")
