package launch

import runtime.FlowSource

/** The snapshot block that reads [source]; [kind] names the call site. */
class FlowLaunchHelper(private val source: FlowSource, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = source.value
}
