/*
 * Hand-writes parcels in a header-and-size field layout and checks what MultiTypeCreator builds
 * from them for the FIDO kinds. field writes a header, reserves a size slot, runs its body and
 * then patches the size in. obj, string, bytes, int and list all go through field, so an obj
 * inside a field nests one object in another. read rewinds the parcel and decodes it with the
 * chosen kind.
 */
package app.health.parcel

import android.os.BadParcelableException
import android.os.Parcel
import com.google.android.gms.fido.common.Transport
import fido.AttachmentMode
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
import fido.VerificationMode
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transportparse.TransportParseException

@RunWith(RobolectricTestRunner::class)
class FidoParcelsTest {
    /** A field with its size after the header (high bits 0xFFFF), as the other side writes it. */
    private fun Parcel.field(id: Int, body: Parcel.() -> Unit) {
        // -0x10000 is 0xFFFF0000, so id must fit in the low 16 bits; id 2 gives 0xFFFF0002.
        writeInt(-0x10000 or id)
        val sizeAt = dataPosition()
        writeInt(0)
        val start = dataPosition()
        body()
        val end = dataPosition()
        setDataPosition(sizeAt)
        // Patches in the byte count that body wrote, for example 4 after a single writeInt, then
        // moves back to the end so the next field follows.
        writeInt(end - start)
        setDataPosition(end)
    }

    /**
     * The reader expects this header id on a whole object; with 0x1234 instead,
     * malformedObjectsFail gets a BadParcelableException.
     */
    private fun Parcel.obj(body: Parcel.() -> Unit) = field(0x4F45, body)

    private fun Parcel.string(id: Int, value: String) = field(id) { writeString(value) }

    private fun Parcel.bytes(id: Int, value: ByteArray) = field(id) { writeByteArray(value) }

    private fun Parcel.int(id: Int, value: Int) = field(id) { writeInt(value) }

    /**
     * The count comes first and each item follows an int 1, so two items write 2, 1, item, 1,
     * item.
     */
    private fun Parcel.list(id: Int, vararg items: Parcel.() -> Unit) = field(id) {
        writeInt(items.size)
        items.forEach { writeInt(1); it() }
    }

    /**
     * Rewinding to 0 is needed because writing leaves the position at the end, where the creator
     * would find nothing to read.
     */
    private fun read(kind: Int, write: Parcel.() -> Unit): Any? {
        val parcel = Parcel.obtain()
        parcel.write()
        parcel.setDataPosition(0)
        return MultiTypeCreator(kind).createFromParcel(parcel).also { parcel.recycle() }
    }

    /**
     * party fills fields 2 to 4 of a relying party and token fills fields 2 and 3 of a token
     * binding; later assertions read them back.
     */
    private val party: Parcel.() -> Unit = { obj { string(2, "example.com"); string(3, "Example"); string(4, "icon") } }
    private val token: Parcel.() -> Unit = { obj { string(2, "present"); string(3, "tid") } }
    /**
     * A public-key descriptor with a one-byte id and two transports, given as strings inside a
     * list.
     */
    private val descriptor: Parcel.() -> Unit = {
        obj { string(2, "public-key"); bytes(3, byteArrayOf(1)); list(4, { writeString("usb") }, { writeString("nfc") }) }
    }

    /**
     * Kinds 9, 10, 23, 25, 26 and 40 each read one string and return the matching constant.
     */
    @Test
    fun stringKindsGiveTheirConstantOrFail() {
        val known = mapOf(9 to Transport.HYBRID, 10 to CredentialKind.PUBLIC_KEY, 23 to ConveyanceMode.DIRECT,
            25 to AttachmentMode.CROSS_PLATFORM, 26 to ResidentKeyMode.REQUIRED, 40 to VerificationMode.PREFERRED)
        known.forEach { (kind, value) -> assertEquals(value, read(kind) { writeString(value.toString()) }) }
        // Kind -1 is checked for the verification-mode error; kind 40 reads that type, and kind 99
        // gives its array type in newArrayGivesEachKindsType.
        val errors = mapOf(9 to TransportParseException::class.java, 10 to UnsupportedCredentialKindException::class.java,
            23 to UnsupportedConveyanceModeException::class.java, 25 to UnsupportedAttachmentModeException::class.java,
            26 to UnsupportedResidentKeyModeException::class.java, -1 to UnsupportedVerificationModeException::class.java)
        for ((kind, type) in errors) {
            for (value in listOf("bogus", null)) {
                val error = assertThrows(RuntimeException::class.java) { read(kind) { writeString(value) } }
                // The creator wraps the parse failure, so the thrown RuntimeException carries the
                // type-specific exception as its cause, for an unknown string and for null alike.
                assertEquals(type, error.cause!!.javaClass)
            }
        }
        val attachment = assertThrows(RuntimeException::class.java) { read(25) { writeString(null) } }
        // The double space shows that a null string is written into the message as nothing rather
        // than rejected first.
        assertEquals("Attachment mode  not supported", attachment.cause!!.message)
    }

    /**
     * Each extension kind reads only field 1 and skips other fields by their size; without field 1
     * it keeps its default of false, 0 or null.
     */
    @Test
    fun extensionsReadFieldOneOrTheirDefault() {
        // The short header form: size 4 in the high bits, field 1.
        assertEquals(FlagExtension(true), read(11) { obj { string(9, "skipped"); writeInt(0x40001); writeInt(1) } })
        assertEquals(FlagExtension(false), read(11) { obj {} })
        assertEquals(LongValueExtension(5), read(12) { obj { field(1) { writeLong(5) } } })
        assertEquals(LongValueExtension(0), read(12) { obj {} })
        assertEquals(ToggleExtension(true), read(13) { obj { int(1, 1) } })
        assertEquals(SwitchExtension(true), read(14) { obj { int(1, 1) } })
        assertEquals(StringValueExtension("on"), read(15) { obj { string(1, "on") } })
        assertEquals(StringValueExtension(null), read(15) { obj {} })
        assertEquals(BooleanOption(true), read(28) { obj { int(1, 1) } })
        // Field 7 is skipped even though its value is 1, so the default false stands.
        assertEquals(BooleanOption(false), read(28) { obj { int(7, 1) } })
        // Field 1 holds a count and then that many byte arrays; a null array stays a null entry.
        val arrays = (read(16) { obj { field(1) { writeInt(2); writeByteArray(byteArrayOf(3)); writeByteArray(null) } } } as ByteArraysExtension).byteArrays!!
        assertArrayEquals(byteArrayOf(3), arrays[0])
        assertNull(arrays[1])
        // A zero-size field 1 gives a null list, not an empty one.
        assertNull((read(16) { obj { field(1) {} } } as ByteArraysExtension).byteArrays)
    }

    /**
     * Fields 2 to 12 of a kind 17 object, each checked once; 2, 3, 8, 10 and 12 hold nested
     * objects, and 5 and 7 hold lists of them.
     */
    @Test
    fun creationOptionsReadEveryField() {
        val options = read(17) {
            obj {
                field(2, party)
                field(3) { obj { bytes(2, byteArrayOf(9)); string(3, "user"); string(4, "face"); string(5, "User") } }
                bytes(4, byteArrayOf(7))
                list(5, { obj { string(2, "public-key"); int(3, -7) } })
                field(6) { writeDouble(30.0) }
                list(7, descriptor)
                field(8) { obj { int(2, 1) } }
                int(9, 4)
                field(10, token)
                string(11, "direct")
                field(12) { obj {} }
            }
        } as CredentialCreationOptions
        assertEquals(RelyingPartyEntity("example.com", "Example", "icon"), options.relyingParty)
        val user = options.user!!
        assertArrayEquals(byteArrayOf(9), user.id)
        assertEquals(listOf("user", "face", "User"), listOf(user.name, user.icon, user.displayName))
        assertArrayEquals(byteArrayOf(7), options.challenge)
        assertEquals(listOf(CredentialParameters("public-key", -7)), options.parameters)
        assertEquals(30.0, options.timeoutSeconds!!, 0.0)
        val excluded = options.excludeList!!.single()
        assertEquals("public-key", excluded.type)
        assertArrayEquals(byteArrayOf(1), excluded.id)
        assertEquals(listOf(Transport.USB, Transport.NFC), excluded.transports)
        assertTrue(options.selection is AuthenticatorSelection)
        assertEquals(4, options.requestId)
        assertEquals(TokenBindingInfo("present", "tid"), options.tokenBinding)
        assertEquals("direct", options.attestation)
        assertTrue(options.extensions is ExtensionSet)

        // A zero-size field 6 reads as a null timeout, while absent fields stay null.
        val empty = read(17) { obj { field(6) {} } } as CredentialCreationOptions
        assertNull(empty.relyingParty)
        assertNull(empty.timeoutSeconds)
        assertNull(empty.extensions)
    }

    /**
     * Fields 4 to 7 are empty objects, yet each still produces a non-null value.
     */
    @Test
    fun credentialResultReadsFieldsOneToEight() {
        val result = read(18) {
            obj {
                string(1, "id"); string(2, "public-key"); bytes(3, byteArrayOf(2))
                field(4) { obj {} }; field(5) { obj {} }; field(6) { obj {} }; field(7) { obj {} }
                string(8, "platform")
            }
        } as CredentialResult
        assertEquals(listOf("id", "public-key", "platform"), listOf(result.id, result.type, result.attachment))
        assertArrayEquals(byteArrayOf(2), result.rawId)
        assertNotNull(result.attestation)
        assertNotNull(result.assertion)
        assertNotNull(result.error)
        assertNotNull(result.extensionResults)
    }

    @Test
    fun requestOptionsReadFieldsTwoToTen() {
        val options = read(21) {
            obj {
                bytes(2, byteArrayOf(5)); field(3) { writeDouble(1.5) }; string(4, "example.com")
                list(5, descriptor); int(6, 3); field(7, token); string(8, "required")
                field(9) { obj {} }; field(10) { writeLong(11) }
            }
        } as CredentialRequestOptions
        assertArrayEquals(byteArrayOf(5), options.challenge)
        assertEquals(1.5, options.timeoutSeconds!!, 0.0)
        assertEquals(listOf("example.com", "required"), listOf(options.relyingPartyId, options.userVerification))
        assertEquals("public-key", options.allowList!!.single().type)
        assertEquals(3, options.requestId)
        assertEquals(TokenBindingInfo("present", "tid"), options.tokenBinding)
        assertNotNull(options.extensions)
        assertEquals(11L, options.longValue)
        // Zero-size fields 3 and 10 read as null, like field 6 of the creation options.
        val empty = read(21) { obj { field(3) {}; field(10) {} } } as CredentialRequestOptions
        assertNull(empty.timeoutSeconds)
        assertNull(empty.longValue)
    }

    @Test
    fun malformedObjectsFail() {
        // The outer header id is 0x1234, not the object id, so the object is rejected.
        assertThrows(BadParcelableException::class.java) { read(22) { field(0x1234) { string(2, "id") } } }
        // A short header inside the object claims 8 bytes for field 9, but the object's size
        // counts only that 4-byte header; the trailing long does not help.
        assertThrows(BadParcelableException::class.java) { read(27) { obj { writeInt((8 shl 16) or 9) }; writeLong(0) } }
        // Field 6 holds 4 bytes, which is neither 0 nor the 8 of a double.
        assertThrows(BadParcelableException::class.java) { read(17) { obj { field(6) { writeInt(1) } } } }
        // Kind 20 with only field 2 throws NullPointerException, so that kind needs more than
        // field 2.
        assertThrows(NullPointerException::class.java) { read(20) { obj { string(2, "public-key") } } }
    }

    /**
     * newArray returns an array whose component type matches the kind, filled with nulls.
     */
    @Test
    fun newArrayGivesEachKindsType() {
        val types = mapOf(0 to ReadProtoRequest::class.java, 3 to CallerContext::class.java, 9 to Transport::class.java,
            16 to ByteArraysExtension::class.java, 19 to CredentialDescriptor::class.java, 28 to BooleanOption::class.java,
            99 to VerificationMode::class.java)
        for ((kind, type) in types) {
            val array = MultiTypeCreator(kind).newArray(2)
            assertEquals(type, array.javaClass.componentType)
            assertEquals(listOf(null, null), array.toList())
        }
    }
}
