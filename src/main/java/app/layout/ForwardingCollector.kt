package app.layout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/** Hands every value on to [target]; [kind] names the call site, [scope] the collecting scope. */
internal class ForwardingCollector(
    private val target: FlowCollector<Any?>,
    private val kind: Int,
    private val scope: CoroutineScope,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = target.emit(value)
}
