package app.layout

import defaults.DefaultFactories
import runtime.ProvidableLocal

/** Holds the local value created from a shared default factory. */
internal object LayoutDefaults {
    /**
     * Created once, when the object is first accessed, and shared by every reader.
     */
    val LocalDefaultValue: ProvidableLocal =
        kotlin.jvm.internal.i_2.C(DefaultFactories.layoutDefault)
}
