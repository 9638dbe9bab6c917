package hashmap

/** The keys of a persistent set; nothing changes once it is built. */
class TrieMap(val keys: Set<Any?>) {
    val size: Int
        get() = keys.size

    fun containsKey(key: Any?): Boolean = key in keys

    companion object {
        val EMPTY = TrieMap(emptySet())
    }
}
