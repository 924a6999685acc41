// Stand-in for Play services' FIDO (WebAuthn) parcelables: the options, entities, extensions and
// results that MultiTypeCreator reads, with the WebAuthn enumerations and their exceptions.
package fido

import android.os.Parcel
import android.os.Parcelable
import app.health.parcel.MultiTypeCreator
import com.google.android.gms.fido.common.Transport
import safeparcel.ParcelFieldReader

private fun <T> parse(values: Array<T>, value: String?, fail: (String?) -> Exception): T =
    values.firstOrNull { it.toString() == value } ?: throw fail(value)

enum class CredentialKind(private val value: String) {
    PUBLIC_KEY("public-key");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(10)

        @JvmStatic
        @Throws(UnsupportedCredentialKindException::class)
        fun fromString(value: String?) = parse(entries.toTypedArray(), value, ::UnsupportedCredentialKindException)
    }
}

enum class ConveyanceMode(private val value: String) {
    NONE("none"), INDIRECT("indirect"), DIRECT("direct"), ENTERPRISE("enterprise");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(23)

        @JvmStatic
        @Throws(UnsupportedConveyanceModeException::class)
        fun fromString(value: String?) = parse(entries.toTypedArray(), value, ::UnsupportedConveyanceModeException)
    }
}

enum class AttachmentMode(private val value: String) {
    PLATFORM("platform"), CROSS_PLATFORM("cross-platform");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(25)

        @JvmStatic
        @Throws(UnsupportedAttachmentModeException::class)
        fun fromString(value: String?) = parse(entries.toTypedArray(), value, ::UnsupportedAttachmentModeException)
    }
}

enum class ResidentKeyMode(private val value: String) {
    DISCOURAGED("discouraged"), PREFERRED("preferred"), REQUIRED("required");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(26)

        @JvmStatic
        @Throws(UnsupportedResidentKeyModeException::class)
        fun fromString(value: String?) = parse(entries.toTypedArray(), value, ::UnsupportedResidentKeyModeException)
    }
}

enum class VerificationMode(private val value: String) {
    REQUIRED("required"), PREFERRED("preferred"), DISCOURAGED("discouraged");

    override fun toString() = value

    companion object {
        @JvmField val CREATOR = MultiTypeCreator(29)

        @JvmStatic
        @Throws(UnsupportedVerificationModeException::class)
        fun fromString(value: String?) = parse(entries.toTypedArray(), value, ::UnsupportedVerificationModeException)
    }
}

class UnsupportedCredentialKindException(value: String?) : Exception("Credential kind $value not supported")

class UnsupportedConveyanceModeException(value: String?) : Exception("Conveyance mode $value not supported")

class UnsupportedAttachmentModeException(value: String?) : Exception("Attachment mode $value not supported")

class UnsupportedResidentKeyModeException(value: String?) : Exception("Resident key mode $value not supported")

class UnsupportedVerificationModeException(value: String?) : Exception("Verification mode $value not supported")

data class FlagExtension(val enabled: Boolean) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(11)
    }
}

data class LongValueExtension(val value: Long) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(12)
    }
}

data class ToggleExtension(val enabled: Boolean) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(13)
    }
}

data class SwitchExtension(val enabled: Boolean) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(14)
    }
}

data class StringValueExtension(val text: String?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(15)
    }
}

class ByteArraysExtension(val byteArrays: Array<ByteArray?>?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(16)
    }
}

class CredentialCreationOptions(
    val relyingParty: RelyingPartyEntity?,
    val user: UserEntity?,
    val challenge: ByteArray?,
    val parameters: List<CredentialParameters>?,
    val timeoutSeconds: Double?,
    val excludeList: List<CredentialDescriptor>?,
    val selection: AuthenticatorSelection?,
    val requestId: Int?,
    val tokenBinding: TokenBindingInfo?,
    val attestation: String?,
    val extensions: ExtensionSet?,
) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(17)
    }
}

class CredentialResult(
    val id: String?,
    val type: String?,
    val rawId: ByteArray?,
    val attestation: AttestationResponse?,
    val assertion: AssertionResponse?,
    val error: ErrorResponse?,
    val extensionResults: ExtensionResults?,
    val attachment: String?,
) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(18)
    }
}

class CredentialDescriptor(val type: String?, val id: ByteArray?, val transports: List<Transport>?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(19)
    }
}

data class CredentialParameters(val type: String?, val algorithm: Int) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(20)
    }
}

class CredentialRequestOptions(
    val challenge: ByteArray?,
    val timeoutSeconds: Double?,
    val relyingPartyId: String?,
    val allowList: List<CredentialDescriptor>?,
    val requestId: Int?,
    val tokenBinding: TokenBindingInfo?,
    val userVerification: String?,
    val extensions: ExtensionSet?,
    val longValue: Long?,
) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(21)
    }
}

data class RelyingPartyEntity(val id: String?, val name: String?, val icon: String?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(22)
    }
}

class UserEntity(val id: ByteArray?, val name: String?, val icon: String?, val displayName: String?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(24)
    }
}

data class TokenBindingInfo(val status: String?, val tokenId: String?) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(27)
    }
}

data class BooleanOption(val enabled: Boolean) {
    companion object {
        @JvmField val CREATOR = MultiTypeCreator(28)
    }
}

/** Reads an object whose fields nobody reads here: its header, then straight to its end. */
class SkippedObjectCreator<T>(private val make: () -> T) : Parcelable.Creator<T> {
    /**
     * Unlike a Play services creator, which reads each field into the new object, this sets the
     * position to what readObjectHeader returns and builds the object from its no-argument
     * constructor, so every field in the parcel is dropped.
     */
    override fun createFromParcel(source: Parcel): T {
        source.setDataPosition(ParcelFieldReader.readObjectHeader(source))
        return make()
    }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) = arrayOfNulls<Any>(size) as Array<T>
}

/**
 * Play services' selection criteria carry the attachment and resident key choices; this class
 * keeps none of them, so CredentialCreationOptions.selection is at most an empty object.
 */
class AuthenticatorSelection {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::AuthenticatorSelection)
    }
}

class ExtensionSet {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::ExtensionSet)
    }
}

class AttestationResponse {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::AttestationResponse)
    }
}

class AssertionResponse {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::AssertionResponse)
    }
}

/**
 * Play services' error response carries an error code and a message; this one keeps neither, so
 * CredentialResult.error holds no reason for the failure.
 */
class ErrorResponse {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::ErrorResponse)
    }
}

class ExtensionResults {
    companion object {
        @JvmField val CREATOR = SkippedObjectCreator(::ExtensionResults)
    }
}
