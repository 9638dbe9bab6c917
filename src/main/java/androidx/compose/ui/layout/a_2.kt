package androidx.compose.ui.layout

import androidx.compose.ui.Modifier
import helpers.SharedHelpers
import androidx.compose.runtime.Composer

/** The layout package's content host, under the name ContentWrapper calls. */
object a_2 {
    fun d(modifier: Modifier, content: (Composer, Int) -> Unit, composer: Composer, changed: Int, defaultFlags: Int) =
        SharedHelpers.host(modifier, content, composer, changed, defaultFlags, 1)
}
