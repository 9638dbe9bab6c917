// Stand-in for the phone that runs the app: starts the relay and computer stand-ins on 127.0.0.1,
// points the relay setting at them, launches MainActivity under Robolectric, prints the texts its
// screen shows once the relay has answered and saves a screenshot as target/screen.png.
// Run with: mvn test -Dtest=RunApp (-Dcomputer.id=… -Dcomputer.password=… to choose the computer).
package stubs

import android.graphics.Bitmap
import android.os.Handler
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import com.seldatro.desk.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    companion object {
        private val relay = RelayStandIn(System.getProperty("computer.id", "123456789"), System.getProperty("computer.password", "123456"))

        init {
            KeyStoreStandIn.install()
            System.setProperty("desk.relay.url", relay.start())
        }
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        rule.waitUntil(30_000) { rule.onAllNodesWithText("متصل بالخادم").fetchSemanticsNodes().isNotEmpty() }
        println("Computer stand-in: id ${relay.computerId}, password ${relay.password}")
        rule.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }.flatten().forEach { node ->
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("text: $it") }
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("icon: $it") }
            }
        }
        val window = rule.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(rule.activity.mainLooper))
        shadowOf(rule.activity.mainLooper).idle()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
        relay.shutdown()
    }
}
