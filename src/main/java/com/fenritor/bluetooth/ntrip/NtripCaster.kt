/*
 * Pushes a byte stream as a source to a remote NTRIP caster over TCP, and handles the handshake,
 * watching the link and reconnecting. start stores the connection parameters and launches
 * connectInternal on an IO scope. connectInternal first tries a bare SOURCE request; if that
 * fails, it reconnects and tries again with Host and User-Agent headers. Once connected, it sets
 * state to CONNECTED and blocks on reads to detect a disconnect. broadcastData writes caller bytes
 * to the shared outputStream only while the state is CONNECTED. Failures go through
 * closeConnection and scheduleReconnect, which retries every five seconds until stop sets IDLE;
 * release also cancels the scope.
 */
package com.fenritor.bluetooth.ntrip

import android.util.Log
import java.io.BufferedInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

/**
 * NTRIP Server：连接到NTRIP Caster并推送数据。
 *
 * 协议流程：
 *   1. Android作为客户端，Caster作为TCP服务器
 *   2. 发送 SOURCE 密码 /挂载名
 *   3. Caster回复 ICY 200 OK
 *   4. 之后持续推送数据
 *
 * 两种握手格式依次尝试：
 *   格式1：SOURCE 密码 /挂载名\r\n\r\n
 *   格式2：SOURCE 密码 /挂载名\r\nHost: 主机\r\nUser-Agent: NTRIP strsvr\r\n\r\n
 */
class NtripCaster {

    companion object {
        private const val TAG = "NtripServer"
        /**
         * All values are in milliseconds: the TCP connect limit, the read limit while waiting for
         * each handshake reply, and the read limit in the monitoring loop, where a timeout simply
         * loops again.
         */
        private const val CONNECT_TIMEOUT_MS = 15000
        private const val RESPONSE_TIMEOUT_MS = 10000
        private const val KEEPALIVE_TIMEOUT_MS = 60000

        /**
         * The same wait is used by the inline retry after a dropped link and before each
         * scheduleReconnect attempt.
         */
        private const val RECONNECT_INTERVAL_MS = 5000L
        private const val MAX_RECONNECT_ATTEMPTS = 0

        // 默认服务器地址
        const val DEFAULT_HOST = "ntrip-caster.example"
        private const val LEGACY_HOST = "203.0.113.22"

        /**
         * 旧IP→新默认地址迁移：仅当精确等于旧默认IP时才迁移，
         * 其他IP/域名保持不变。
         */
        fun migrateHost(host: String): String =
            if (host.trim() == LEGACY_HOST) DEFAULT_HOST else host
    }

    /**
     * SupervisorJob means one failing child, such as a connect or reconnect job, does not cancel
     * the scope or its siblings.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Volatile because the IO coroutine writes these and broadcastData reads them on the caller's
     * thread; closeConnection nulls both.
     */
    @Volatile private var socket: Socket? = null
    @Volatile private var outputStream: OutputStream? = null

    /**
     * Holds only the job launched by start; connections opened by scheduleReconnect run inside
     * reconnectJob instead.
     */
    private var connectJob: Job? = null
    private var reconnectJob: Job? = null

    // 当前连接参数
    private var host: String = DEFAULT_HOST
    private var port: Int = 2101
    private var mountpoint: String = "BASE01"
    private var password: String = "123456"

    // 状态（对外只读）
    private val _state = MutableStateFlow(NtripServerState.IDLE)
    val state: StateFlow<NtripServerState> = _state.asStateFlow()

    // 已发送字节数
    private val _bytesSent = MutableStateFlow(0L)
    val bytesSent: StateFlow<Long> = _bytesSent.asStateFlow()

    // 错误提示
    private val _errorMessage = MutableSharedFlow<String>()
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()

    // ──────────────────────────────────────────────
    // 对外接口
    // ──────────────────────────────────────────────

    fun start(host: String, port: Int, mountpoint: String, password: String) {
        // IDLE and ERROR both allow a new start; the pending reconnect job is cancelled below so
        // it cannot race the new connection.
        if (_state.value == NtripServerState.CONNECTED ||
            _state.value == NtripServerState.CONNECTING) {
            Log.w(TAG, "已在连接中，请勿重复启动")
            return
        }
        this.host = host
        this.port = port
        // An empty mountpoint falls back to BASE01; the host is stored as given, with no
        // migrateHost call here.
        this.mountpoint = mountpoint.ifEmpty { "BASE01" }
        this.password = password

        reconnectJob?.cancel()
        reconnectJob = null
        connectJob = scope.launch { connectInternal() }
    }

    /**
     * Jobs are cancelled before the socket is closed. Closing is what unblocks a read inside
     * connectInternal, because blocking socket I/O does not react to coroutine cancellation. The
     * final IDLE state is what ends the scheduleReconnect loop.
     */
    fun stop() {
        connectJob?.cancel()
        connectJob = null
        reconnectJob?.cancel()
        reconnectJob = null
        closeConnection()
        _state.value = NtripServerState.IDLE
        _bytesSent.value = 0L
        Log.i(TAG, "NTRIP Server已停止")
    }

    /**
     * Runs on the caller's thread, and the counter grows only after a successful flush, so two
     * 100-byte writes give 200. A failed write drops the link and hands recovery to
     * scheduleReconnect.
     */
    fun broadcastData(data: ByteArray) {
        if (_state.value != NtripServerState.CONNECTED) return
        val os = outputStream ?: return
        try {
            os.write(data)
            os.flush()
            _bytesSent.value += data.size
        } catch (e: Exception) {
            Log.w(TAG, "推送数据失败: ${e.message}")
            closeConnection()
            _state.value = NtripServerState.ERROR
            scheduleReconnect()
        }
    }

    fun release() {
        stop()
        scope.cancel()
    }

    // ──────────────────────────────────────────────
    // 内部连接逻辑
    // ──────────────────────────────────────────────

    private suspend fun connectInternal() {
        // This call returns only after the handshake fails, the coroutine is cancelled, or a live
        // link ends and is not resumed.
        _state.value = NtripServerState.CONNECTING
        try {
            Log.i(TAG, "正在连接 $host:$port ...")

            // sock is a var because a successful second-format attempt replaces it and input.
            var sock = Socket()
            socket = sock
            sock.tcpNoDelay = true
            sock.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            outputStream = sock.getOutputStream()
            var input = BufferedInputStream(sock.getInputStream())

            Log.i(TAG, "TCP已连接到 $host:$port")

            // 尝试两种握手格式，选第一个成功的
            var connected = false
            var lastError: String? = null

            // 格式1：SOURCE <password> /<mountpoint>\r\n\r\n
            try {
                // The timeout applies to the readLine below; expiry raises SocketTimeoutException,
                // which is caught below and moves on to format 2.
                sock.soTimeout = RESPONSE_TIMEOUT_MS
                val req1 = "SOURCE $password /$mountpoint\r\n\r\n"
                Log.i(TAG, "尝试格式1: SOURCE *** /$mountpoint")
                outputStream?.write(req1.toByteArray(Charsets.ISO_8859_1))
                outputStream?.flush()

                val resp1 = readLine(input)
                Log.i(TAG, "格式1响应: $resp1")
                // Any reply line containing "200" counts as success, so both "ICY 200 OK" and
                // "HTTP/1.1 200 OK" pass.
                if (resp1 != null && (resp1.trim().contains("ICY 200 OK") || 
                    resp1.trim().contains("200 OK") || 
                    resp1.trim().contains("200"))) {
                    connected = true
                } else if (resp1 != null) {
                    lastError = resp1.trim()
                    // A 401, 403 or 503 reply aborts without trying format 2; this IOException
                    // reaches the generic catch at the end.
                    if (resp1.contains("401") || resp1.contains("403") || resp1.contains("503")) {
                        throw IOException(parseErrorResponse(resp1.trim()))
                    }
                } else {
                    lastError = "服务器关闭连接"
                }
            } catch (e: SocketTimeoutException) {
                Log.w(TAG, "格式1超时，尝试格式2")
                lastError = "响应超时"
            }

            // 格式2：SOURCE ... /<mountpoint>\r\nHost: ...\r\nUser-Agent: ...\r\n\r\n
            if (!connected) {
                try {
                    // Format 2 is sent on a fresh TCP connection, so the first socket is closed
                    // and the shared fields are repointed.
                    closeConnection()
                    val sock2 = Socket()
                    socket = sock2
                    sock2.tcpNoDelay = true
                    sock2.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
                    outputStream = sock2.getOutputStream()
                    val input2 = BufferedInputStream(sock2.getInputStream())

                    sock2.soTimeout = RESPONSE_TIMEOUT_MS
                    val req2 = "SOURCE $password /$mountpoint\r\n" +
                            "Host: $host\r\n" +
                            "User-Agent: NTRIP strsvr\r\n\r\n"
                    Log.i(TAG, "尝试格式2: 带Host头")
                    outputStream?.write(req2.toByteArray(Charsets.ISO_8859_1))
                    outputStream?.flush()

                    val resp2 = readLine(input2)
                    Log.i(TAG, "格式2响应: $resp2")
                    // A null reply means the caster closed the connection or sent an overlong
                    // line.
                    if (resp2 == null) {
                        throw IOException("服务器无响应（两种格式均失败）")
                    }
                    if (resp2.trim().contains("ICY 200 OK") ||
                        resp2.trim().contains("200 OK") ||
                        resp2.trim().contains("200")) {
                        connected = true
                        // 后续使用格式2建立的连接
                        sock = sock2
                        input = input2
                    } else {
                        throw IOException(parseErrorResponse(resp2.trim()))
                    }
                } catch (e: SocketTimeoutException) {
                    // The timeout is rewrapped as an IOException, so it reaches the generic catch
                    // and its message, not the timeout branch.
                    throw IOException("连接超时，请检查服务器${host}:${port}是否可达")
                }
            }

            if (connected) {
                _state.value = NtripServerState.CONNECTED
                Log.i(TAG, "NTRIP Server已连接，开始推送数据到 $host:$port/$mountpoint")

                // 读取可能紧跟着的额外响应行并丢弃
                sock.soTimeout = 500
                try {
                    var line = readLine(input)
                    while (line != null && line.trim().isNotEmpty()) {
                        Log.d(TAG, "额外响应行: ${line.trim()}")
                        line = readLine(input)
                    }
                } catch (e: SocketTimeoutException) {
                    // 正常，没有额外数据
                }

                // 切换到长超时，监测连接存活
                sock.soTimeout = KEEPALIVE_TIMEOUT_MS

                // 监测连接是否存活（读取Caster回传数据，检测断开）
                val buf = ByteArray(4096)
                // The loop ends on end of stream, on a read error, or when the state leaves
                // CONNECTED. stop sets IDLE; a failed broadcastData sets ERROR and closes the
                // socket.
                while (!sock.isClosed && sock.isConnected &&
                    _state.value == NtripServerState.CONNECTED) {
                    try {
                        val n = input.read(buf)
                        if (n == -1) {
                            Log.w(TAG, "Caster关闭了连接")
                            break
                        }
                        // Caster可能回传状态信息，忽略
                        Log.d(TAG, "收到Caster数据: ${n}字节")
                    } catch (e: SocketTimeoutException) {
                        // Sixty seconds of silence from the caster is not treated as a drop.
                        continue
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        if (!sock.isClosed && _state.value == NtripServerState.CONNECTED) {
                            Log.d(TAG, "连接中断: ${e.message}")
                        }
                        break
                    }
                }

                // 连接断开，尝试重连
                if (_state.value == NtripServerState.CONNECTED) {
                    Log.w(TAG, "连接意外断开，5秒后自动重连...")
                    closeConnection()
                    _state.value = NtripServerState.CONNECTING
                    delay(RECONNECT_INTERVAL_MS)
                    connectInternal()
                }
            } else {
                throw IOException("连接失败: $lastError")
            }

        } catch (e: CancellationException) {
            closeConnection()
            _state.value = NtripServerState.IDLE
        } catch (e: SocketTimeoutException) {
            closeConnection()
            _state.value = NtripServerState.ERROR
            val msg = "连接超时，5秒后重试..."
            _errorMessage.emit(msg)
            Log.e(TAG, msg, e)
            scheduleReconnect()
        } catch (e: ConnectException) {
            closeConnection()
            _state.value = NtripServerState.ERROR
            val msg = "连接被拒绝，5秒后重试..."
            _errorMessage.emit(msg)
            Log.e(TAG, "连接被拒绝", e)
            scheduleReconnect()
        } catch (e: Exception) {
            // If stop cancelled the job and its socket close made a read throw, this returns
            // without overwriting the IDLE state.
            if (!currentCoroutineContext().isActive) return
            closeConnection()
            _state.value = NtripServerState.ERROR
            val msg = "连接失败，5秒后重试..."
            _errorMessage.emit(msg)
            Log.e(TAG, "连接失败", e)
            scheduleReconnect()
        }
    }

    /**
     * Codes are checked in order, so "HTTP/1.1 403 Forbidden" maps to access denied, and "ERROR"
     * applies only when none of the codes appear.
     */
    private fun parseErrorResponse(response: String): String {
        return when {
            response.contains("401") -> "认证失败，密码错误"
            response.contains("403") -> "访问被拒绝"
            response.contains("503") -> "挂载点已被占用"
            response.contains("ERROR") -> "服务器错误: $response"
            else -> "服务器拒绝: $response"
        }
    }

    /**
     * Reads one byte at a time and maps each to a char, so bytes are decoded as ISO-8859-1. It
     * returns a partial line at end of stream, null at end of stream with nothing read, and null
     * once the line exceeds 4096 chars. "ICY 200 OK\r\n" becomes "ICY 200 OK".
     */
    private fun readLine(input: BufferedInputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c == -1) return if (sb.isNotEmpty()) sb.toString() else null
            sb.append(c.toChar())
            if (c == '\n'.code) break
            if (sb.length > 4096) return null
        }
        return sb.toString().trimEnd('\r', '\n')
    }

    /**
     * Does nothing after stop, because stop leaves the state IDLE, and replaces any earlier
     * reconnect job.
     */
    private fun scheduleReconnect() {
        if (_state.value == NtripServerState.IDLE) return
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            var attempt = 0
            while (isActive && _state.value != NtripServerState.IDLE) {
                attempt++
                Log.i(TAG, "自动重连 (第${attempt}次)，5秒后重试...")
                delay(RECONNECT_INTERVAL_MS)
                if (_state.value == NtripServerState.IDLE) break
                try {
                    _state.value = NtripServerState.CONNECTING
                    // connectInternal does not return while the link is up, so notifyJob is what
                    // reports success during a live session. The check after it runs only once
                    // that link has ended.
                    val notifyJob = launch {
                        _state.first { it == NtripServerState.CONNECTED }
                        Log.i(TAG, "自动重连成功")
                        _errorMessage.emit("重连成功")
                    }
                    // A failure inside connectInternal calls scheduleReconnect again, which
                    // cancels this job and starts a new one, so the attempt count restarts at 1.
                    connectInternal()
                    notifyJob.cancel()
                    if (_state.value == NtripServerState.CONNECTED) {
                        Log.i(TAG, "自动重连成功")
                        _errorMessage.emit("重连成功")
                        break
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "自动重连失败: ${e.message}")
                    _state.value = NtripServerState.ERROR
                }
            }
        }
    }

    /**
     * Close errors are ignored; nulling the fields makes broadcastData stop writing until a new
     * connection sets outputStream.
     */
    private fun closeConnection() {
        try { outputStream?.close() } catch (_: Exception) {}
        outputStream = null
        try { socket?.close() } catch (_: Exception) {}
        socket = null
    }
}
