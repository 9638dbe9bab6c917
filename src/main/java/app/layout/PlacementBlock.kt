package app.layout

import kotlin.jvm.internal.Lambda
import placement.Placeable
import placement.PlacementScope
import placement.place
import placement.placeRelative

/** Shared body of several one-argument lambdas; [kind] selects which one runs.
 * Kind 1 forwards a state to every listener in the list, all other kinds
 * place every item of the list at the origin. */
internal class PlacementBlock(
    items: ArrayList<*>,
    private val kind: Int,
) : Lambda<Unit>(1), (Any?) -> Unit {
    private val items: List<*> = items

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
                while (i < n) { scope.place(items[i] as Placeable, 0, 0); i++ } }
            2 -> { var i = 0; val n = items.size
                while (i < n) { scope.placeRelative(items[i] as Placeable); i++ } }
            3 -> { var i = 0; val n = items.size
                while (i < n) { scope.placeRelative(items[i] as Placeable, 0, 0); i++ } }
            else -> { val last = items.lastIndex
                // An empty list gives last = -1, so nothing is placed.
                if (last >= 0) { var i = 0
                    while (true) { scope.placeRelative(items[i] as Placeable, 0, 0)
                        if (i == last) break; i++ } } }
        }
    }
}
