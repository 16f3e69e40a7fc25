/*
 * Keeps one blocking TCP socket: connect() opens it, a daemon thread reads it and passes chunks to
 * onData, and write() sends from the caller's thread. The connected flag and socket field are
 * shared with that thread, whose loop is bound to the socket it started with. onStateChange
 * reports connect results and peer-side disconnects, not a local close().
 */
package com.fenritor.bluetooth.net

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

/**
 * TCP客户端连接
 */
class TcpClientChannel {

    var onData: ((ByteArray) -> Unit)? = null
    var onStateChange: ((connected: Boolean, error: String?) -> Unit)? = null

    private var socket: Socket? = null
    private var readThread: Thread? = null
    @Volatile private var connected = false

    var host: String = ""
        private set
    var port: Int = 0
        private set

    companion object {
        private const val CONNECT_TIMEOUT = 5000
        private const val WRITE_TIMEOUT = 3000
        private const val READ_BUFFER_SIZE = 4096
    }

    /**
     * 连接到TCP服务器
     */
    fun connect(host: String, port: Int): Boolean {
        // Drops any earlier socket so its read loop ends before a new one begins.
        close()
        try {
            val s = Socket()
            s.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT)
            s.soTimeout = 0 // 阻塞读取
            socket = s
            this.host = host
            this.port = port
            // Must be true before the read thread starts, or its loop exits at once.
            connected = true
            startReadThread()
            onStateChange?.invoke(true, null)
            return true
        } catch (e: Exception) {
            close()
            onStateChange?.invoke(false, e.message ?: "连接服务器失败")
            return false
        }
    }

    /**
     * 发送数据
     */
    fun write(data: ByteArray): Boolean {
        val s = socket ?: return false
        if (!connected) return false
        return try {
            s.getOutputStream().apply {
                write(data)
                flush()
            }
            true
        } catch (_: IOException) {
            false
        }
    }

    fun isConnected(): Boolean = connected && socket?.isConnected == true

    fun close() {
        connected = false
        try { socket?.close() } catch (_: Exception) {}
        socket = null
        readThread = null
    }

    private fun startReadThread() {
        val s = socket ?: return
        readThread = Thread({
            val buffer = ByteArray(READ_BUFFER_SIZE)
            // Stops when close() clears the flag or a reconnect swaps in another socket.
            while (connected && socket === s) {
                try {
                    val len = s.getInputStream().read(buffer)
                    if (len <= 0) break
                    // The buffer is reused, so each chunk is copied; a 10-byte read yields a
                    // 10-byte array.
                    onData?.invoke(buffer.copyOf(len))
                } catch (_: Exception) {
                    // 读取异常时退出
                    break
                }
            }
            // Only an end not caused by close() or a reconnect reports a disconnect, and it does
            // so on the read thread.
            if (connected && socket === s) {
                connected = false
                onStateChange?.invoke(false, null)
            }
        }, "TcpClientRead").also {
            it.isDaemon = true
            it.start()
        }
    }
}
