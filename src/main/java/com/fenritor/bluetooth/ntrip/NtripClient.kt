/*
 * Downloads NTRIP caster mountpoint lists and streams RTCM correction data over raw plain or TLS
 * sockets, reporting results through coroutine flows. fetchMountpoints opens a short-lived socket,
 * parses the sourcetable and closes it. connect opens a long-lived socket to one mountpoint,
 * trying Ntrip 2.0 first and then 1.0. After a 200 reply, one coroutine reads RTCM bytes into
 * rtcmData while another writes the latest GGA sentence every 5 s. Both coroutines share the
 * socket and outputStream fields with closeConnection. When the stream ends on its own,
 * handleReconnect retries connectInternal every 5 s until it connects, the state becomes
 * DISCONNECTED, or a credential or permission error sets authOrDeniedError.
 */
package com.fenritor.bluetooth.ntrip

import android.util.Log
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * NTRIP客户端
 * 实现NTRIP协议，从CORS服务器获取RTCM差分数据
 * 
 * NTRIP协议流程：
 * 1. 建立HTTP连接（HTTP/1.1 或 HTTP/1.0）
 * 2. 发送GET请求，指定挂载点和认证信息
 * 3. 接收服务器响应（200 OK）
 * 4. 之后所有数据都是二进制RTCM数据
 * 5. 定期发送GGA语句，让CORS知道客户端位置
 */
class NtripClient {
    
    /**
     * CONNECT_TIMEOUT_MS bounds each socket connect. READ_TIMEOUT_MS becomes soTimeout, so any
     * blocking read throws SocketTimeoutException after 30 s instead of hanging. The header loops,
     * the sourcetable body reader and the RTCM loop each handle that timeout differently.
     */
    companion object {
        private const val TAG = "NtripClient"
        
        // 连接超时时间（毫秒）
        private const val CONNECT_TIMEOUT_MS = 15000
        
        // 读取超时时间（毫秒）
        private const val READ_TIMEOUT_MS = 30000
        
        // GGA发送间隔（毫秒）
        private const val GGA_INTERVAL_MS = 5000L
        
        // 重连间隔（毫秒）
        private const val RECONNECT_INTERVAL_MS = 5000L
        
        // 自动重连次数，0=无限重连
        private const val MAX_RECONNECT_ATTEMPTS = 0
        
        // 读取RTCM数据的缓冲区大小（4096字节）
        private const val READ_BUFFER_SIZE = 4096
    }
    
    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    // Socket连接
    private var socket: Socket? = null
    /**
     * This is the same stream that connectWithVersion writes the request to and that sendGga
     * writes GGA to from another coroutine. closeConnection sets it to null, which turns later GGA
     * sends into no-ops.
     */
    private var outputStream: OutputStream? = null
    
    // 保存连接参数（用于自动重连）
    private var host: String = ""
    /**
     * This default is replaced by fetchMountpoints or connect before any socket uses it.
     */
    private var port: Int = 2101
    private var username: String = ""
    private var password: String = ""
    /**
     * Only connect sets this field; fetchMountpoints leaves it unchanged. handleReconnect refuses
     * to run while it is empty.
     */
    private var mountpoint: String = ""
    
    // GGA语句发送任务
    private var ggaJob: Job? = null
    
    // 数据读取任务
    private var readJob: Job? = null
    
    // 重连任务
    private var reconnectJob: kotlinx.coroutines.Job? = null
    
    // 当前GGA语句（用于定期发送）
    @Volatile
    private var currentGgaSentence: String = ""
    
    // 标记认证失败（不重连）- 必须使用@Volatile确保线程安全
    @Volatile
    private var authOrDeniedError = false
    
    // 连接状态
    private val _connectionState = MutableStateFlow(NtripConnectionState.DISCONNECTED)
    /**
     * connect ignores calls while the state is CONNECTING or CONNECTED. The read loop runs only
     * while the state is CONNECTED, so writing any other state ends the loop at its next pass.
     */
    val connectionState: StateFlow<NtripConnectionState> = _connectionState.asStateFlow()
    
    // 接收到的RTCM数据
    private val _rtcmData = MutableSharedFlow<ByteArray>(
        extraBufferCapacity = 128,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    /**
     * With a 128-chunk extra buffer and DROP_OLDEST, emit never suspends the reader. A slow
     * collector loses the oldest chunks, and chunks emitted before anyone subscribes are not
     * replayed.
     */
    val rtcmData: SharedFlow<ByteArray> = _rtcmData.asSharedFlow()
    
    // 获取到的挂载点列表
    private val _mountpoints = MutableStateFlow<List<NtripMountpoint>>(emptyList())
    /**
     * This list is replaced only after a sourcetable parse succeeds, including with an empty list.
     */
    val mountpoints: StateFlow<List<NtripMountpoint>> = _mountpoints.asStateFlow()
    
    // 统计数据：接收到的总字节数
    private val _bytesReceived = MutableStateFlow(0L)
    /**
     * connectInternal resets this counter to 0 on every attempt, automatic reconnects included.
     */
    val bytesReceived: StateFlow<Long> = _bytesReceived.asStateFlow()
    
    // 错误消息
    private val _errorMessage = MutableSharedFlow<String>()
    /**
     * The flow has no replay and no buffer, so emit waits for current collectors, and a message
     * emitted while nobody collects is lost.
     */
    val errorMessage: SharedFlow<String> = _errorMessage.asSharedFlow()
    
    /**
     * 获取当前保存的GGA语句
     */
    fun getCurrentGgaSentence(): String = currentGgaSentence
    
    /**
     * 获取CORS挂载点列表
     * 通过发送空挂载点请求获取可用的挂载点列表
     */
    fun fetchMountpoints(host: String, port: Int, username: String, password: String) {
        // The state is set to FETCHING_SOURCETABLE before the live stream is closed. As a result,
        // the read loop's finally block no longer sees CONNECTED and does not start an automatic
        // reconnect.
        scope.launch {
            try {
                val wasConnected = _connectionState.value == NtripConnectionState.CONNECTED
                _connectionState.value = NtripConnectionState.FETCHING_SOURCETABLE
                if (wasConnected) closeConnection()
                
                // 保存连接参数
                this@NtripClient.host = host
                this@NtripClient.port = port
                this@NtripClient.username = username
                this@NtripClient.password = password
                
                // 检查是否 HTTPS 地址
                val isHttps = host.startsWith("https://", ignoreCase = true)
                // 清理 host 中的协议前缀和端口号
                val cleanHost = stripHostPrefix(host)
                
                Log.i(TAG, "获取挂载点: $cleanHost:$port (SSL=$isHttps)")
                
                // 尝试获取sourcetable：先Ntrip/2.0，失败后降级到Ntrip/1.0
                var fetchedList: List<NtripMountpoint>? = null
                var lastError: String? = null
                
                // The 2.0 failure message is kept so it can be preferred later if it carries a
                // clearer reason than the 1.0 failure.
                try {
                    fetchedList = fetchSourcetableInternal(cleanHost, port, username, password, isHttps, "2.0")
                } catch (e: Exception) {
                    lastError = e.message
                    Log.w(TAG, "Ntrip/2.0获取挂载点失败: ${e.message}，尝试降级到Ntrip/1.0")
                }
                
                // The 1.0 request runs when 2.0 threw or returned no STR lines. A 1.0 result is
                // accepted even when it is empty.
                if (fetchedList == null || fetchedList.isEmpty()) {
                    try {
                        fetchedList = fetchSourcetableInternal(cleanHost, port, username, password, isHttps, "1.0")
                        Log.i(TAG, "Ntrip/1.0降级成功")
                    } catch (e2: Exception) {
                        Log.w(TAG, "Ntrip/1.0也失败: ${e2.message}")
                        // 都失败了，优先使用认证/拒绝类错误信息
                        val authErrorMessage = listOfNotNull(lastError, e2.message).firstOrNull {
                            it.contains("认证失败") || it.contains("访问被拒绝") ||
                            it.contains("服务器未找到") || it.contains("服务不可用")
                        }
                        // Because this failure is rethrown as IOException, a timeout on both
                        // attempts reaches the generic catch below rather than the
                        // SocketTimeoutException branch.
                        throw IOException(authErrorMessage ?: e2.message ?: lastError ?: "获取挂载点失败")
                    }
                }
                
                if (fetchedList != null) {
                    _mountpoints.value = fetchedList
                    if (fetchedList.isNotEmpty()) {
                        Log.i(TAG, "找到 ${fetchedList.size} 个挂载点")
                    } else {
                        _errorMessage.emit("未找到可用挂载点")
                    }
                }
                
                // A successful fetch always returns the state to DISCONNECTED, even if a stream
                // was open before, because that stream was closed above.
                _connectionState.value = NtripConnectionState.DISCONNECTED
                
            } catch (e: SocketTimeoutException) {
                _connectionState.value = NtripConnectionState.ERROR
                _errorMessage.emit("连接超时，请检查网络和服务器地址")
                Log.e(TAG, "获取挂载点超时", e)
            } catch (e: Exception) {
                _connectionState.value = NtripConnectionState.ERROR
                _errorMessage.emit("获取挂载点失败: ${e.message}")
                Log.e(TAG, "获取挂载点失败", e)
            }
        }
    }
    
    /**
     * 内部方法：使用指定的 Ntrip 版本获取 sourcetable
     */
    private fun fetchSourcetableInternal(
        host: String, port: Int, username: String, password: String,
        useSsl: Boolean, ntripVersion: String
    ): List<NtripMountpoint> {
        // SSL Socket 连接 CORS 服务器
        val socket: Socket = if (useSsl) {
            // The TLS path connects, handshakes and checks the hostname before any request is
            // sent. The plain path only connects, bounded by the same timeout.
            SSLSocketFactory.getDefault().createSocket().also { sslSocket ->
                connectSslVerified(sslSocket as javax.net.ssl.SSLSocket, host, port)
            }
        } else {
            Socket().also { plainSocket ->
                plainSocket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            }
        }
        
        // All work after socket creation sits inside try/finally, so this one-shot socket is
        // closed on success, on error status and on timeout.
        try {
            socket.soTimeout = READ_TIMEOUT_MS
            val outputStream = socket.getOutputStream()
            // 逐字节读取响应头，避免BufferedReader的预读缓冲吞掉body字节
            val inputStream = java.io.BufferedInputStream(socket.getInputStream())
            
            // 构建并发送请求（标准Ntrip sourcetable请求，不带挂载点）
            val request = buildSourcetableRequest(host, port, username, password, ntripVersion)
            // 使用 ISO-8859-1 编码发送请求
            outputStream.write(request.toByteArray(Charsets.ISO_8859_1))
            outputStream.flush()
            
            // 逐字节读取响应头直到 \r\n\r\n，不使用BufferedReader
            // sourcetable的body立即跟在header之后，BufferedReader会预读body内容
            val headerBuf = java.io.ByteArrayOutputStream()
            // Bytes are read one at a time until the header ends with CRLF CRLF; prev holds the
            // previous byte so the full check runs only at CR LF pairs.
            var prev = -1
            while (true) {
                // On a read timeout, the header collected so far is accepted if it contains "200".
                // Otherwise the timeout propagates to the caller's version fallback.
                val b = try {
                    inputStream.read()
                } catch (e: SocketTimeoutException) {
                    // read超时时如果headerBuf已经含200则继续解析
                    val acc = headerBuf.toString("ISO-8859-1")
                    if (acc.contains("200")) {
                        Log.w(TAG, "sourcetable响应头读取超时但已收到200状态行，继续解析")
                        break
                    }
                    throw e
                }
                // End of stream before the blank line means no usable response, so the attempt
                // fails.
                if (b == -1) throw IOException("服务器在读取响应头时关闭了连接")
                headerBuf.write(b)
                // 响应头超过8192字节且已含200时停止读取
                if (headerBuf.size() > 8192) {
                    val acc = headerBuf.toString("ISO-8859-1")
                    if (acc.contains("200")) {
                        Log.w(TAG, "sourcetable响应头超长未结束，但状态行含200，继续解析")
                        break
                    }
                }
                // For example, with "HTTP/1.1 200 OK\r\n\r\n" the first \n only passes the CR LF
                // test. The final \n makes the last four bytes CR LF CR LF and ends the loop.
                if (prev == '\r'.code && b == '\n'.code) {
                    val acc = headerBuf.toByteArray()
                    if (acc.size >= 4 &&
                        acc[acc.size - 4] == '\r'.code.toByte() &&
                        acc[acc.size - 3] == '\n'.code.toByte() &&
                        acc[acc.size - 2] == '\r'.code.toByte() &&
                        acc[acc.size - 1] == '\n'.code.toByte()) break
                }
                prev = b
            }
            val headerStr = headerBuf.toString("ISO-8859-1")
            val allHeaderLines = headerStr.split("\r\n")
            // The status line is, for example, "SOURCETABLE 200 OK" from a 1.0 caster or "HTTP/1.1
            // 200 OK" from a 2.0 caster; both pass the "200" check.
            val statusLine = allHeaderLines.firstOrNull()?.trim() ?: ""
            
            Log.i(TAG, "Ntrip/$ntripVersion sourcetable响应: $statusLine")
            
            // Codes are matched anywhere in the status line. The texts chosen here are the ones
            // fetchMountpoints searches for when it picks which error to report.
            if (statusLine.isNotEmpty() && !statusLine.contains("200")) {
                val errorMessage = when {
                    statusLine.contains("401") -> "认证失败，请检查用户名和密码"
                    statusLine.contains("403") -> "访问被拒绝"
                    statusLine.contains("404") -> "服务器未找到"
                    else -> "获取挂载点失败: $statusLine"
                }
                throw IOException(errorMessage)
            }
            
            // 直接用BufferedReader包装InputStream读body（header已完全读完，不会预读）
            val contentReader = java.io.BufferedReader(java.io.InputStreamReader(dechunked(allHeaderLines, inputStream), "ISO-8859-1"))
            val contentLines = mutableListOf<String>()
            try {
                var line = contentReader.readLine()
                while (line != null) {
                    if (line.startsWith("ENDSOURCETABLE")) break
                    contentLines.add(line)
                    line = contentReader.readLine()
                }
            } catch (e: SocketTimeoutException) {
                // 读取超时时使用已读到的数据
                Log.w(TAG, "sourcetable读取超时（服务器未关闭连接），使用已读取的 ${contentLines.size} 行")
            }
            
            return parseSourcetable(contentLines)
            
        } finally {
            try { socket.close() } catch (_: Exception) {}
        }
    }
    
    /**
     * 连接NTRIP服务器并开始接收数据
     */
    fun connect(
        host: String,
        port: Int,
        username: String,
        password: String,
        mountpoint: String
    ) {
        // FETCHING_SOURCETABLE and ERROR do not block a new connect. So connecting during a fetch
        // is allowed, and so is connecting while a reconnect loop is in ERROR between attempts.
        if (_connectionState.value == NtripConnectionState.CONNECTING ||
            _connectionState.value == NtripConnectionState.CONNECTED) {
            Log.w(TAG, "已在连接中或已连接，请勿重复连接")
            return
        }
        
        // 保存连接参数（用于自动重连）
        this.host = host
        this.port = port
        this.username = username
        this.password = password
        this.mountpoint = mountpoint
        // A fresh connect clears an earlier credential or permission failure, so this session can
        // reconnect automatically again.
        authOrDeniedError = false  // 重置错误标志
        
        scope.launch {
            connectInternal()
        }
    }
    
    /**
     * 内部连接方法（支持自动重连）
     */
    private suspend fun connectInternal() {
        // connect and handleReconnect both use this method. It catches its own connection
        // failures, reporting them through the state and errorMessage. A failed first connect
        // therefore ends in ERROR without starting a retry loop.
        _connectionState.value = NtripConnectionState.CONNECTING
        _bytesReceived.value = 0L
        
        // 检查是否 HTTPS 地址
        val isHttps = host.startsWith("https://", ignoreCase = true)
        // 清理 host 中的协议前缀和端口号
        val cleanHost = stripHostPrefix(host)
        
        Log.i(TAG, "NTRIP连接: $cleanHost:$port/$mountpoint (SSL=$isHttps)")
        
        // 先尝试Ntrip 2.0，失败后降级到Ntrip 1.0
        var connected = false
        
        // Before falling back, closeConnection drops whatever socket the 2.0 attempt left in the
        // socket and outputStream fields.
        try {
            // Ntrip 2.0
            connectWithVersion(cleanHost, port, username, password, mountpoint, isHttps, "2.0")
            connected = true
        } catch (e: Exception) {
            // Cancellation is rethrown so that cancelling reconnectJob or the scope stops the
            // attempt instead of treating it as a failed version.
            if (e is CancellationException) throw e
            Log.w(TAG, "Ntrip/2.0连接失败: ${e.message}，尝试降级到Ntrip/1.0")
            closeConnection()
        }
        
        if (!connected) {
            try {
                // Ntrip 1.0 降级
                connectWithVersion(cleanHost, port, username, password, mountpoint, isHttps, "1.0")
                Log.i(TAG, "Ntrip/1.0降级连接成功")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "Ntrip/1.0也连接失败: ${e.message}")
                closeConnection()
                // 检查是否是认证/拒绝错误，不重连
                val isAuthError = e.message?.let {
                    it.contains("认证失败") || it.contains("访问被拒绝") ||
                    it.contains("挂载点不存在") || it.contains("服务不可用")
                } ?: false
                authOrDeniedError = isAuthError
                _connectionState.value = NtripConnectionState.ERROR
                _errorMessage.emit("连接失败: ${e.message}")
            }
        }
    }
    
    /**
     * 使用指定的Ntrip版本建立连接
     * @param ntripVersion "2.0" 或 "1.0"
     */
    private fun connectWithVersion(
        cleanHost: String, port: Int, username: String, password: String,
        mountpoint: String, isHttps: Boolean, ntripVersion: String
    ) {
        // SSL Socket 连接 CORS 服务器
        val sock = if (isHttps) {
            SSLSocketFactory.getDefault().createSocket().also { sslSocket ->
                connectSslVerified(sslSocket as javax.net.ssl.SSLSocket, cleanHost, port)
            }
        } else {
            Socket().also { plainSocket ->
                plainSocket.connect(InetSocketAddress(cleanHost, port), CONNECT_TIMEOUT_MS)
            }
        }
        
        // The socket is stored before the request is written, so closeConnection can close it if
        // the write or header read fails.
        socket = sock
        sock.soTimeout = READ_TIMEOUT_MS
        
        val outputStream = sock.getOutputStream()
        this.outputStream = outputStream
        
        // 构建并发送NTRIP请求
        val request = buildNtripRequest(cleanHost, port, username, password, mountpoint, ntripVersion)
        // 使用 ISO-8859-1 编码发送请求头
        outputStream.write(request.toByteArray(Charsets.ISO_8859_1))
        outputStream.flush()
        
        // 读取响应头（以\r\n\r\n结束）
        // 逐字节读取，避免BufferedReader预读吞掉数据
        val inputStream = java.io.BufferedInputStream(sock.getInputStream())
        val headerBuf = java.io.ByteArrayOutputStream()
        // 逐字节找 \r\n\r\n
        var prev = -1
        // The header is read with the same byte-wise CRLF CRLF scan, timeout rule and 8192-byte
        // rule as the sourcetable request.
        while (true) {
            val b = try {
                inputStream.read()
            } catch (e: SocketTimeoutException) {
                // read超时时如果headerBuf已含200则继续
                val acc = headerBuf.toString("ISO-8859-1")
                if (acc.contains("200")) {
                    Log.w(TAG, "响应头读取超时但已收到200状态行，视为连接成功")
                    break
                }
                throw e
            }
            if (b == -1) throw IOException("服务器在读取响应头时关闭了连接")
            headerBuf.write(b)
            // 响应头超过8192字节且已含200时停止读取
            if (headerBuf.size() > 8192) {
                val acc = headerBuf.toString("ISO-8859-1")
                if (acc.contains("200")) {
                    Log.w(TAG, "响应头超长未结束，但状态行含200，视为连接成功")
                    break
                }
            }
            if (prev == '\r'.code && b == '\n'.code) {
                val acc = headerBuf.toByteArray()
                if (acc.size >= 4 &&
                    acc[acc.size - 4] == '\r'.code.toByte() &&
                    acc[acc.size - 3] == '\n'.code.toByte() &&
                    acc[acc.size - 2] == '\r'.code.toByte() &&
                    acc[acc.size - 1] == '\n'.code.toByte()) break
            }
            prev = b
        }
        val headerStr = headerBuf.toString("ISO-8859-1")
        val allHeaderLines = headerStr.split("\r\n")
        val statusLine = allHeaderLines.firstOrNull()?.trim() ?: ""
        
        Log.i(TAG, "Ntrip/$ntripVersion 响应: $statusLine")
        
        // 检查响应状态码
        if (statusLine.isEmpty()) {
            // 服务器无响应
            closeConnection()
            throw IOException("服务器无响应")
        }
        
        // 状态行包含"200"且不是sourcetable响应时视为成功
        if (statusLine.contains("200") && !statusLine.startsWith("SOURCETABLE", ignoreCase = true) &&
            !headerStr.contains("gnss/sourcetable", ignoreCase = true)) {
            // The state must be CONNECTED before the reader starts, because its loop condition and
            // finally block both test for it.
            _connectionState.value = NtripConnectionState.CONNECTED
            Log.i(TAG, "NTRIP已连接: $cleanHost:$port/$mountpoint")
            startDataReading(sock, dechunked(allHeaderLines, inputStream))
            startGgaSending()
        } else {
            // 连接失败，解析错误原因
            val errorMessage = when {
                statusLine.contains("401") -> "认证失败，请检查用户名和密码"
                statusLine.contains("403") -> "访问被拒绝，请检查账号权限或挂载点是否被占用"
                statusLine.contains("404") -> "挂载点不存在: $mountpoint"
                statusLine.contains("503") -> "服务不可用，请稍后重试"
                else -> "连接失败: $statusLine"
            }
            closeConnection()
            throw IOException(errorMessage)
        }
    }
    
    /**
     * 断开连接，不自动重连
     */
    fun disconnect() {
        // The reconnect job is cancelled first so it cannot reopen the socket after it is closed.
        // Setting DISCONNECTED also stops any loop that checks the state.
        reconnectJob?.cancel()
        reconnectJob = null
        authOrDeniedError = false
        closeConnection()
        _connectionState.value = NtripConnectionState.DISCONNECTED
    }
    
    /**
     * 更新当前GGA语句
     * GGA语句会定期发送给服务器
     */
    fun setGgaSentence(gga: String) {
        // The volatile field is read by the GGA loop on its next tick. sendGga writes the text as
        // given and adds no line ending.
        currentGgaSentence = gga
    }
    
    /**
     * 释放资源
     */
    fun release() {
        // After the scope is cancelled, later fetchMountpoints or connect calls launch coroutines
        // that never run their bodies.
        disconnect()
        scope.cancel()
    }
    
    /**
     * 去除 host 中的协议前缀、路径和端口号
     */
    private fun stripHostPrefix(host: String): String {
        var h = host.trim()
        if (h.startsWith("https://", ignoreCase = true)) {
            h = h.substring(8)
        } else if (h.startsWith("http://", ignoreCase = true)) {
            h = h.substring(7)
        }
        val slashIdx = h.indexOf('/')
        if (slashIdx >= 0) {
            h = h.substring(0, slashIdx)
        }
        val colonIdx = h.lastIndexOf(':')
        if (colonIdx >= 0) {
            h = h.substring(0, colonIdx)
        }
        return h.trim()
    }
    
    /**
     * 连接 SSL socket、完成握手并校验证书主机名，失败时关闭 socket
     */
    private fun connectSslVerified(sslSocket: javax.net.ssl.SSLSocket, host: String, port: Int) {
        // The socket is connected, handshaken, and its session checked against the platform
        // default hostname verifier. On any failure the socket is closed before the exception is
        // rethrown, so callers never receive a half-open TLS socket.
        try {
            sslSocket.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            sslSocket.startHandshake()
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.session)) {
                throw SSLPeerUnverifiedException("证书与主机名不匹配: $host")
            }
        } catch (e: Exception) {
            try { sslSocket.close() } catch (_: Exception) {}
            throw e
        }
    }
    
    /**
     * 创建普通或 SSL socket 并连接
     * @param host 清理后的主机名（不含协议前缀）
     */
    private fun createSocket(host: String, port: Int, useSsl: Boolean, connectTimeoutMs: Int): Socket {
        return if (useSsl) {
            (SSLSocketFactory.getDefault().createSocket() as javax.net.ssl.SSLSocket).also { sslSock ->
                sslSock.connect(InetSocketAddress(host, port), connectTimeoutMs)
                sslSock.startHandshake()
            }
        } else {
            Socket().also { plainSock ->
                plainSock.connect(InetSocketAddress(host, port), connectTimeoutMs)
            }
        }
    }
    
    /**
     * 开始读取RTCM数据
     */
    private fun startDataReading(sock: Socket, inputStream: java.io.BufferedInputStream) {
        // Cancelling the previous reader keeps at most one reader coroutine per connection started
        // here.
        readJob?.cancel()
        readJob = scope.launch {
            val buffer = ByteArray(READ_BUFFER_SIZE)
            
            try {
                // Read timeouts just repeat the loop, so a stream that stays silent is not treated
                // as lost. A change of state away from CONNECTED ends the loop at its next check.
                while (isActive && _connectionState.value == NtripConnectionState.CONNECTED) {
                    // 读取RTCM数据
                    val bytesRead = try {
                        inputStream.read(buffer)
                    } catch (e: java.net.SocketTimeoutException) {
                        // 超时继续，不退出
                        continue
                    } catch (e: java.io.IOException) {
                        Log.w(TAG, "NTRIP读取异常: ${e.message}")
                        -1  // 标记为断开
                    }
                    
                    if (bytesRead == -1) {
                        Log.w(TAG, "NTRIP数据流已关闭")
                        break
                    }
                    
                    if (bytesRead > 0) {
                        // 复制数据并发送
                        val data = buffer.copyOf(bytesRead)
                        _rtcmData.emit(data)
                        _bytesReceived.update { it + bytesRead }
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "读取NTRIP数据异常: ${e.message}")
            } finally {
                // 连接中断
                if (isActive && _connectionState.value == NtripConnectionState.CONNECTED) {
                    closeConnection()
                    _connectionState.value = NtripConnectionState.ERROR
                    // 自动重连（除非认证/拒绝错误）
                    handleReconnect()
                }
            }
        }
    }
    
    /**
     * 开始定期发送GGA语句
     */
    private fun startGgaSending() {
        // The first GGA goes out as soon as the stream is up, then every GGA_INTERVAL_MS, until
        // closeConnection cancels the job.
        ggaJob?.cancel()
        ggaJob = scope.launch {
            // 立即发送一次，之后按间隔定期发送
            sendGga()
            while (isActive) {
                delay(GGA_INTERVAL_MS)
                sendGga()
            }
        }
    }
    
    /**
     * 发送GGA语句到服务器
     * NTRIP协议要求定期发送GGA语句，让CORS知道客户端位置
     */
    private fun sendGga() {
        // 使用当前GGA语句，为空时不发送
        val ggaSentence = currentGgaSentence
        // Nothing is sent until setGgaSentence has supplied a non-empty sentence.
        if (ggaSentence.isEmpty()) {
            return
        }
        
        try {
            // After closeConnection the stream is null and nothing is written. A failed write is
            // only logged and does not end the connection or trigger a reconnect.
            outputStream?.let { stream ->
                stream.write(ggaSentence.toByteArray(Charsets.US_ASCII))
                stream.flush()
                Log.d(TAG, "已发送GGA: ${ggaSentence.take(40)}...")
            }
        } catch (e: Exception) {
            Log.w(TAG, "发送GGA失败: ${e.message}")
        }
    }
    
    /**
     * 自动重连（除非是认证失败或用户主动断开）
     */
    private fun handleReconnect() {
        // 没有有效的连接参数时不自动重连
        if (host.isEmpty() || mountpoint.isEmpty()) {
            return
        }
        
        // Cancelling any earlier loop means only one reconnect loop runs at a time.
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            var reconnectAttempts = 0
            // Each pass sets CONNECTING, waits RECONNECT_INTERVAL_MS and calls connectInternal.
            // The attempt counter is only logged, so the loop has no attempt limit.
            while (isActive && 
                   _connectionState.value != NtripConnectionState.DISCONNECTED &&
                   !authOrDeniedError) {  // 认证失败或拒绝时停止重连
                reconnectAttempts++
                Log.i(TAG, "NTRIP自动重连 (第${reconnectAttempts}次)，5秒后重试...")
                
                // 更新状态为重连中
                _connectionState.value = NtripConnectionState.CONNECTING
                delay(RECONNECT_INTERVAL_MS)
                
                // 再次检查状态，可能用户已断开
                if (_connectionState.value == NtripConnectionState.DISCONNECTED) {
                    break
                }
                
                try {
                    connectInternal()
                    // 如果成功连接，退出重连循环
                    if (_connectionState.value == NtripConnectionState.CONNECTED) {
                        Log.i(TAG, "NTRIP自动重连成功")
                        break
                    }
                } catch (e: CancellationException) {
                    throw e  // 重新抛出取消异常
                } catch (e: Exception) {
                    Log.w(TAG, "NTRIP自动重连失败: ${e.message}")
                    _connectionState.value = NtripConnectionState.ERROR
                    // 继续重试
                }
            }
        }
    }
    
    /**
     * 关闭连接
     */
    private fun closeConnection() {
        // The jobs are cancelled before the streams close. Closing the socket also unblocks a read
        // that is stuck in the reader coroutine. Neither the state nor reconnectJob is changed
        // here.
        ggaJob?.cancel()
        ggaJob = null
        
        readJob?.cancel()
        readJob = null
        
        try {
            outputStream?.close()
        } catch (_: Exception) {}
        
        try {
            socket?.close()
        } catch (_: Exception) {}
        
        outputStream = null
        socket = null
    }
    
    /**
     * 构建标准NTRIP sourcetable请求（不带挂载点）
     * 格式：GET / HTTP/请求版本（使用指定的 ntripVersion）
     * @param ntripVersion "2.0" 或 "1.0"
     */
    private fun buildSourcetableRequest(
        host: String, 
        port: Int, 
        username: String, 
        password: String,
        ntripVersion: String = "2.0"
    ): String {
        // Credentials are encoded as Basic "user:password" in ISO-8859-1. NO_WRAP keeps the Base64
        // text on one header line. With an empty username, no Authorization header is sent even if
        // a password is set.
        val authHeader = if (username.isNotEmpty()) {
            val credentials = "$username:$password"
            val credentialsBytes = credentials.toByteArray(Charsets.ISO_8859_1)
            val base64 = android.util.Base64.encodeToString(
                credentialsBytes, 
                android.util.Base64.NO_WRAP
            )
            "Authorization: Basic $base64\r\n"
        } else ""
        
        // Version "2.0" maps to HTTP/1.1 with an Ntrip-Version header; any other value maps to
        // HTTP/1.0 with neither that header nor a Connection header.
        val requestVersion = if (ntripVersion == "2.0") "1.1" else "1.0"
        val ntripVersionHeader = if (ntripVersion == "2.0") "Ntrip-Version: Ntrip/2.0\r\n" else ""
        // Ntrip 2.0使用HTTP/1.1并加Connection: close，Ntrip 1.0不加Connection头
        val connectionHeader = if (ntripVersion == "2.0") {
            "Connection: close\r\n"
        } else {
            ""
        }
        
        // For example, version 1.0 with no username yields the request line "GET / HTTP/1.0", Host
        // "h:2101", Accept and User-Agent, followed by the empty line that ends the header.
        return buildString {
            append("GET / HTTP/").append(requestVersion).append("\r\n")
            append("Host: ").append(host).append(":").append(port).append("\r\n")
            append(authHeader)
            append("Accept: */*\r\n")
            append(ntripVersionHeader)
            append("User-Agent: NTRIP DIYRTK/1.0\r\n")
            append(connectionHeader)
            append("\r\n")
        }
    }

    /**
     * 构建NTRIP连接请求
     * Ntrip 2.0使用HTTP/1.1，Ntrip 1.0使用HTTP/1.0
     * @param ntripVersion "2.0" 或 "1.0"
     */
    private fun buildNtripRequest(
        host: String, 
        port: Int, 
        username: String, 
        password: String,
        mountpoint: String,
        ntripVersion: String = "2.0"
    ): String {
        val authHeader = if (username.isNotEmpty()) {
            val credentials = "$username:$password"
            // 使用 ISO-8859-1 编码计算 Base64
            val credentialsBytes = credentials.toByteArray(Charsets.ISO_8859_1)
            val base64 = android.util.Base64.encodeToString(
                credentialsBytes, 
                android.util.Base64.NO_WRAP
            )
            "Authorization: Basic $base64\r\n"
        } else ""
        
        // For example, "RTCM32" becomes "/RTCM32", while "/RTCM32" is used unchanged.
        val mountpointPath = if (mountpoint.startsWith("/")) mountpoint else "/$mountpoint"
        
        val requestVersion = if (ntripVersion == "2.0") "1.1" else "1.0"
        val ntripVersionHeader = if (ntripVersion == "2.0") "Ntrip-Version: Ntrip/2.0\r\n" else ""
        // Ntrip 2.0使用keep-alive保持连接（适合持续数据流）
        // Ntrip 1.0不加Connection头
        val connectionHeader = if (ntripVersion == "2.0") {
            "Connection: keep-alive\r\n"
        } else {
            ""
        }
        
        // The trailing CRLF ends the header; the header loop then waits for the caster's reply.
        return buildString {
            append("GET ").append(mountpointPath).append(" HTTP/").append(requestVersion).append("\r\n")
            append("Host: ").append(host).append(":").append(port).append("\r\n")
            append(authHeader)
            append("Accept: */*\r\n")
            append(ntripVersionHeader)
            append("User-Agent: NTRIP DIYRTK/1.0\r\n")
            append(connectionHeader)
            append("\r\n")
        }
    }
    
    /**
     * 解析sourcetable响应
     * 
     *   - 严格检查字段数量（短行直接跳过）
     *   - 使用字段索引取值，对超出范围的索引返回空值
     *   - 只取 STR（Stream）行
     */
    private fun parseSourcetable(bodyLines: List<String>): List<NtripMountpoint> {
        // Fields are taken by position: 1 name, 2 identifier, 3 format, 6 navigation system, 9
        // country, 10 latitude, 11 longitude. A missing field becomes an empty string, and a
        // missing or non-numeric coordinate becomes 0.0.
        val mountpoints = mutableListOf<NtripMountpoint>()
        
        for (line in bodyLines) {
            val trimmed = line.trim()
            if (trimmed.isEmpty()) continue
            
            // 只处理 STR 行
            if (!trimmed.startsWith("STR;")) continue
            
            val parts = trimmed.split(";")
            
            // STR 行至少需要 4 个字段
            if (parts.size < 4) {
                Log.w(TAG, "跳过非标准STR行（字段数=${parts.size}，需要>=4）: ${trimmed.take(80)}")
                continue
            }
            
            val name        = parts[1].trim()           // Mountpoint
            val body        = parts.getOrElse(2) { "" }.trim()  // Body
            val fmt         = parts.getOrElse(3) { "" }.trim()  // Format
            val navSatellite = parts.getOrElse(6) { "" }.trim() // Navigation-System
            val country     = parts.getOrElse(9) { "" }.trim()  // Country
            val latStr      = parts.getOrElse(10) { "" }.trim() // Latitude
            val lonStr      = parts.getOrElse(11) { "" }.trim() // Longitude
            
            // An empty name, as in "STR;;Town;RTCM", is dropped silently.
            if (name.isNotEmpty()) {
                mountpoints.add(
                    NtripMountpoint(
                        name,
                        body,
                        fmt,
                        navSatellite,
                        country,
                        latStr.toDoubleOrNull() ?: 0.0,
                        lonStr.toDoubleOrNull() ?: 0.0
                    )
                )
            }
        }
        
        // The list is sorted by name, and duplicate names are kept.
        return mountpoints.sortedBy { it.name }
    }
}

/** 应答头带 "Transfer-Encoding: chunked"（Ntrip 2.0 / HTTP/1.1）时返回去掉分块头的数据流，否则原样返回 */
private fun dechunked(headerLines: List<String>, input: java.io.BufferedInputStream): java.io.BufferedInputStream =
    if (headerLines.any { it.startsWith("Transfer-Encoding:", true) && it.contains("chunked", true) })
        /**
         * Header lines are matched case-insensitively. The extra BufferedInputStream wrapper lets
         * both paths hand the readers the same type.
         */
        java.io.BufferedInputStream(ChunkedInputStream(input)) else input

/** HTTP 分块解码：十六进制块大小行、数据、CRLF，大小为 0 的块结束；读超时后可接着读 */
private class ChunkedInputStream(private val input: java.io.InputStream) : java.io.InputStream() {
    /**
     * A value of 0 means the next size line must be read, a positive value is the count of data
     * bytes left in the current chunk, and -1 means the zero-size chunk was seen.
     */
    private var remaining = 0L  // 当前块剩余字节，-1 为已结束
    /**
     * The partial size line is kept in a field, so a SocketTimeoutException in mid-line loses
     * nothing and the next read call continues the same line.
     */
    private val line = StringBuilder()

    /**
     * The single-byte read goes through the array version, so chunk boundaries are handled in one
     * place.
     */
    override fun read(): Int {
        val one = ByteArray(1)
        return if (read(one, 0, 1) == -1) -1 else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        // Each size line is read up to LF. A trailing CR is removed by trim and any extension
        // after ";" is dropped. For example, "1a\r\n" gives 26 bytes. The empty line that follows
        // each chunk's data is skipped. A size of 0 gives -1, and non-hex text throws
        // NumberFormatException.
        while (remaining == 0L) {
            val c = input.read()
            if (c == -1) return -1
            if (c != '\n'.code) { line.append(c.toChar()); continue }
            val size = line.toString().substringBefore(';').trim()
            line.setLength(0)
            if (size.isNotEmpty()) remaining = size.toLong(16).takeIf { it > 0 } ?: -1  // 空行为块数据后的 CRLF
        }
        if (remaining < 0) return -1
        // The read is capped at the bytes left in the chunk, so it never crosses into the next
        // size line. For example, len 4096 with 26 left reads at most 26 bytes; a short read
        // leaves the rest for the next call.
        val n = input.read(b, off, minOf(len.toLong(), remaining).toInt())
        if (n > 0) remaining -= n
        return n
    }
}
