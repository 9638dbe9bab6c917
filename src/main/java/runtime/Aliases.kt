package runtime

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State

typealias Composer = androidx.compose.runtime.Composer
typealias ProvidableLocal = ProvidableCompositionLocal<Any?>
typealias FlowSource = State<Any?>
