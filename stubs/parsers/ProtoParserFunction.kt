// Stand-in for the Health Connect client's parser functions for messages kept in shared memory.
// Family 1 builds, for index 3 to 10, what MultiTypeCreator kinds 0 to 7 build from inline bytes.
package parsers

import androidx.health.platform.client.proto.CallerContextProto
import androidx.health.platform.client.proto.DataPointUidsResponseProto
import androidx.health.platform.client.proto.DataPointsRequestProto
import androidx.health.platform.client.proto.DataResponseProto
import androidx.health.platform.client.proto.DeleteByIdsRequestProto
import androidx.health.platform.client.proto.RangeRequestProto
import androidx.health.platform.client.proto.ReadRequestProto
import androidx.health.platform.client.proto.RecordsResponseProto
import app.health.parcel.CallerContext
import app.health.parcel.DataPointsRequest
import app.health.parcel.DeleteByIdsRequest
import app.health.parcel.RangeProtoRequest
import app.health.parcel.ReadProtoRequest
import responses.DataPointUidsResponse
import responses.DataResponse
import responses.RecordsResponse

class ProtoParserFunction(val kind: Int, val index: Int) : (ByteArray) -> Any {
    override fun invoke(bytes: ByteArray): Any {
        require(kind == 1) { "Unknown parser family: $kind" }
        return when (index) {
            3 -> ReadProtoRequest(ReadRequestProto.parseFrom(bytes))
            4 -> DeleteByIdsRequestProto.parseFrom(bytes).let { DeleteByIdsRequest(it.uidsList, it.clientIdsList) }
            5 -> RangeProtoRequest(RangeRequestProto.parseFrom(bytes))
            6 -> CallerContextProto.parseFrom(bytes).let { CallerContext(it.callingPackage, it.text, it.number, it.flag) }
            7 -> DataPointsRequest(DataPointsRequestProto.parseFrom(bytes).dataPointList)
            8 -> DataResponse(DataResponseProto.parseFrom(bytes))
            9 -> DataPointUidsResponse(DataPointUidsResponseProto.parseFrom(bytes).dataPointUidList)
            10 -> RecordsResponse(RecordsResponseProto.parseFrom(bytes))
            else -> throw IllegalArgumentException("Unknown parser: $index")
        }
    }
}
