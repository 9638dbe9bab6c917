package app.layout

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import target.CollectTarget

/** Hands every value on to [target]; [kind] names the call site, [scope] the collecting scope. */
internal class ForwardingCollector(
    private val target: CollectTarget,
    private val kind: Int,
    private val scope: CoroutineScope,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = target.emit(value)
}
