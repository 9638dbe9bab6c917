package app.layout

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import defaults.DefaultFactories

/** Holds the local value created from a shared default factory. */
internal object LayoutDefaults {
    /**
     * Created once, when the object is first accessed, and shared by every reader.
     */
    val LocalDefaultValue: ProvidableCompositionLocal<Any?> =
        compositionLocalOf(defaultFactory = DefaultFactories.layoutDefault)
}
