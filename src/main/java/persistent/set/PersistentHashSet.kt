/*
 * Presents a TrieMap's keys as a read-only set, answering size and membership from the map and
 * iterating from root through it.
 */
package persistent.set

import hashmap.TrieMap
import markers.ElementMarker

class PersistentHashSet(
    val root: Any?,
    val owner: Any?,
    val map: TrieMap
) : AbstractSet<Any?>() {

    override fun iterator(): Iterator<Any?> = PersistentHashSetIterator(root, map)

    override val size: Int
        get() = map.size

    /**
     * An element is present exactly when the map holds it as a key.
     */
    override fun contains(element: Any?): Boolean = map.containsKey(element)

    companion object {
        // A shared empty set, with ElementMarker.NONE as root and owner and the empty map.
        val EMPTY = PersistentHashSet(ElementMarker.NONE, ElementMarker.NONE, TrieMap.EMPTY)
    }
}
