// Stand-in for a shrunk build's view of a coroutine continuation; it hands on to kotlinx.coroutines.
package coroutines

class CancellableContinuation(private val continuation: kotlinx.coroutines.CancellableContinuation<Any?>) {
    fun isActive() = continuation.isActive

    fun resumeWith(result: Result<Any?>) = continuation.resumeWith(result)
}
