package com.seldatro.desk

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class RelayClient(private val deviceKey: String) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * There is no read timeout because an idle socket is normal here. The 20 s pings detect dead
     * links instead.
     */
    private val http = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val _status = MutableStateFlow(DeskStatus())
    /**
     * tryEmit drops a frame when two are already buffered for a slow collector, so old frames
     * never delay newer ones.
     */
    private val _frames = MutableSharedFlow<ByteArray>(extraBufferCapacity = 2)
    private val _errors = MutableSharedFlow<String>(extraBufferCapacity = 8)
    private val _displayState = MutableStateFlow(RemoteDisplayState())

    val status: StateFlow<DeskStatus> = _status.asStateFlow()
    val frames: SharedFlow<ByteArray> = _frames.asSharedFlow()
    val errors: SharedFlow<String> = _errors.asSharedFlow()
    val displayState: StateFlow<RemoteDisplayState> = _displayState.asStateFlow()

    @Volatile private var socket: WebSocket? = null
    @Volatile private var running: Boolean = false
    private var reconnectAttempt: Int = 0
    private var reconnectJob: Job? = null

    private var pendingTarget: String = ""
    private var pendingPassword: String = ""
    private var sessionId: String = ""
    private var sessionKey: ByteArray? = null
    private var sessionPassword: String = ""

    /** Returns the password used for the current session, or an empty string. */
    fun currentSessionPassword(): String = sessionPassword

    fun start() {
        if (running) return
        running = true
        openSocket()
    }

    fun stop() {
        // running is cleared first, so disconnectSession() does not report Ready and the close
        // callbacks do not schedule a reconnect.
        running = false
        reconnectJob?.cancel()
        // This runs before close(), so the disconnect message is still sent on the open socket.
        disconnectSession()
        socket?.close(1000, "app-closed")
        socket = null
        _status.value = DeskStatus()
    }

    fun requestConnection(targetId: String, password: String) {
        // The target id must be exactly nine ASCII digits.
        require(targetId.matches(Regex("^\\d{9}$"))) { "معرف الكمبيوتر يجب أن يتكون من 9 أرقام" }
        require(password.isNotBlank()) { "أدخل كلمة مرور الكمبيوتر" }
        pendingTarget = targetId
        pendingPassword = password
        // The state is set before sending, so a fast answer from the relay is not overwritten.
        update(DeskConnectionState.Connecting, "تم التحقق من البيانات، جاري بدء الجلسة...")
        sendControl(JSONObject()
            .put("type", "connect-request")
            .put("targetId", targetId)
            .put("password", password))
    }

    fun selectDisplay(index: Int): Boolean = sendPayload("display-select", index.toString().toByteArray())

    fun sendInput(data: ByteArray): Boolean = sendPayload("input", data)

    fun sendKeyPress(keyCode: Int) {
        // A key press is sent as a down event followed by an up event.
        sendInput(ProtocolCodec.key(keyCode, true))
        sendInput(ProtocolCodec.key(keyCode, false))
    }

    fun disconnectSession() {
        if (sessionId.isNotBlank()) sendControl(JSONObject().put("type", "disconnect-session"))
        clearSession()
        if (running && socket != null) update(DeskConnectionState.Ready, "جاهز للاتصال")
    }

    private fun openSocket() {
        update(
            if (reconnectAttempt == 0) DeskConnectionState.Connecting else DeskConnectionState.Reconnecting,
            if (reconnectAttempt == 0) "جاري الاتصال بالخادم..." else "تجري إعادة الاتصال...",
        )
        val request = Request.Builder()
            .url(serverUrl)
            .header("X-XStream-Device", deviceKey)
            .build()
        socket = http.newWebSocket(request, listener)
    }

    private fun scheduleReconnect() {
        reconnectJob?.cancel()
        reconnectAttempt = (reconnectAttempt + 1).coerceAtMost(6)
        update(DeskConnectionState.Reconnecting, "انقطع الاتصال، تجري إعادة المحاولة...")
        reconnectJob = scope.launch {
            // The attempt is capped at 6 and the delay at 20 s, so retries wait 2, 4, 8, 16, 20,
            // 20… seconds. A "welcome" message resets the count to zero.
            val delaySeconds = (1L shl reconnectAttempt).coerceAtMost(20L)
            delay(delaySeconds * 1_000L)
            // Reconnect only if no other call has opened a socket during the wait and stop() has
            // not run.
            if (running && socket == null) openSocket()
        }
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            socket = webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            runCatching { handleMessage(JSONObject(text)) }
                .onFailure { _errors.tryEmit("وصلت بيانات غير صالحة من الخادم") }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            // The identity check stops a late callback from an old socket from clearing a newer
            // one.
            if (socket === webSocket) socket = null
            clearSession()
            if (running) scheduleReconnect()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (socket === webSocket) socket = null
            clearSession()
            if (running) scheduleReconnect()
            else update(DeskConnectionState.Disconnected, "غير متصل")
        }
    }

    private fun handleMessage(message: JSONObject) {
        // Unknown types are ignored. Incoming connection requests are always declined, because
        // this client only initiates sessions.
        when (message.optString("type")) {
            "welcome" -> {
                reconnectAttempt = 0
                _status.value = DeskStatus(DeskConnectionState.Ready, "متصل بالخادم", myId = message.optString("clientId"))
            }
            "awaiting-approval" -> update(DeskConnectionState.AwaitingApproval, "بانتظار موافقة الكمبيوتر...")
            "peer-info" -> startSession(message)
            "relay-data" -> receivePayload(message)
            "incoming-request" -> sendControl(JSONObject().put("type", "respond-connection").put("approved", false))
            "session-ended" -> { clearSession(); update(DeskConnectionState.Ready, "انتهت الجلسة") }
            "connect-failed" -> { clearSession(); update(DeskConnectionState.Ready, "جاهز للاتصال"); _errors.tryEmit(message.optString("reason", "تعذر الاتصال بالكمبيوتر")) }
            "protocol-error" -> _errors.tryEmit(message.optString("reason", "خطأ في الاتصال"))
        }
    }

    private fun startSession(message: JSONObject) {
        val hostId = message.getString("hostId")
        val newSessionId = message.getString("sessionId")
        // The peer must be the host that was requested. Otherwise this throws, and onMessage
        // reports it as invalid server data.
        require(hostId == pendingTarget && pendingPassword.isNotBlank())
        sessionKey = ProtocolCodec.deriveSessionKey(pendingPassword, "XStreamDesk|v2|$hostId|$newSessionId".toByteArray())
        sessionPassword = pendingPassword
        // The pending password is needed only to derive the key. sessionPassword keeps it for
        // currentSessionPassword().
        pendingPassword = ""
        sessionId = newSessionId
        _status.value = _status.value.copy(
            state = DeskConnectionState.Connected,
            message = "تم الاتصال بالكمبيوتر",
            peerId = hostId,
        )
        // Asks the host for its display list. An empty body is enough.
        sendPayload("display-request", ByteArray(0))
    }

    private fun receivePayload(message: JSONObject) {
        val id = sessionId
        val key = sessionKey ?: return
        // Relay data for any session other than the current one is dropped silently.
        if (message.optString("sessionId") != id) return
        val payload = message.optJSONObject("payload") ?: return
        val kind = payload.optString("kind")
        val encrypted = Base64.decode(payload.optString("data"), Base64.DEFAULT)
        // The associated data binds the session id and payload kind. It must match the string
        // sendPayload builds on the other side byte for byte.
        val plain = ProtocolCodec.decrypt(encrypted, key, "XStreamDesk|v2|$id|$kind".toByteArray())
        if (kind == "frame") _frames.tryEmit(plain)
        else if (kind == "display-info") receiveDisplayInfo(plain)
    }

    private fun receiveDisplayInfo(plain: ByteArray) {
        val json = JSONObject(String(plain, StandardCharsets.UTF_8))
        val destinations = json.optJSONArray("displays") ?: return
        val displays = buildList {
            for (index in 0 until destinations.length()) {
                val item = destinations.optJSONObject(index) ?: continue
                // Missing fields fall back to the list position, with a 1-based default name.
                add(RemoteDisplay(
                    index = item.optInt("index", index),
                    name = item.optString("name", "الشاشة ${index + 1}"),
                    width = item.optInt("width"),
                    height = item.optInt("height"),
                    isPrimary = item.optBoolean("primary"),
                ))
            }
        }
        _displayState.value = RemoteDisplayState(displays, json.optInt("selectedIndex", 0))
    }

    private fun sendPayload(kind: String, plain: ByteArray): Boolean {
        val id = sessionId
        val key = sessionKey ?: return false
        if (id.isBlank()) return false
        val encrypted = ProtocolCodec.encrypt(plain, key, "XStreamDesk|v2|$id|$kind".toByteArray())
        return sendControl(JSONObject()
            .put("type", "relay-data")
            .put("payload", JSONObject()
                .put("kind", kind)
                .put("data", Base64.encodeToString(encrypted, Base64.NO_WRAP))))
    }

    /**
     * This returns false when there is no socket or when OkHttp refuses to queue the message.
     */
    private fun sendControl(json: JSONObject): Boolean = socket?.send(json.toString()) == true

    private fun clearSession() {
        // The key bytes are overwritten before the reference is dropped.
        sessionKey?.fill(0)
        sessionKey = null
        sessionId = ""
        pendingPassword = ""
        sessionPassword = ""
        pendingTarget = ""
        _displayState.value = RemoteDisplayState()
    }

    private fun update(state: DeskConnectionState, message: String) {
        // peerId survives only in Connected; every other state clears it.
        _status.value = _status.value.copy(
            state = state,
            message = message,
            peerId = if (state == DeskConnectionState.Connected) _status.value.peerId else "",
        )
    }

    companion object {
        /** The relay's address; the system property "desk.relay.url" points it elsewhere. */
        private val serverUrl: String
            get() = System.getProperty("desk.relay.url", "wss://relay.example/ws")
    }
}
