package markers

/** Marks the end of a set's element chain: the root and owner of an empty set. */
object ElementMarker {
    val NONE = Any()
}
