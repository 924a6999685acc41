// Stand-in for the Health Connect client's protobuf messages (their names are those of a shrunk
// library build). Each message parses the protobuf wire format through protobuf-javalite's
// CodedInputStream, so bytes that are not a message throw InvalidProtocolBufferException.
// Field numbers read here: N0 uids 1, client ids 2; R0_2 calling package 1, z() 2, y() 3, x() 4;
// T0_2 data points 1; W0_2 data point uids 1. The other messages keep their bytes only.
package androidx.health.platform.client.proto

import com.google.protobuf.ByteString
import com.google.protobuf.CodedInputStream
import com.google.protobuf.WireFormat

abstract class ProtoMessage(val bytes: ByteArray) {
    private val fields = HashMap<Int, MutableList<Any>>()

    init {
        val input = CodedInputStream.newInstance(bytes)
        var tag = input.readTag()
        while (tag != 0) {
            val value: Any? = when (WireFormat.getTagWireType(tag)) {
                WireFormat.WIRETYPE_VARINT -> input.readInt64()
                WireFormat.WIRETYPE_LENGTH_DELIMITED -> input.readBytes()
                else -> null.also { input.skipField(tag) }
            }
            if (value != null) fields.getOrPut(WireFormat.getTagFieldNumber(tag)) { ArrayList() }.add(value)
            tag = input.readTag()
        }
    }

    protected fun messages(field: Int): List<ByteString> = fields[field].orEmpty().map { it as ByteString }

    protected fun strings(field: Int): List<String> = messages(field).map { it.toStringUtf8() }

    protected fun number(field: Int): Long = fields[field]?.last() as Long? ?: 0L
}

abstract class MessageParser<T>(private val make: (ByteArray) -> T) {
    fun parseFrom(bytes: ByteArray): T = make(bytes)
}

class L0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<L0_2>(::L0_2)
}

class N0(bytes: ByteArray) : ProtoMessage(bytes) {
    val uidsList: List<String> get() = strings(1)
    val clientIdsList: List<String> get() = strings(2)

    companion object : MessageParser<N0>(::N0)
}

class P0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<P0_2>(::P0_2)
}

class R0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    val callingPackage: String get() = strings(1).lastOrNull() ?: ""

    fun z(): Int = number(2).toInt()

    fun y(): String = strings(3).lastOrNull() ?: ""

    fun x(): Boolean = number(4) != 0L

    companion object : MessageParser<R0_2>(::R0_2)
}

class T0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    val dataPointList: List<ByteString> get() = messages(1)

    companion object : MessageParser<T0_2>(::T0_2)
}

class U0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<U0_2>(::U0_2)
}

class W0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    val dataPointUidList: List<String> get() = strings(1)

    companion object : MessageParser<W0_2>(::W0_2)
}

class X0_2(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<X0_2>(::X0_2)
}
