// Stand-in for the Health Connect client's protobuf messages, named by the parcel each one fills.
// Each message parses the protobuf wire format through protobuf-javalite's CodedInputStream, so
// bytes that are not a message throw InvalidProtocolBufferException. Field numbers read here:
// DeleteByIdsRequestProto uids 1, client ids 2; CallerContextProto calling package 1, number 2,
// text 3, flag 4; DataPointsRequestProto data points 1; DataPointUidsResponseProto data point
// uids 1. The other messages keep their bytes only.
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

    /**
     * A varint stored under a field read here makes this cast, or number()'s, throw
     * ClassCastException. Generated protobuf-javalite messages instead keep a field with the wrong
     * wire type as an unknown field.
     */
    protected fun messages(field: Int): List<ByteString> = fields[field].orEmpty().map { it as ByteString }

    protected fun strings(field: Int): List<String> = messages(field).map { it.toStringUtf8() }

    protected fun number(field: Int): Long = fields[field]?.last() as Long? ?: 0L
}

abstract class MessageParser<T>(private val make: (ByteArray) -> T) {
    fun parseFrom(bytes: ByteArray): T = make(bytes)
}

class ReadRequestProto(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<ReadRequestProto>(::ReadRequestProto)
}

class DeleteByIdsRequestProto(bytes: ByteArray) : ProtoMessage(bytes) {
    val uidsList: List<String> get() = strings(1)
    val clientIdsList: List<String> get() = strings(2)

    companion object : MessageParser<DeleteByIdsRequestProto>(::DeleteByIdsRequestProto)
}

class RangeRequestProto(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<RangeRequestProto>(::RangeRequestProto)
}

class CallerContextProto(bytes: ByteArray) : ProtoMessage(bytes) {
    val callingPackage: String get() = strings(1).lastOrNull() ?: ""

    val number: Int get() = number(2).toInt()

    val text: String get() = strings(3).lastOrNull() ?: ""

    val flag: Boolean get() = number(4) != 0L

    companion object : MessageParser<CallerContextProto>(::CallerContextProto)
}

class DataPointsRequestProto(bytes: ByteArray) : ProtoMessage(bytes) {
    val dataPointList: List<ByteString> get() = messages(1)

    companion object : MessageParser<DataPointsRequestProto>(::DataPointsRequestProto)
}

class DataResponseProto(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<DataResponseProto>(::DataResponseProto)
}

class DataPointUidsResponseProto(bytes: ByteArray) : ProtoMessage(bytes) {
    val dataPointUidList: List<String> get() = strings(1)

    companion object : MessageParser<DataPointUidsResponseProto>(::DataPointUidsResponseProto)
}

class RecordsResponseProto(bytes: ByteArray) : ProtoMessage(bytes) {
    companion object : MessageParser<RecordsResponseProto>(::RecordsResponseProto)
}
