package defaults

/** Factories for the default values of composition locals. */
object DefaultFactories {
    /** A layout value that nothing provided reads as null. */
    val layoutDefault: () -> Any? = { null }
}
