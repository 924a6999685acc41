// Stand-in for the Health Connect client's parser functions for messages kept in shared memory.
// Family 1 builds, for index 3 to 10, what MultiTypeCreator kinds 0 to 7 build from inline bytes.
package parsers

import androidx.health.platform.client.proto.L0_2
import androidx.health.platform.client.proto.N0
import androidx.health.platform.client.proto.P0_2
import androidx.health.platform.client.proto.R0_2
import androidx.health.platform.client.proto.T0_2
import androidx.health.platform.client.proto.U0_2
import androidx.health.platform.client.proto.W0_2
import androidx.health.platform.client.proto.X0_2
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
            3 -> ReadProtoRequest(L0_2.parseFrom(bytes))
            4 -> N0.parseFrom(bytes).let { DeleteByIdsRequest(it.uidsList, it.clientIdsList) }
            5 -> RangeProtoRequest(P0_2.parseFrom(bytes))
            6 -> R0_2.parseFrom(bytes).let { CallerContext(it.callingPackage, it.y(), it.z(), it.x()) }
            7 -> DataPointsRequest(T0_2.parseFrom(bytes).dataPointList)
            8 -> DataResponse(U0_2.parseFrom(bytes))
            9 -> DataPointUidsResponse(W0_2.parseFrom(bytes).dataPointUidList)
            10 -> RecordsResponse(X0_2.parseFrom(bytes))
            else -> throw IllegalArgumentException("Unknown parser: $index")
        }
    }
}
