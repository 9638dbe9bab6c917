package contracts

typealias SetContract = Set<Any?>
