package helpers

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.layout.ContentWrapper

/** Content hosts that take an explicit Composer: each runs its content in a restart group. */
object SharedHelpers {
    fun hostContent(modifier: Modifier, content: (Composer, Int) -> Unit, composer: Composer, changed: Int, defaultFlags: Int) =
        host(modifier, content, composer, changed, defaultFlags, 2)

    fun hostPlain(modifier: Modifier, content: (Composer, Int) -> Unit, composer: Composer, changed: Int, defaultFlags: Int) =
        host(modifier, content, composer, changed, defaultFlags, 0)

    /** The layout package's content host. */
    fun hostLayout(modifier: Modifier, content: (Composer, Int) -> Unit, composer: Composer, changed: Int, defaultFlags: Int) =
        host(modifier, content, composer, changed, defaultFlags, 1)

    /** The restart group re-runs through ContentWrapper, which calls back the host of [kind]. */
    internal fun host(modifier: Modifier, content: (Composer, Int) -> Unit, composer: Composer, changed: Int, defaultFlags: Int, kind: Int) {
        val group = composer.startRestartGroup(kind)
        content(group, changed shr 3 and 0xE)
        group.endRestartGroup()?.updateScope(ContentWrapper(modifier, content, changed, defaultFlags, kind))
    }
}

private const val LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001 shl 1
private const val HIGH_BITS = LOW_BITS shl 1

/**
 * The runtime's own form is internal. After the force bit, each parameter has three bits in
 * [flags], the lower two its state: a restart turns "different" (10) into "same" (01) and keeps
 * "same", "static" (11) and "uncertain" (00).
 */
fun updateChangedFlags(flags: Int): Int {
    val low = flags and LOW_BITS
    val high = flags and HIGH_BITS
    return (flags and (LOW_BITS or HIGH_BITS).inv()) or (low or (high shr 1)) or ((low shl 1) and high)
}
