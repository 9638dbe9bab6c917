package persistent.set

import hashmap.TrieMap

/** Walks the keys of [map]; [root] is the set's root, kept to match its constructor. */
class PersistentHashSetIterator(root: Any?, map: TrieMap) : Iterator<Any?> by map.keys.iterator()
