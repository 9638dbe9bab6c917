package launch

import androidx.compose.runtime.State

/** The snapshot block that reads [source]; [kind] names the call site. */
class FlowLaunchHelper(private val source: State<Any?>, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = source.value
}
