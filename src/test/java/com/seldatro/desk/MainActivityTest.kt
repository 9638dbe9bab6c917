package com.seldatro.desk

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.KeyStoreStandIn
import stubs.RelayStandIn

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        private val relay = RelayStandIn("123456789", "pass-1")

        @BeforeClass @JvmStatic
        fun startRelay() {
            KeyStoreStandIn.install()
            System.setProperty("desk.relay.url", relay.start())
        }

        @AfterClass @JvmStatic
        fun stopRelay() = relay.shutdown()
    }

    private fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(15_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForInputs(vararg lines: String) {
        rule.waitUntil(15_000) { relay.inputs.takeLast(lines.size) == lines.toList() }
    }

    private fun myId() = rule.onNodeWithText("معرف هذا الهاتف: ", substring = true).fetchSemanticsNode()
        .config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text

    private fun connect(id: String = "123456789", password: String = "pass-1") {
        waitFor("متصل بالخادم")
        rule.onNodeWithText("معرف الكمبيوتر").performTextInput(id)
        rule.onNodeWithText("كلمة مرور الجلسة").performTextInput(password)
        rule.onNodeWithText("اتصال").performClick()
    }

    private fun openSession(): RemoteScreenView {
        connect()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("اتصال")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("إنهاء الجلسة").assertExists()
        fun find(view: View): RemoteScreenView? = view as? RemoteScreenView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(rule.activity.window.decorView)!!
    }

    private fun RemoteScreenView.touch(action: Int, vararg points: Pair<Float, Float>) {
        val properties = points.indices.map { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = points.map { (x, y) -> MotionEvent.PointerCoords().apply { this.x = x; this.y = y } }
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.size, properties.toTypedArray(), coords.toTypedArray(), 0, 0, 1f, 1f, 0, 0, 0, 0))
        rule.waitForIdle()
    }

    @Test
    fun startShowsTheRelayAnswerAndReconnectGetsANewId() {
        waitFor("متصل بالخادم")
        val first = myId()
        rule.onNodeWithContentDescription("إعادة الاتصال").performClick()
        rule.waitUntil(15_000) { runCatching { myId() != first }.getOrDefault(false) }
        waitFor("متصل بالخادم")
    }

    @Test
    fun badIdShowsItsMessageAndRightIdOpensTheSession() {
        connect(id = "12345")
        waitFor("معرف الكمبيوتر يجب أن يتكون من 9 أرقام")
        rule.onNodeWithText("12345").performTextInput("6789")
        rule.onNodeWithText("اتصال").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("اتصال")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("اختيار الشاشة").assertExists()
    }

    @Test
    fun wrongPasswordShowsTheRelayReason() {
        connect(password = "wrong")
        waitFor("wrong password")
    }

    @Test
    fun framesAreDrawnOnTheRemoteScreen() {
        val view = openSession()
        val pixels = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.waitUntil(15_000) {
            view.draw(Canvas(pixels))
            pixels.getPixel(view.width / 2, view.height / 2) == 0xFF1565C0.toInt()
        }
    }

    @Test
    fun gesturesReachTheComputerAsRecords() {
        val view = openSession()
        view.touch(MotionEvent.ACTION_DOWN, 100f to 100f)
        view.touch(MotionEvent.ACTION_UP, 100f to 100f)
        waitForInputs("move 0.0 0.0", "left down", "left up")
        view.touch(MotionEvent.ACTION_DOWN, 100f to 100f)
        view.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f to 100f, 200f to 100f)
        view.touch(MotionEvent.ACTION_UP, 100f to 100f)
        waitForInputs("move 0.0 0.0", "right down", "right up")
        view.touch(MotionEvent.ACTION_DOWN, 100f to 100f)
        shadowOf(rule.activity.mainLooper).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50L))
        view.touch(MotionEvent.ACTION_MOVE, 150f to 100f)
        view.touch(MotionEvent.ACTION_UP, 150f to 100f)
        waitForInputs("move 0.0 0.0", "left down", "move 70.0 0.0", "left up")
        view.touch(MotionEvent.ACTION_DOWN, 100f to 100f)
        view.touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f to 100f, 200f to 100f)
        view.touch(MotionEvent.ACTION_MOVE, 100f to 60f, 200f to 60f)
        view.touch(MotionEvent.ACTION_UP, 100f to 60f)
        waitForInputs("move 0.0 0.0", "wheel -120")
    }

    @Test
    fun toolsHideShowRightClickAndEndTheSession() {
        openSession()
        rule.onNodeWithContentDescription("إخفاء الأدوات").performClick()
        rule.onNodeWithContentDescription("إنهاء الجلسة").assertDoesNotExist()
        rule.onNodeWithContentDescription("إظهار الأدوات").performClick()
        rule.onNodeWithText("نقر أيمن").performClick()
        waitForInputs("right down", "right up")
        rule.onNodeWithContentDescription("إنهاء الجلسة").performClick()
        waitFor("جاهز للاتصال")
        rule.onNodeWithText("اتصال").assertExists()
    }

    @Test
    fun aChosenDisplayBecomesTheSelectedOne() {
        openSession()
        rule.onNodeWithContentDescription("اختيار الشاشة").performClick()
        rule.onNodeWithText("Display 2 — 240×160").performClick()
        rule.onNodeWithContentDescription("اختيار الشاشة").performClick()
        waitFor("✓ Display 2 — 240×160")
        rule.onNodeWithText("Display 1 — 320×200 (رئيسية)").assertExists()
    }

    @Test
    fun typedTextAndEnterReachTheComputer() {
        openSession()
        rule.onNodeWithText("كتابة").performClick()
        rule.onNodeWithText("إدخال").performClick()
        waitForInputs("key 13 down", "key 13 up")
        rule.onNodeWithText("اكتب النص هنا").performTextInput("مرحبا")
        rule.onNodeWithText("إرسال النص").performClick()
        waitForInputs("text مرحبا")
    }

    @Test
    fun aFavouriteIsSavedUsedAndDeleted() {
        waitFor("متصل بالخادم")
        rule.onNodeWithText("معرف الكمبيوتر").performTextInput("123456789")
        rule.onNodeWithText("كلمة مرور الجلسة").performTextInput("pass-1")
        rule.onNodeWithText("حفظ الجهاز").performClick()
        rule.onNodeWithText("اسم الجهاز").performTextInput("Office")
        rule.onNodeWithText("حفظ").performClick()
        rule.onNodeWithText("الأجهزة المفضلة").performClick()
        rule.onNodeWithText("Office").performClick()
        rule.waitUntil(15_000) { rule.onAllNodes(hasText("اتصال")).fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithContentDescription("إنهاء الجلسة").performClick()
        rule.onNodeWithText("الأجهزة المفضلة").performClick()
        rule.onNodeWithContentDescription("حذف").performClick()
        rule.onNodeWithText("Office").assertDoesNotExist()
        assertEquals(emptyList<FavoriteDevice>(), DeviceStore(rule.activity).favorites())
    }
}
