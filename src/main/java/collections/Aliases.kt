package collections

typealias BaseSet = AbstractSet<Any?>
