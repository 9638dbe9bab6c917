// Stand-in for the relay server and the computer it serves: a WebSocket server on 127.0.0.1 that
// speaks RelayClient's protocol, with one computer registered under [computerId] and [password].
// The computer shows two displays, each a solid colour with a band that moves on every input,
// and prints each input record it decodes. For runs and tests only.
package stubs

import com.seldatro.desk.ProtocolCodec
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.random.Random
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every request is answered with a WebSocket upgrade to a new PhoneLink, so each phone link keeps
 * its own session id, key, selected display and input count, while the shared list of links lets
 * shutdown close every link with code 1001. A connect-request whose target and password match sets
 * a fresh random session id and derives the key from the password and a label holding the computer
 * id and that session id. Relay-data is decoded only while a session id is set (disconnect-session
 * clears it), with a label naming the session id and payload kind passed to the codec, and each
 * reply is encrypted the same way under its own kind.
 */
class RelayStandIn(val computerId: String, val password: String) {
    private class Display(val name: String, val width: Int, val height: Int, val rgb: Int)

    private val displays = listOf(Display("Display 1", 320, 200, 0x1565C0), Display("Display 2", 240, 160, 0x2E7D32))
    private val server = MockWebServer()
    private val links = CopyOnWriteArrayList<WebSocket>()

    /** Every input record the computer decoded, one line each, as it printed them. */
    val inputs = CopyOnWriteArrayList<String>()

    /** Starts listening and returns the address for the "desk.relay.url" setting. */
    fun start(port: Int = 0): String {
        // A fixed port makes the server reuse its address, so a later stand-in can take it over.
        val chosen = if (port == 0) ServerSocket(0).use { it.localPort } else port
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(PhoneLink())
        }
        server.start(InetAddress.getByName("127.0.0.1"), chosen)
        return "ws://127.0.0.1:${server.port}/ws"
    }

    /** Drops every phone's link, as a relay that goes away does, and stops listening. */
    fun shutdown() {
        links.forEach { it.close(1001, "relay stopped") }
        server.shutdown()
    }

    /** One phone's link, with the session it holds with the computer. */
    private inner class PhoneLink : WebSocketListener() {
        private var sessionId = ""
        private var key = ByteArray(0)
        private var selected = 0
        private var inputCount = 0

        override fun onOpen(webSocket: WebSocket, response: Response) {
            links += webSocket
            send(webSocket, JSONObject().put("type", "welcome").put("clientId", Random.nextInt(100_000_000, 1_000_000_000).toString()))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = JSONObject(text)
            when (message.optString("type")) {
                "connect-request" -> connect(webSocket, message.optString("targetId"), message.optString("password"))
                "disconnect-session" -> sessionId = ""
                "relay-data" -> if (sessionId.isNotEmpty()) {
                    val payload = message.getJSONObject("payload")
                    val kind = payload.getString("kind")
                    val data = Base64.getDecoder().decode(payload.getString("data"))
                    computer(webSocket, kind, ProtocolCodec.decrypt(data, key, "XStreamDesk|v2|$sessionId|$kind".toByteArray()))
                }
            }
        }

        private fun connect(webSocket: WebSocket, targetId: String, given: String) {
            val reason = when {
                targetId != computerId -> "computer $targetId is not online"
                given != password -> "wrong password"
                else -> null
            }
            if (reason != null) return send(webSocket, JSONObject().put("type", "connect-failed").put("reason", reason))
            send(webSocket, JSONObject().put("type", "awaiting-approval"))
            sessionId = UUID.randomUUID().toString()
            key = ProtocolCodec.deriveSessionKey(password, "XStreamDesk|v2|$computerId|$sessionId".toByteArray())
            selected = 0
            send(webSocket, JSONObject().put("type", "peer-info").put("hostId", computerId).put("sessionId", sessionId))
        }

        private fun computer(webSocket: WebSocket, kind: String, plain: ByteArray) {
            when (kind) {
                "display-request" -> showDisplay(webSocket)
                "display-select" -> {
                    selected = String(plain).toInt().coerceIn(displays.indices)
                    showDisplay(webSocket)
                }
                "input" -> {
                    val line = decodeInput(ByteBuffer.wrap(plain))
                    println("computer input: $line")
                    inputs += line
                    inputCount++
                    sendFrame(webSocket, keyframe = false)
                }
            }
        }

        private fun decodeInput(record: ByteBuffer): String = when (record.get()) {
            ProtocolCodec.MOUSE_MOVE -> "move ${record.float} ${record.float}"
            ProtocolCodec.MOUSE_BUTTON -> (if (record.get() == 1.toByte()) "right " else "left ") + (if (record.get() == 1.toByte()) "down" else "up")
            ProtocolCodec.WHEEL -> "wheel ${record.int}"
            ProtocolCodec.KEY -> "key ${record.int} " + (if (record.get() == 1.toByte()) "down" else "up")
            ProtocolCodec.TEXT -> "text " + String(record.array(), 1, record.remaining(), Charsets.UTF_8)
            else -> "unknown record"
        }

        private fun showDisplay(webSocket: WebSocket) {
            val list = JSONArray()
            displays.forEachIndexed { index, display ->
                list.put(JSONObject().put("index", index).put("name", display.name).put("width", display.width)
                    .put("height", display.height).put("primary", index == 0))
            }
            sendPayload(webSocket, "display-info", JSONObject().put("displays", list).put("selectedIndex", selected).toString().toByteArray())
            sendFrame(webSocket, keyframe = true)
        }

        /** A keyframe is the whole display; a region update is the band, 16 rows lower per input. */
        private fun sendFrame(webSocket: WebSocket, keyframe: Boolean) {
            val display = displays[selected]
            val bandTop = inputCount * 16 % (display.height - 16)
            val top = if (keyframe) 0 else bandTop
            val height = if (keyframe) display.height else 16
            val image = BufferedImage(display.width, height, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until height) for (x in 0 until display.width) {
                image.setRGB(x, y, if (top + y in bandTop until bandTop + 16) 0xFFFFFF - inputCount * 0x0F0F0F % 0xFFFFFF else display.rgb)
            }
            val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
            val header = ByteBuffer.allocate(17).putInt(display.width).putInt(display.height).putInt(top).putInt(height)
                .put(if (keyframe) 1 else 0).array()
            sendPayload(webSocket, "frame", header + png)
        }

        private fun sendPayload(webSocket: WebSocket, kind: String, plain: ByteArray) {
            val data = ProtocolCodec.encrypt(plain, key, "XStreamDesk|v2|$sessionId|$kind".toByteArray())
            send(webSocket, JSONObject().put("type", "relay-data").put("sessionId", sessionId)
                .put("payload", JSONObject().put("kind", kind).put("data", Base64.getEncoder().encodeToString(data))))
        }

        private fun send(webSocket: WebSocket, json: JSONObject) {
            webSocket.send(json.toString())
        }
    }
}
