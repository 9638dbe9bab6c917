package target

typealias CollectTarget = kotlinx.coroutines.flow.FlowCollector<Any?>
