package app.layout

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/** Shared body of several one-argument lambdas; [kind] selects which one runs.
 * Kind 1 forwards a state to every listener in the list, all other kinds
 * place every item of the list at the origin. */
internal class PlacementBlock(
    private val items: ArrayList<*>,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Kind 1 returns before the cast below, so its value may be of any type and is passed
        // unchanged to each listener.
        if (kind == 1) {
            var i = 0; val n = items.size
            while (i < n) { (items[i] as (Any?) -> Unit).invoke(value); i++ }
            return
        }
        // Every other kind requires a PlacementScope; any other value throws ClassCastException.
        val scope = value as PlacementScope
        when (kind) {
            0 -> { var i = 0; val n = items.size
                while (i < n) { with(scope) { (items[i] as Placeable).place(0, 0) }; i++ } }
            2 -> { var i = 0; val n = items.size
                while (i < n) { with(scope) { (items[i] as Placeable).placeRelative(0, 0) }; i++ } }
            3 -> { var i = 0; val n = items.size
                while (i < n) { with(scope) { (items[i] as Placeable).placeRelative(0, 0) }; i++ } }
            else -> { val last = items.lastIndex
                // An empty list gives last = -1, so nothing is placed.
                if (last >= 0) { var i = 0
                    while (true) { with(scope) { (items[i] as Placeable).placeRelative(0, 0) }
                        if (i == last) break; i++ } } }
        }
    }
}
