// Stand-in for the flow library's flow and its collector.
package flows

interface Flow {
    suspend fun runSuspend(collector: FlowCollector)
}

interface FlowCollector {
    suspend fun emit(value: Any?)
}
