// Stand-in for the coroutine library's continuation, as the app sees it; it hands on to kotlinx.coroutines.
package coroutines

class CancellableContinuation(private val continuation: kotlinx.coroutines.CancellableContinuation<Any?>) {
    fun isActive() = continuation.isActive

    fun resumeWith(result: Result<Any?>) = continuation.resumeWith(result)
}
