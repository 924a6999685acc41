// Stand-in for a crypto library's immutable bytes.
package cryptobytes

class Bytes private constructor(private val data: ByteArray) {
    fun toByteArray(): ByteArray = data.copyOf()

    companion object {
        /** Keeps a private copy of [bytes]. */
        @JvmStatic
        fun copyFrom(bytes: ByteArray) = Bytes(bytes.copyOf())
    }
}
