package app.layout

import androidx.compose.runtime.compositionLocalOf
import defaults.DefaultFactories
import runtime.ProvidableLocal

/** Holds the local value created from a shared default factory. */
internal object LayoutDefaults {
    /**
     * Created once, when the object is first accessed, and shared by every reader.
     */
    val LocalDefaultValue: ProvidableLocal =
        compositionLocalOf(defaultFactory = DefaultFactories.layoutDefault)
}
