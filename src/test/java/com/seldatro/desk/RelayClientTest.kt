package com.seldatro.desk

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.RelayStandIn

@RunWith(RobolectricTestRunner::class)
class RelayClientTest {
    private var relay = RelayStandIn("123456789", "pass-1")
    private lateinit var client: RelayClient

    @Before
    fun startRelay() {
        // The property is set before the client is created. droppedLinkReconnectsByItself later
        // reads the port back out of it.
        System.setProperty("desk.relay.url", relay.start())
        client = RelayClient("device-key").apply { start() }
        await { client.status.value.state == DeskConnectionState.Ready }
    }

    @After
    fun stopRelay() {
        client.stop()
        relay.shutdown()
    }

    private fun await(condition: () -> Boolean) {
        // Polls every 20 ms for up to 15 seconds and fails with the client's current status in the
        // message.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; status ${client.status.value}" }
            Thread.sleep(20)
        }
    }

    @Test
    fun sessionBringsDisplaysFramesAndCarriesInput() = runBlocking {
        assertTrue(client.status.value.myId.matches(Regex("\\d{9}")))
        // UNDISPATCHED runs first() at once until it suspends, so the collector is already waiting
        // before requestConnection can bring the first frame.
        val frame = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { client.frames.first() }
        client.requestConnection("123456789", "pass-1")
        await { client.status.value.state == DeskConnectionState.Connected && client.displayState.value.displays.size == 2 }
        assertEquals("123456789", client.status.value.peerId)
        assertEquals(RemoteDisplay(1, "Display 2", 240, 160, false), client.displayState.value.displays[1])
        val keyframe = FrameDecoder.decode(withTimeout(15_000) { frame.await() })
        // The first frame after the display list is a keyframe of the display selected by default:
        // index 0, which is 320 by 200.
        assertEquals(listOf(320, 200, true), listOf(keyframe.fullWidth, keyframe.fullHeight, keyframe.keyframe))
        client.sendInput(ProtocolCodec.wheel(120))
        client.sendKeyPress(9)
        // The single sendKeyPress(9) must reach the computer as two records, key down and then key
        // up, after the wheel record.
        await { relay.inputs == listOf("wheel 120", "key 9 down", "key 9 up") }
        client.disconnectSession()
        assertEquals(DeskConnectionState.Ready, client.status.value.state)
        assertEquals(RemoteDisplayState(), client.displayState.value)
    }

    @Test
    fun wrongPasswordReportsTheReasonAndStaysReady() = runBlocking {
        val error = async(Dispatchers.Default, CoroutineStart.UNDISPATCHED) { client.errors.first() }
        client.requestConnection("123456789", "wrong")
        assertEquals("wrong password", withTimeout(15_000) { error.await() })
        assertEquals(DeskConnectionState.Ready, client.status.value.state)
    }

    @Test
    fun droppedLinkReconnectsByItself() {
        val port = System.getProperty("desk.relay.url").substringAfterLast(':').substringBefore('/').toInt()
        val firstId = client.status.value.myId
        relay.shutdown()
        await { client.status.value.state == DeskConnectionState.Reconnecting }
        relay = RelayStandIn("123456789", "pass-1").also { it.start(port) }
        await { client.status.value.state == DeskConnectionState.Ready && client.status.value.myId != firstId }
    }
}
