package placement

typealias Placeable = androidx.compose.ui.layout.Placeable
typealias PlacementScope = androidx.compose.ui.layout.Placeable.PlacementScope

/** The call forms that take the placeable as an argument instead of as a receiver. */
fun PlacementScope.place(placeable: Placeable, x: Int, y: Int) = placeable.place(x, y)

fun PlacementScope.placeRelative(placeable: Placeable, x: Int = 0, y: Int = 0) = placeable.placeRelative(x, y)
