/*
 * Wraps a content lambda together with its modifier and flags so it can be re-invoked later,
 * calling the shared host chosen by kind.
 */
package app.layout

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import helpers.updateChangedFlags
import helpers.SharedHelpers

/** Re-invokes one of three content hosts with updated changed flags; [kind] selects which. */
internal class ContentWrapper(
    private val modifier: Modifier,
    private val content: (Composer, Int) -> Unit,
    private val changed: Int,
    private val defaultFlags: Int,
    private val kind: Int,
) : (Composer, Int) -> Unit {
    /**
     * The incoming changed2 is ignored; each call reuses the captured changed value with bit 1
     * set.
     */
    override fun invoke(composer: Composer, changed2: Int) {
        // Any kind other than 0 or 1, including negatives, falls through to hostContent.
        when (kind) {
            0 -> SharedHelpers.hostPlain(modifier, content, composer, updateChangedFlags(changed or 1), defaultFlags)
            1 -> SharedHelpers.hostLayout(modifier, content, composer, updateChangedFlags(changed or 1), defaultFlags)
            else -> SharedHelpers.hostContent(modifier, content, composer, updateChangedFlags(changed or 1), defaultFlags)
        }
    }
}
