/*
 * Checks TaskAdapter in the roles that make no remote call, each chosen by the constructor's kind:
 * ContentInfo access, child-edge math for a layout manager (2), a credential callback resuming a
 * coroutine (3), Gson construction and reading (4), running a flow block (5) and cipher lookup
 * (6). It also checks the static wrapKeyBytes and collectionItem builders. Each test builds the
 * real platform or library object and compares what TaskAdapter reports against it.
 */
package app.sync

import android.content.ClipData
import android.view.ContentInfo
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo.CollectionItemInfo
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.internal.bind.TreeTypeAdapter
import coroutines.CancellableContinuation
import credentialerrors.CredentialException
import credentials.CredentialResponse
import crypto.EngineWrapper
import cryptobytes.Bytes
import flowinternal.SafeCollector
import flows.FlowCollector
import java.security.NoSuchAlgorithmException
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import keyaccess.SecretKeyAccess
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import recycler.LayoutManager
import recycler.LayoutParams

@RunWith(RobolectricTestRunner::class)
class TaskAdapterRolesTest {
    /**
     * Never instantiated; it only gives reflection the generic types EnumSet<TimeUnit> and
     * EnumSet<*>.
     */
    @Suppress("unused")
    private class Fields(val units: EnumSet<TimeUnit>, val any: EnumSet<*>)

    @Test
    fun contentInfoComesBack() {
        val clip = ClipData.newPlainText("label", "text")
        val info = ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD).setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build()
        val adapter = TaskAdapter(info)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, adapter.getFlags())
        assertSame(clip, adapter.getClip())
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, adapter.getSource())
        assertSame(info, adapter.getContentInfo())
        /**
         * toString wraps the ContentInfo's own string in ContentInfoCompat{...}.
         */
        assertEquals("ContentInfoCompat{$info}", adapter.toString())
    }

    @Test
    fun boundsFollowInsetsMarginsAndPadding() {
        val group = object : ViewGroup(RuntimeEnvironment.getApplication()) {
            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = Unit
        }
        group.setPadding(10, 0, 16, 0)
        val child = View(group.context)
        group.addView(child, LayoutParams(80, 50).apply {
            setMargins(8, 0, 8, 0)
            decorInsets.set(4, 0, 4, 0)
        })
        group.layout(0, 0, 400, 100)
        child.layout(20, 0, 100, 50)
        val adapter = TaskAdapter(2, LayoutManager(group))
        // With the child at 20 to 100, margins of 8 and decor insets of 4, leftEdge is 20 - 8 - 4
        // = 8 and rightEdge is 100 + 8 + 4 = 112; parentEnd is the width 400 less the right
        // padding 16, giving 384.
        assertEquals(8, adapter.leftEdge(child))
        assertEquals(112, adapter.rightEdge(child))
        assertEquals(384, adapter.parentEnd())
        assertSame(child, adapter.getChildAt(0))
        assertEquals(1, adapter.getChildCount())
    }

    @Test
    fun credentialCallbackResumesOnce() = runBlocking {
        val response = CredentialResponse()
        // The first of onResult or onError resumes the continuation and the later call is ignored,
        // so each order gives its first outcome.
        val result = suspendCancellableCoroutine<Any?> {
            val adapter = TaskAdapter(3, CancellableContinuation(it))
            adapter.onResult(response)
            adapter.onError(CredentialException("late"))
        }
        assertSame(response, result)
        val error = CredentialException("refused")
        val thrown = runCatching {
            suspendCancellableCoroutine<Any?> {
                val adapter = TaskAdapter(3, CancellableContinuation(it))
                adapter.onError(error)
                adapter.onResult(response)
            }
        }.exceptionOrNull()
        // The error comes out as the coroutine's exception with its message and type intact.
        assertEquals("refused", thrown?.message)
        assertTrue(thrown is CredentialException)
    }

    @Test
    fun gsonConstructsEnumSetsAndReadsValues() {
        val units = Fields::class.java.getDeclaredField("units").genericType
        assertEquals(EnumSet.noneOf(TimeUnit::class.java), TaskAdapter(4, units).construct())
        // Only a parameterised EnumSet names its element type; a raw EnumSet or EnumSet<*> gives
        // none, so construct throws.
        assertThrows(JsonParseException::class.java) { TaskAdapter(4, EnumSet::class.java).construct() }
        assertThrows(JsonParseException::class.java) { TaskAdapter(4, Fields::class.java.getDeclaredField("any").genericType).construct() }

        // deserialize converts the element to the requested type, so 7 becomes "7"; a null element
        // gives null, and non-numeric text for Int, or a List target, throws JsonParseException.
        val adapter = TaskAdapter(4, TreeTypeAdapter<Any>(Gson()))
        assertEquals(42, adapter.deserialize(JsonElement("42"), Int::class.java))
        assertEquals(true, adapter.deserialize(JsonElement(true), Boolean::class.java))
        assertEquals("7", adapter.deserialize(JsonElement(7), String::class.java))
        assertNull(adapter.deserialize(null, String::class.java))
        assertThrows(JsonParseException::class.java) { adapter.deserialize(JsonElement("x"), Int::class.java) }
        assertThrows(JsonParseException::class.java) { adapter.deserialize(JsonElement("x"), List::class.java) }
    }

    @Test
    fun flowEmitsReachTheCollectorAndReleaseAlwaysRuns() = runBlocking {
        val seen = ArrayList<Any?>()
        val collector = object : FlowCollector {
            override suspend fun emit(value: Any?) {
                seen.add(value)
            }
        }
        val block: suspend (SafeCollector) -> Unit = { it.emit(1); it.emit(2) }
        // runSuspend gives block a SafeCollector that forwards each emit to collector in order.
        TaskAdapter(5, block).runSuspend(collector)
        assertEquals(listOf(1, 2), seen)

        var kept: SafeCollector? = null
        // The block keeps its SafeCollector so that it can be used after runSuspend has failed.
        val failing: suspend (SafeCollector) -> Unit = { kept = it; throw IllegalArgumentException("broken") }
        assertTrue(runCatching { TaskAdapter(5, failing).runSuspend(collector) }.exceptionOrNull() is IllegalArgumentException)
        // Once runSuspend ends, even by an exception, the collector is released, and any further
        // emit throws IllegalStateException without reaching seen.
        assertTrue(runCatching { kept!!.emit(3) }.exceptionOrNull() is IllegalStateException)
        assertEquals(listOf(1, 2), seen)
    }

    @Test
    fun cryptoLoadsCiphersAndCopiesKeyBytes() {
        // getInstance takes a full transformation string and returns the Cipher for it.
        val cipher = TaskAdapter(6, EngineWrapper()).getInstance("AES/GCM/NoPadding") as Cipher
        assertEquals("AES/GCM/NoPadding", cipher.algorithm)
        assertThrows(NoSuchAlgorithmException::class.java) { TaskAdapter(6, EngineWrapper()).getInstance("NOPE/ECB/NoPadding") }

        val key = byteArrayOf(1, 2, 3)
        val wrapped = TaskAdapter.wrapKeyBytes(key, SecretKeyAccess())
        // Changing key after wrapping leaves the wrapped bytes as they were, so wrapKeyBytes
        // copies the array.
        key[0] = 9
        assertArrayEquals(byteArrayOf(1, 2, 3), (wrapped.payload as Bytes).toByteArray())
        // A null SecretKeyAccess is refused with NullPointerException.
        assertThrows(NullPointerException::class.java) { TaskAdapter.wrapKeyBytes(key, null) }
    }

    @Test
    fun collectionItemHoldsItsPlace() {
        // The arguments are row index, row span, column index, column span and selected; heading
        // stays false.
        val item = TaskAdapter.collectionItem(1, 2, 3, 4, true).payload as CollectionItemInfo
        assertEquals(listOf(1, 2, 3, 4), listOf(item.rowIndex, item.rowSpan, item.columnIndex, item.columnSpan))
        assertTrue(item.isSelected)
        assertFalse(item.isHeading)
    }
}
