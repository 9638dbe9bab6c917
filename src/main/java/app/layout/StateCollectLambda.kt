package app.layout

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import launch.FlowLaunchHelper

/** Builds a flow from [source] and collects it into a [ForwardingCollector] bound to [collector] and the running scope. */
internal class StateCollectLambda(
    private val source: State<Any?>,
    private val collector: FlowCollector<Any?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The block's own scope is handed to the collector, so collection stays tied to the scope
     * running this block.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow(FlowLaunchHelper(source, 7))
            .collect(ForwardingCollector(collector, 0, scope))
    }
}
