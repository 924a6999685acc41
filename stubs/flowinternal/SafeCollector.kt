// Stand-in for the flow library's safe collector: it passes emits on until it is released.
package flowinternal

import flows.FlowCollector
import kotlin.coroutines.CoroutineContext

class SafeCollector(private val collector: FlowCollector, val collectContext: CoroutineContext) : FlowCollector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector is released; emit is not allowed" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
