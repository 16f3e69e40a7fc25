/*
 * Runs a small TCP server that speaks enough of NTRIP over HTTP to list one mount in a sourcetable
 * and to keep authenticated GET clients of that mount connected as subscribers. start launches an
 * accept loop on an IO coroutine scope, and each accepted connection gets its own coroutine
 * running handleClient, which adds the socket to clients once the response header is sent.
 * broadcastLocalRtcm writes each buffer to every socket in clients and removes those that fail.
 * State, subscriber count, bytes sent, a rolling log and error messages are exposed as flows. stop
 * closes the listener and every subscriber, and release also cancels the scope, so no later start
 * can launch.
 */
package com.fenritor.bluetooth.ntrip

import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 局域网 NTRIP Caster：在本机监听端口，局域网内设备用标准 NTRIP 客户端连接；
 * 通过 [broadcastLocalRtcm] 喂进来的 RTCM 会原样广播给所有已订阅的客户端。
 */
class LanNtripCaster {

    companion object {
        private const val TAG = "LanNtripCaster"
        /** 客户端连接的读超时 */
        private const val READ_TIMEOUT_MS = 60_000
    }

    /**
     * SupervisorJob keeps a failing client coroutine from cancelling the accept loop or other
     * clients; the IO dispatcher suits the blocking accept and read calls.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Written by the accept coroutine and read and cleared by stop on the caller's thread, hence
     * volatile.
     */
    @Volatile private var serverSocket: ServerSocket? = null
    private var acceptJob: Job? = null
    /**
     * Copy-on-write lets broadcastLocalRtcm iterate a snapshot while handler coroutines add
     * sockets and removeClient removes them.
     */
    private val clients = CopyOnWriteArrayList<Socket>()

    @Volatile var port: Int = 2101
        private set
    @Volatile private var mount: String = ""
    @Volatile private var account: String = ""
    @Volatile private var password: String = "123456"

    private val _state = MutableStateFlow(LanCasterState.IDLE)
    val state: StateFlow<LanCasterState> = _state.asStateFlow()

    private val _clientCount = MutableStateFlow(0)
    val clientCount: StateFlow<Int> = _clientCount.asStateFlow()

    private val _bytesSent = MutableStateFlow(0L)
    val bytesSent: StateFlow<Long> = _bytesSent.asStateFlow()

    /**
     * tryEmit never suspends; up to eight messages are buffered for slow collectors.
     */
    private val _errorMessage = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    private val _log = MutableStateFlow<List<String>>(emptyList())
    val log: StateFlow<List<String>> = _log.asStateFlow()
    private fun addLog(msg: String) {
        val time = java.text.SimpleDateFormat("", java.util.Locale.US).format(java.util.Date())
        // Each call replaces the list with a new one capped at 100 entries, so the 101st line
        // drops the oldest.
        _log.value = (_log.value + "[$time] $msg").takeLast(100)   // 保留最近100行
        android.util.Log.i(TAG, msg)
    }

    /**
     * 启动一个 ServerSocket 监听 [port]，接受来自局域网的 NTRIP 客户端连接。
     */
    fun start(port: Int, mount: String, account: String, password: String) {
        // Only RUNNING is ignored; an IDLE or ERROR caster binds again.
        if (_state.value == LanCasterState.RUNNING) return
        this.port = port
        this.mount = mount.ifEmpty { "" }
        this.account = account.ifEmpty { "" }
        this.password = password

        acceptJob = scope.launch {
            try {
                val server = ServerSocket().apply {
                    // Set before bind so a restart can reuse the port while earlier connections on
                    // it are still in TIME_WAIT.
                    reuseAddress = true
                    // An address with only a port binds the wildcard address, so clients on any
                    // interface can connect.
                    bind(InetSocketAddress(this@LanNtripCaster.port))
                }
                serverSocket = server
                _state.value = LanCasterState.RUNNING
                _bytesSent.value = 0L
                addLog("${this@LanNtripCaster.port}${this@LanNtripCaster.mount}")
                android.util.Log.i(TAG, "局域网 NTRIP Caster 监听 0.0.0.0:${this@LanNtripCaster.port} mount=${this@LanNtripCaster.mount}")

                while (isActive) {
                    // Cancelling the job does not interrupt a blocking accept; stop closing the
                    // server socket makes accept throw, which ends the loop here.
                    val socket = try { server.accept() } catch (_: Exception) { break }
                    // One coroutine per connection, so a subscriber holding its connection open
                    // does not block further accepts.
                    scope.launch { handleClient(socket) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from stop is not reported as a startup failure.
                throw e
            } catch (e: Exception) {
                // Reached mainly when bind fails, for example when the port is already in use.
                _state.value = LanCasterState.ERROR
                _errorMessage.tryEmit("局域网Caster启动失败: ${e.message}")
                android.util.Log.e(TAG, "", e)
            }
        }
    }

    fun stop() {
        // Order matters: cancel the loop, close the listener to unblock accept, then close
        // subscribers to end their read loops.
        acceptJob?.cancel(); acceptJob = null
        try { serverSocket?.close() } catch (_: Exception) {}
        serverSocket = null
        clients.forEach { try { it.close() } catch (_: Exception) {} }
        clients.clear()
        _state.value = LanCasterState.IDLE
        _clientCount.value = 0
        _bytesSent.value = 0L
        android.util.Log.i(TAG, "局域网 Caster 已停止")
    }

    /**
     * 把 RTCM 数据原样广播给所有已订阅的局域网客户端，写失败的客户端会被移除。
     */
    fun broadcastLocalRtcm(data: ByteArray) {
        // Data arriving while the caster is stopped or failed is dropped.
        if (_state.value != LanCasterState.RUNNING) return
        if (data.isEmpty() || clients.isEmpty()) return
        val dead = mutableListOf<Socket>()
        for (socket in clients) {
            try {
                val out = socket.getOutputStream()
                // Locking on the socket keeps writes from concurrent callers from interleaving on
                // one stream.
                synchronized(socket) { out.write(data); out.flush() }
                // Counted per client: a 500-byte buffer sent to three subscribers adds 1500.
                _bytesSent.value += data.size
            } catch (_: Exception) {
                dead.add(socket)
            }
        }
        // Removal waits until after iteration, and removeClient also closes the socket, which ends
        // that client's read loop.
        dead.forEach { removeClient(it) }
    }

    fun release() {
        stop()
        // A cancelled scope runs nothing launched into it, so this instance cannot be started
        // again.
        scope.cancel()
    }

    /**
     * 自测函数：向 caster 发一条 GET 请求，返回原始回包（或异常信息）。
     * 内部自己开一个 Socket，不影响正式客户端逻辑。
     */
    fun selfTest(): String {
        return try {
            val s = Socket()
            s.connect(InetSocketAddress("", port), 3000)
            // Reads time out after 3 s, and the timeout exception message becomes the result.
            s.soTimeout = 3000
            val out = s.getOutputStream()
            // Requests the root path, so the caster replies with its sourcetable and then closes,
            // which ends the read loop at EOF.
            val req = "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n"
            out.write(req.toByteArray(Charsets.ISO_8859_1))
            out.flush()
            val reader = s.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            val sb = StringBuilder()
            var line: String?
            var lines = 0
            // At most 20 lines are kept, whether the reply is shorter or longer.
            while (reader.readLine().also { line = it } != null && lines < 20) {
                sb.appendLine(line)
                lines++
            }
            s.close()
            if (sb.isEmpty()) "" else sb.toString().trim()
        } catch (e: Exception) {
            "${e.message}"
        }.also { addLog("${it.split(*charArrayOf()).firstOrNull()}") }
    }

    private fun handleClient(socket: Socket) {
        try {
            // Applies to header reads too; during subscription the timeouts are caught so an idle
            // subscriber stays connected.
            socket.soTimeout = READ_TIMEOUT_MS
            addLog("${socket.remoteSocketAddress}")
            val reader = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            // A client that disconnects before sending anything ends here; finally still closes
            // the socket.
            val firstLine = reader.readLine() ?: return
            addLog("$firstLine")
            val parts = firstLine.split(" ")
            // A request line without a path gets no reply and is just closed.
            if (parts.size < 2) return
            val requestMethod = parts[0].uppercase()
            val requestPath = parts[1]

            var authHdr: String? = null
            var isNtrip2 = false
            var line: String?
            while (true) {
                line = reader.readLine() ?: break
                if (line.isEmpty()) break
                if (line.startsWith("Authorization", ignoreCase = true)) {
                    authHdr = line.substringAfter(':').trim()
                }
                if (line.contains("Ntrip-Version: Ntrip/2.0", ignoreCase = true)) {
                    isNtrip2 = true
                }
            }

            // 根路径 / → Sourcetable（NTRIP客户端选源用）
            if (requestPath == "/" || requestPath.isEmpty()) {
                addLog("$mount)")
                sendSourcetable(socket)
                return
            }
            val reqMount = requestPath.trimStart(*charArrayOf())

            when (requestMethod) {
                "GET" -> {
                    // Credentials are checked before the mount, so a bad login to an unknown mount
                    // gets 401 rather than 404.
                    if (!checkAuth(authHdr)) {
                        addLog("")
                        sendStatus(socket, "401 Unauthorized")
                        return
                    }
                    // Exact, case-sensitive comparison.
                    if (reqMount != mount) {
                        addLog("挂载点不存在 404（请求 $reqMount$mount")
                        sendStatus(socket, "404 Invalid Mountpoint")
                        return
                    }
                    addLog("$reqMount")
                    val out = socket.getOutputStream()
                    // 发 NTRIP 成功响应头，然后持续保持连接
                    val resp = if (isNtrip2) {
                        "HTTP/1.1 200 OK\r\nServer: NTRIP RTKBOX_GPS/2.0\r\n" +
                                "Ntrip-Version: Ntrip/2.0\r\nContent-Type: gnss/data\r\nConnection: keep-alive\r\n\r\n"
                    } else {
                        ""
                    }
                    out.write(resp.toByteArray(Charsets.ISO_8859_1))
                    out.flush()
                    // Added only after the header is flushed, so broadcast data never precedes the
                    // response header.
                    clients.add(socket)
                    _clientCount.value = clients.size
                    android.util.Log.i(TAG, "$reqMount${socket.remoteSocketAddress}${clients.size}")
                    // 阻塞等待直到客户端断开
                    val discard = ByteArray(256)
                    while (!socket.isClosed) {
                        // Bytes the client sends are read and ignored. -1 means the client closed;
                        // an exception other than a timeout, such as the socket being closed by
                        // stop or removeClient, goes to the outer catch.
                        try { if (socket.getInputStream().read(discard) == -1) break } catch (_: SocketTimeoutException) {}
                    }
                }
                "POST" -> {
                    // 标准NTRIP source端（基准站推流）未实现
                    sendStatus(socket, "501 Not Implemented")
                }
                else -> sendStatus(socket, "400 Bad Request")
            }
        } catch (e: Exception) {
            android.util.Log.w(TAG, "${e.message}")
        } finally {
            // Runs on every path, including sockets that were never subscribed; for those
            // removeClient only closes the socket.
            removeClient(socket)
        }
    }

    private fun checkAuth(authHdr: String?): Boolean {
        // 只比较 Basic 凭据中冒号后的密码，用户名不参与校验
        if (authHdr == null) return false
        if (!authHdr.startsWith("Basic", ignoreCase = true)) return false
        // Takes the text after the first space as Base64; a decode error yields false.
        val b64 = authHdr.substringAfter(' ').trim()
        val creds = try {
            android.util.Base64.decode(b64, android.util.Base64.NO_WRAP)
                .let { String(it, Charsets.ISO_8859_1) }
        } catch (_: Exception) { return false }
        // Text after the first colon is the password, so "u:a:b" is checked against "a:b".
        return creds.substringAfter(':', "") == password
    }

    private fun sendSourcetable(socket: Socket) {
        try {
            val out = socket.getOutputStream()
            // Content-Length is computed in the same charset used for the write, so it matches the
            // bytes sent.
            val body = "STR;$mount;$mount"
            // The NTRIP 1 status line SOURCETABLE 200 OK is used instead of an HTTP status line.
            val resp = "SOURCETABLE 200 OK\r\nServer: NTRIP RTKBOX_GPS/2.0\r\n" +
                    "Content-Type: text/plain\r\nContent-Length: ${body.toByteArray(Charsets.ISO_8859_1).size}\r\n" +
                    "Connection: close\r\n\r\n"
            out.write(resp.toByteArray(Charsets.ISO_8859_1))
            out.write(body.toByteArray(Charsets.ISO_8859_1))
            out.flush()
        } catch (_: Exception) {}
        // Closed whether or not the writes succeeded, matching Connection: close.
        try { socket.close() } catch (_: Exception) {}
    }

    private fun sendStatus(socket: Socket, status: String) {
        try {
            val out = socket.getOutputStream()
            // The status line is sent with no headers, and the connection is closed right after.
            out.write("HTTP/1.1 $status\r\n\r\n".toByteArray(Charsets.ISO_8859_1))
            out.flush()
        } catch (_: Exception) {}
        try { socket.close() } catch (_: Exception) {}
    }

    private fun removeClient(socket: Socket) {
        // remove is true only once per socket, so a broadcast failure and the handler's finally do
        // not both update the count; closing twice is harmless.
        if (clients.remove(socket)) {
            _clientCount.value = clients.size
            addLog("客户端断开，当前订阅 ${clients.size}")
        }
        try { socket.close() } catch (_: Exception) {}
    }
}
