/*
 * Builds objects from Android Parcels for 29 kinds chosen by the integer given at construction,
 * and allocates typed arrays for the same kinds. Kinds 0 to 7 read a storage marker and then
 * either parse proto bytes stored inline or hand the parcel to SharedMemoryParcels. Kind 8 builds
 * a saved-state object plus one int. The enum-like kinds turn a single string into a value. The
 * rest walk a stream of numbered fields, one at a time, up to an end position. createFromParcel
 * and newArray use the same kind numbers, so both must change together when a kind is added or
 * renumbered.
 */
package app.health.parcel

import fido.AssertionResponse
import fido.AttachmentMode
import fido.AttestationResponse
import fido.AuthenticatorSelection
import fido.BooleanOption
import fido.ByteArraysExtension
import fido.ConveyanceMode
import fido.CredentialCreationOptions
import fido.CredentialDescriptor
import fido.CredentialKind
import fido.CredentialParameters
import fido.CredentialRequestOptions
import fido.CredentialResult
import fido.ErrorResponse
import fido.ExtensionResults
import fido.ExtensionSet
import fido.FlagExtension
import fido.LongValueExtension
import fido.RelyingPartyEntity
import fido.ResidentKeyMode
import fido.StringValueExtension
import fido.SwitchExtension
import fido.ToggleExtension
import fido.TokenBindingInfo
import fido.UnsupportedAttachmentModeException
import fido.UnsupportedConveyanceModeException
import fido.UnsupportedCredentialKindException
import fido.UnsupportedResidentKeyModeException
import fido.UnsupportedVerificationModeException
import fido.UserEntity
import fido.VerificationMode

import android.os.Parcel
import android.os.Parcelable

import androidx.health.platform.client.proto.CallerContextProto
import androidx.health.platform.client.proto.DataPointUidsResponseProto
import androidx.health.platform.client.proto.DataPointsRequestProto
import androidx.health.platform.client.proto.DataResponseProto
import androidx.health.platform.client.proto.DeleteByIdsRequestProto
import androidx.health.platform.client.proto.RangeRequestProto
import androidx.health.platform.client.proto.ReadRequestProto
import androidx.health.platform.client.proto.RecordsResponseProto

import com.google.android.gms.fido.common.Transport

import parcelbase.BaseProtoParcelable
import parsers.ProtoParserFunction
import responses.DataPointUidsResponse
import responses.DataResponse
import responses.RecordsResponse
import safeparcel.ParcelFieldReader
import savedstate.IntSavedState
import sharedmemory.SharedMemoryParcels
import transportparse.TransportParseException

/*
 * Parcelable.Creator shared by several parcelable types; [kind] selects
 * which type is read from or allocated for a parcel.
 * */

class MultiTypeCreator(private val kind: Int) : Parcelable.Creator<Any> {
    /**
     * Reads one object from source in the layout selected by kind. The read order in each branch
     * must match the order the writer used, because Parcel has no field names and each read
     * advances the data position. Kinds 0 to 7 may return null when the inline byte array is null.
     * Other failures surface as exceptions: IllegalArgumentException for an unknown storage
     * marker, RuntimeException wrapping a parse exception for the string kinds, and whatever
     * ParcelFieldReader throws for malformed field streams.
     */
    override fun createFromParcel(source: Parcel): Any? {

        // Every value of kind outside 0 to 28 falls to the final else branch, including negative
        // values. Such a creator always reads a VerificationMode string, and newArray allocates
        // VerificationMode arrays for the same values.
        return when (kind) {
            // Kinds 0 to 7 share one shape: a leading int picks the storage. A value of 0 means a
            // length-prefixed byte array follows and is parsed as that kind's proto. A value of 1
            // defers to SharedMemoryParcels with a kind-specific parser. For example, a parcel
            // holding 0 then a non-null byte array becomes
            // ReadProtoRequest(ReadRequestProto.parseFrom(bytes)).
            0 -> {
                // The storage int is consumed before either branch runs, so both the inline and
                // the shared-memory paths start reading just after it.
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        // A null array, as written for a null byte array, makes the whole result
                        // null instead of an empty proto. Callers of this creator therefore have
                        // to accept a null element.
                        if (byteArray != null) {
                            val proto = ReadRequestProto.parseFrom(byteArray)
                            ReadProtoRequest(proto)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        // The returned object is cast to BaseProtoParcelable?. If
                        // SharedMemoryParcels yields anything else, a ClassCastException is thrown
                        // here, while a null result passes through as null.
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 3),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            1 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = DeleteByIdsRequestProto.parseFrom(byteArray)
                            // Only the two repeated id lists of the proto are kept; the proto
                            // object itself is not stored in the result.
                            DeleteByIdsRequest(proto.uidsList, proto.clientIdsList)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 4),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // Same storage switch as kind 0. The inline path wraps a RangeRequestProto, and the
            // shared-memory path passes its own parser arguments.
            2 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = RangeRequestProto.parseFrom(byteArray)
                            RangeProtoRequest(proto)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 5),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // Inline payloads are parsed as CallerContextProto and unpacked field by field into a
            // CallerContext.
            3 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = CallerContextProto.parseFrom(byteArray)
                            // The proto getters are read into locals so the constructor call below
                            // can list them in its own argument order.
                            val callingPackage = proto.callingPackage
                            val intValue = proto.number
                            val textValue = proto.text
                            val flag = proto.flag
                            // Arguments are passed as callingPackage, text, number, flag, which
                            // differs from the order they are read above. Keep this order when
                            // touching either side.
                            CallerContext(
                                callingPackage,
                                textValue,
                                intValue,
                                flag,
                            )
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 6),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // The inline path keeps only the repeated data point list from the proto.
            4 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = DataPointsRequestProto.parseFrom(byteArray)
                            DataPointsRequest(proto.dataPointList)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 7),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // Same storage switch. The inline path passes the whole parsed DataResponseProto to
            // DataResponse.
            5 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = DataResponseProto.parseFrom(byteArray)
                            DataResponse(proto)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 8),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // The inline path keeps only the repeated data point uid list of the parsed proto.
            6 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = DataPointUidsResponseProto.parseFrom(byteArray)
                            DataPointUidsResponse(proto.dataPointUidList)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 9),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // Same storage switch. The inline path passes the parsed RecordsResponseProto to
            // RecordsResponse.
            7 -> {
                when (val storage = source.readInt()) {
                    0 -> {
                        // Payload stored inline as proto bytes
                        val byteArray = source.createByteArray()
                        if (byteArray != null) {
                            val proto = RecordsResponseProto.parseFrom(byteArray)
                            RecordsResponse(proto)
                        } else {
                            null
                        }
                    }

                    1 -> {
                        SharedMemoryParcels.readFromSharedMemory(
                            source,
                            ProtoParserFunction(1, 10),
                        ) as BaseProtoParcelable?
                    }

                    else -> throw IllegalArgumentException("Unknown storage: $storage")
                }
            }

            // The saved-state object receives the parcel first, and one more int is then read into
            // savedValue. Whatever the constructor consumes from source therefore has to sit ahead
            // of that int in the stream.
            8 -> {
                val savedState = IntSavedState(source)
                savedState.savedValue = source.readInt()
                savedState
            }

            // A single string is read and mapped to a Transport. A TransportParseException is
            // rethrown as an unchecked RuntimeException with the original as its cause, so callers
            // of createFromParcel see no checked exception.
            9 -> {
                try {
                    Transport.fromString(source.readString())
                } catch (e: TransportParseException) {
                    throw RuntimeException(e)
                }
            }

            // Same string-to-value pattern for CredentialKind, wrapping
            // UnsupportedCredentialKindException the same way.
            10 -> {
                try {
                    CredentialKind.fromString(source.readString())
                } catch (e: UnsupportedCredentialKindException) {
                    throw RuntimeException(e)
                }
            }

            // Kinds 11 to 28, apart from the string kinds, read a field stream. readObjectHeader
            // gives the absolute end position. Each loop pass reads one int header and dispatches
            // on its low 16 bits as the field id. Unknown ids are skipped, and ensureAtEnd checks
            // the result against end afterwards. Fields that never appear keep their defaults, and
            // a repeated id overwrites the earlier value.
            11 -> {
                var enabled = false
                var header: Int
                // The returned value is a position in source, not a length, so the loop compares
                // it directly with dataPosition().
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    // Masking with 0xFFFF keeps only the low 16 bits as the field id. The full
                    // header is still passed to the reader, which takes the remaining details from
                    // it.
                    when (header and 0xFFFF) {
                        1 -> {
                            enabled = ParcelFieldReader.readBoolean(source, header)
                        }

                        else -> {
                            // Skipping, rather than failing, lets a stream that carries extra
                            // field ids still decode into the fields this branch knows.
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                // This runs after the loop ends, so its check covers the case where the last field
                // read moved the position past end.
                ParcelFieldReader.ensureAtEnd(source, end)

                // If field 1 is absent, enabled stays false.
                FlagExtension(enabled)
            }

            // Field 1 holds a long. Without that field the extension is built with 0.
            12 -> {
                var value: Long = 0
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            value = ParcelFieldReader.readLong(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                LongValueExtension(value)
            }

            // Same single-boolean layout as kind 11, with false as the default, but the result is
            // built as a ToggleExtension.
            13 -> {
                var enabled = false
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            enabled = ParcelFieldReader.readBoolean(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                ToggleExtension(enabled)
            }

            // Same single-boolean layout again, producing a SwitchExtension.
            14 -> {
                var enabled = false
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            enabled = ParcelFieldReader.readBoolean(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                SwitchExtension(enabled)
            }

            // Field 1 holds a string. If the field is absent, the extension receives null.
            15 -> {
                var text: String? = null
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            text = ParcelFieldReader.readString(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                StringValueExtension(text)
            }

            // Field 1 holds an array of byte arrays, read by hand instead of through a
            // ParcelFieldReader helper.
            16 -> {
                var byteArrays: Array<ByteArray?>? = null
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            // start records the position just after the size has been read, so
                            // start + size marks the end of this field's payload.
                            val size = ParcelFieldReader.readSize(source, header)
                            val start = source.dataPosition()
                            // A zero-length field stands for a null array. The loop continues
                            // without reading any count.
                            if (size == 0) {
                                byteArrays = null
                                continue
                            }
                            // The first int of the payload is the number of arrays. A negative
                            // count makes arrayOfNulls throw NegativeArraySizeException.
                            val arrays =
                                source.readInt().let {
                                    arrayOfNulls<ByteArray>(it)
                                }
                            // Each element is a length-prefixed byte array and may itself be null.
                            // For example, a count of 2 followed by arrays of 3 and 4 bytes takes
                            // 4 + (4 + 4) + (4 + 4) = 20 bytes with Parcel's 4-byte padding.
                            for (index in 0..<arrays.size) {
                                arrays[index] = source.createByteArray()
                            }
                            byteArrays = arrays
                            // Jumping to start + size leaves the position at the field's declared
                            // end regardless of how many bytes the element reads consumed. In the
                            // 20-byte example, the position ends at start + 20 either way.
                            source.setDataPosition(start + size)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                ByteArraysExtension(byteArrays)
            }

            // Field ids for this kind start at 2, so a field 1 goes to skipField. Nested objects
            // are read with each type's own CREATOR, and all fields default to null.
            17 -> {
                var relyingParty: RelyingPartyEntity? = null
                var user: UserEntity? = null
                var challenge: ByteArray? = null
                var parameters: ArrayList<CredentialParameters>? = null
                var timeout: Double? = null
                var excludeList: ArrayList<CredentialDescriptor>? = null
                var selection: AuthenticatorSelection? = null
                var requestId: Int? = null
                var tokenBinding: TokenBindingInfo? = null
                var attestation: String? = null
                var extensions: ExtensionSet? = null
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        // readParcelable is given RelyingPartyEntity.CREATOR, which may itself be
                        // one of these creators, so decoding nests through the same when branches.
                        2 -> {
                            relyingParty =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    RelyingPartyEntity.CREATOR,
                                ) as RelyingPartyEntity?
                        }

                        3 -> {
                            user =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    UserEntity.CREATOR,
                                ) as UserEntity?
                        }

                        4 -> {
                            challenge = ParcelFieldReader.readByteArray(source, header)
                        }

                        // The list elements are decoded by CredentialParameters.CREATOR. Its
                        // branch requires field 3 in every element.
                        5 -> {
                            parameters =
                                ParcelFieldReader.readTypedList(
                                    source,
                                    header,
                                    CredentialParameters.CREATOR,
                                )
                        }

                        // A size of 0 means the timeout is absent and stays null. Otherwise 8
                        // bytes are read as a double, for example a field of size 8 yielding one
                        // double value.
                        6 -> {
                            val size = ParcelFieldReader.readSize(source, header)
                            if (size == 0) {
                                timeout = null
                                continue
                            }
                            // Unlike the byte-array field, the position is not reset to start +
                            // size afterwards, so reading relies on this check.
                            ParcelFieldReader.checkSize(source, size, Double.SIZE_BYTES)
                            timeout = source.readDouble()
                        }

                        7 -> {
                            excludeList =
                                ParcelFieldReader.readTypedList(
                                    source,
                                    header,
                                    CredentialDescriptor.CREATOR,
                                )
                        }

                        8 -> {
                            selection =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    AuthenticatorSelection.CREATOR,
                                ) as AuthenticatorSelection?
                        }

                        // readInteger returns a boxed Int, so a request id that never appears
                        // stays null instead of 0.
                        9 -> {
                            requestId = ParcelFieldReader.readInteger(source, header)
                        }

                        10 -> {
                            tokenBinding =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    TokenBindingInfo.CREATOR,
                                ) as TokenBindingInfo?
                        }

                        11 -> {
                            attestation = ParcelFieldReader.readString(source, header)
                        }

                        12 -> {
                            extensions =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    ExtensionSet.CREATOR,
                                ) as ExtensionSet?
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                // All eleven locals are passed positionally below, so their order must match the
                // CredentialCreationOptions constructor.
                ParcelFieldReader.ensureAtEnd(source, end)

                // Any field missing from the stream is passed as null, so the constructor has to
                // accept null for each of them.
                CredentialCreationOptions(
                    relyingParty,
                    user,
                    challenge,
                    parameters,
                    timeout,
                    excludeList,
                    selection,
                    requestId,
                    tokenBinding,
                    attestation,
                    extensions,
                )
            }

            // Unlike kinds 17 and 19 to 27, field ids here start at 1. The response parts are
            // separate optional nested objects, so all of them start as null.
            18 -> {
                var id: String? = null
                var type: String? = null
                var rawId: ByteArray? = null
                var attestation: AttestationResponse? = null
                var assertion: AssertionResponse? = null
                var error: ErrorResponse? = null
                var extensionResults: ExtensionResults? = null
                var attachment: String? = null
                var header: Int
                val end: Int = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    // Fields 4, 5 and 6 are independent assignments. A stream may carry any
                    // combination of attestation, assertion and error, and each is kept as read.
                    when (header and 0xFFFF) {
                        1 -> {
                            id = ParcelFieldReader.readString(source, header)
                        }

                        2 -> {
                            type = ParcelFieldReader.readString(source, header)
                        }

                        3 -> {
                            rawId = ParcelFieldReader.readByteArray(source, header)
                        }

                        4 -> {
                            attestation =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    AttestationResponse.CREATOR,
                                ) as AttestationResponse?
                        }

                        5 -> {
                            assertion =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    AssertionResponse.CREATOR,
                                ) as AssertionResponse?
                        }

                        6 -> {
                            error =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    ErrorResponse.CREATOR,
                                ) as ErrorResponse?
                        }

                        7 -> {
                            extensionResults =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    ExtensionResults.CREATOR,
                                ) as ExtensionResults?
                        }

                        8 -> {
                            attachment = ParcelFieldReader.readString(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                // The eight values are passed in the same order as their field ids 1 to 8.
                CredentialResult(
                    id,
                    type,
                    rawId,
                    attestation,
                    assertion,
                    error,
                    extensionResults,
                    attachment,
                )
            }

            // Field 4 decodes its elements with Transport.CREATOR, which reads each transport as a
            // single string.
            19 -> {
                var type: String? = null
                var id: ByteArray? = null
                var transports: ArrayList<Transport>? = null
                var header: Int
                val end: Int = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            type = ParcelFieldReader.readString(source, header)
                        }

                        3 -> {
                            id = ParcelFieldReader.readByteArray(source, header)
                        }

                        4 -> {
                            transports =
                                ParcelFieldReader.readTypedList(
                                    source,
                                    header,
                                    Transport.CREATOR,
                                )
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }

                ParcelFieldReader.ensureAtEnd(source, end)

                // Fields that never appear reach the constructor as null, including the transports
                // list.
                CredentialDescriptor(
                    type,
                    id,
                    transports,
                )
            }

            // Field 2 is a string and field 3 a boxed integer. Both start as null.
            20 -> {
                var type: String? = null
                var algorithm: Int? = null
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            type = ParcelFieldReader.readString(source, header)
                        }

                        3 -> {
                            algorithm = ParcelFieldReader.readInteger(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }

                // ensureAtEnd runs before the null check on algorithm, so a stream that overruns
                // end fails there first.
                ParcelFieldReader.ensureAtEnd(source, end)

                // A stream without field 3 leaves algorithm null, and !! then throws
                // NullPointerException. No default algorithm exists.
                CredentialParameters(
                    type,
                    algorithm!!,
                )
            }

            // Field ids start at 2. Fields 3 and 10 are fixed-size numbers read by hand with a
            // zero-size check, while the rest go through ParcelFieldReader helpers.
            21 -> {
                var challenge: ByteArray? = null
                var timeout: Double? = null
                var relyingPartyId: String? = null
                var allowList: ArrayList<CredentialDescriptor>? = null
                var requestId: Int? = null
                var tokenBinding: TokenBindingInfo? = null
                var userVerification: String? = null
                var extensions: ExtensionSet? = null
                var longValue: Long? = null
                val end: Int = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    val header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            challenge = ParcelFieldReader.readByteArray(source, header)
                        }

                        // Same zero-size rule as the timeout of kind 17. A size of 0 leaves
                        // timeout null, and otherwise exactly one 8-byte double is read.
                        3 -> {
                            val size = ParcelFieldReader.readSize(source, header)
                            if (size == 0) {
                                timeout = null
                                continue
                            }
                            ParcelFieldReader.checkSize(source, size, Double.SIZE_BYTES)
                            timeout = source.readDouble()
                        }

                        4 -> {
                            relyingPartyId = ParcelFieldReader.readString(source, header)
                        }

                        5 -> {
                            allowList =
                                ParcelFieldReader.readTypedList(
                                    source,
                                    header,
                                    CredentialDescriptor.CREATOR,
                                )
                        }

                        6 -> {
                            requestId = ParcelFieldReader.readInteger(source, header)
                        }

                        7 -> {
                            tokenBinding =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    TokenBindingInfo.CREATOR,
                                ) as TokenBindingInfo?
                        }

                        8 -> {
                            userVerification = ParcelFieldReader.readString(source, header)
                        }

                        9 -> {
                            extensions =
                                ParcelFieldReader.readParcelable(
                                    source,
                                    header,
                                    ExtensionSet.CREATOR,
                                ) as ExtensionSet?
                        }

                        // The long field follows the same pattern with an 8-byte check, so a
                        // zero-size field stays null instead of 0.
                        10 -> {
                            val size = ParcelFieldReader.readSize(source, header)
                            if (size == 0) {
                                longValue = null
                                continue
                            }
                            // Long.SIZE_BYTES is 8, so, for example, a declared size of 8 passes
                            // and exactly one long is read.
                            ParcelFieldReader.checkSize(source, size, Long.SIZE_BYTES)
                            longValue = source.readLong()
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                // The nine values are passed in the order of their field ids 2 to 10.
                CredentialRequestOptions(
                    challenge,
                    timeout,
                    relyingPartyId,
                    allowList,
                    requestId,
                    tokenBinding,
                    userVerification,
                    extensions,
                    longValue,
                )
            }

            // Three optional strings under ids 2 to 4, each defaulting to null.
            22 -> {
                var id: String? = null
                var name: String? = null
                var icon: String? = null
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    val header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            id = ParcelFieldReader.readString(source, header)
                        }

                        3 -> {
                            name = ParcelFieldReader.readString(source, header)
                        }

                        4 -> {
                            icon = ParcelFieldReader.readString(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                RelyingPartyEntity(
                    id,
                    name,
                    icon,
                )
            }

            // A single string is mapped to a ConveyanceMode. An unsupported value is rethrown as
            // RuntimeException with the original as its cause.
            23 -> {
                try {
                    ConveyanceMode.fromString(source.readString())
                } catch (e: UnsupportedConveyanceModeException) {
                    throw RuntimeException(e)
                }
            }

            // The id is a byte array, while name, icon and displayName are strings, under ids 2 to
            // 5.
            24 -> {
                var id: ByteArray? = null
                var name: String? = null
                var icon: String? = null
                var displayName: String? = null
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    val header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            id = ParcelFieldReader.readByteArray(source, header)
                        }

                        3 -> {
                            name = ParcelFieldReader.readString(source, header)
                        }

                        4 -> {
                            icon = ParcelFieldReader.readString(source, header)
                        }

                        5 -> {
                            displayName = ParcelFieldReader.readString(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                UserEntity(
                    id,
                    name,
                    icon,
                    displayName,
                )
            }

            // Unlike the other string kinds, a null string read here is replaced before the call,
            // so AttachmentMode.fromString always receives a non-null argument.
            25 -> {
                try {
                    AttachmentMode.fromString(source.readString() ?: "")
                } catch (e: UnsupportedAttachmentModeException) {
                    throw RuntimeException(e)
                }
            }

            // Same string-to-value pattern for ResidentKeyMode, wrapping
            // UnsupportedResidentKeyModeException.
            26 -> {
                try {
                    ResidentKeyMode.fromString(source.readString())
                } catch (e: UnsupportedResidentKeyModeException) {
                    throw RuntimeException(e)
                }
            }

            // Two optional strings, status and tokenId, under ids 2 and 3, both defaulting to
            // null.
            27 -> {
                var status: String? = null
                var tokenId: String? = null
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    val header = source.readInt()

                    when (header and 0xFFFF) {
                        2 -> {
                            status = ParcelFieldReader.readString(source, header)
                        }

                        3 -> {
                            tokenId = ParcelFieldReader.readString(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                TokenBindingInfo(
                    status,
                    tokenId,
                )
            }

            // Same single-boolean layout as kinds 11, 13 and 14, producing a BooleanOption that
            // defaults to false.
            28 -> {
                var enabled = false
                var header: Int
                val end = ParcelFieldReader.readObjectHeader(source)
                while (source.dataPosition() < end) {
                    header = source.readInt()

                    when (header and 0xFFFF) {
                        1 -> {
                            enabled = ParcelFieldReader.readBoolean(source, header)
                        }

                        else -> {
                            ParcelFieldReader.skipField(source, header)
                        }
                    }
                }
                ParcelFieldReader.ensureAtEnd(source, end)

                BooleanOption(enabled)
            }

            else -> {
                // Reached for every kind not matched above. The string is mapped to a
                // VerificationMode, and an unsupported value is wrapped in RuntimeException.
                try {
                    VerificationMode.fromString(source.readString())
                } catch (e: UnsupportedVerificationModeException) {
                    throw RuntimeException(e)
                }
            }
        }
    }

    /**
     * Each branch creates an array whose runtime element type is the concrete class, then casts it
     * to Array<Any?>. The cast is unchecked, so storing an element of another type into the
     * returned array throws ArrayStoreException at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> {
        // The kind-to-type mapping mirrors createFromParcel, so an array from this creator can
        // hold exactly the objects the same kind decodes. Kinds 0 to 7 can also decode to null,
        // which these nullable arrays accept.
        return when (kind) {
            0 -> arrayOfNulls<ReadProtoRequest>(size)

            1 -> arrayOfNulls<DeleteByIdsRequest>(size)

            2 -> arrayOfNulls<RangeProtoRequest>(size)

            3 -> arrayOfNulls<CallerContext>(size)

            4 -> arrayOfNulls<DataPointsRequest>(size)

            5 -> arrayOfNulls<DataResponse>(size)

            6 -> arrayOfNulls<DataPointUidsResponse>(size)

            7 -> arrayOfNulls<RecordsResponse>(size)

            8 -> arrayOfNulls<IntSavedState>(size)

            // Transport arrays are allocated here even though Transport's own CREATOR is used for
            // lists in kind 19. The two paths do not share allocation.
            9 -> arrayOfNulls<Transport>(size)

            10 -> arrayOfNulls<CredentialKind>(size)

            11 -> arrayOfNulls<FlagExtension>(size)

            12 -> arrayOfNulls<LongValueExtension>(size)

            13 -> arrayOfNulls<ToggleExtension>(size)

            14 -> arrayOfNulls<SwitchExtension>(size)

            15 -> arrayOfNulls<StringValueExtension>(size)

            16 -> arrayOfNulls<ByteArraysExtension>(size)

            17 -> arrayOfNulls<CredentialCreationOptions>(size)

            18 -> arrayOfNulls<CredentialResult>(size)

            19 -> arrayOfNulls<CredentialDescriptor>(size)

            20 -> arrayOfNulls<CredentialParameters>(size)

            21 -> arrayOfNulls<CredentialRequestOptions>(size)

            22 -> arrayOfNulls<RelyingPartyEntity>(size)

            23 -> arrayOfNulls<ConveyanceMode>(size)

            24 -> arrayOfNulls<UserEntity>(size)

            25 -> arrayOfNulls<AttachmentMode>(size)

            26 -> arrayOfNulls<ResidentKeyMode>(size)

            27 -> arrayOfNulls<TokenBindingInfo>(size)

            // The last explicit kind is 28, and anything else falls to VerificationMode, matching
            // the else branch of createFromParcel.
            28 -> arrayOfNulls<BooleanOption>(size)

            else -> arrayOfNulls<VerificationMode>(size)
        } as Array<Any?>
    }
}
