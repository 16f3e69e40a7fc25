/*
 * Stand-in for the 4G cloud service and the TCP server that the 易联 tab (ui/fragment/YilianFragment)
 * talks to, on 127.0.0.1:
 * - HTTP: POST /api/mode (JSON body: sn, mode, casterHost, casterPort, mount, user, pass, enable)
 *   stores the device's mode; GET /api/status?sn=.. returns it with the caster and whether an app
 *   channel named that SN (404 for an unknown SN);
 * - app port: the first line of a connection is the device SN, each further line a command for it;
 * - bridge port: a plain TCP server; the last accepted client is [bridgeClient].
 */
package com.fenritor.bluetooth.standin

import org.json.JSONObject
import java.io.Closeable
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class YilianCloudStandIn : Closeable {
    private val loopback = InetAddress.getByName("127.0.0.1")
    private val http = ServerSocket(0, 16, loopback)
    private val app = ServerSocket(0, 16, loopback)
    private val bridge = ServerSocket(0, 16, loopback)

    val httpPort get() = http.localPort
    val appPort get() = app.localPort
    val bridgePort get() = bridge.localPort

    /** Posted mode per SN. */
    val modes = ConcurrentHashMap<String, JSONObject>()
    /** Command lines received on the app port, per SN. */
    val commands = ConcurrentHashMap<String, MutableList<String>>()
    @Volatile var bridgeClient: Socket? = null

    init {
        serve(http) { s -> s.use { handleHttp(it) } }
        serve(app) { s ->
            s.use {
                val lines = it.getInputStream().bufferedReader().lineSequence().iterator()
                if (!lines.hasNext()) return@use
                val sn = lines.next().trim()
                val list = commands.getOrPut(sn) { CopyOnWriteArrayList() }
                lines.forEach { line -> list += line }
            }
        }
        serve(bridge) { s -> bridgeClient = s }
    }

    private fun serve(server: ServerSocket, handler: (Socket) -> Unit) = thread(isDaemon = true) {
        while (!server.isClosed) {
            val s = try { server.accept() } catch (_: Exception) { break }
            thread(isDaemon = true) { try { handler(s) } catch (_: Exception) { } }
        }
    }

    private fun handleHttp(s: Socket) {
        val input = s.getInputStream()
        val requestLine = readLine(input)
        var length = 0
        while (true) {
            val header = readLine(input)
            if (header.isEmpty()) break
            if (header.startsWith("Content-Length:", ignoreCase = true)) length = header.substringAfter(':').trim().toInt()
        }
        val body = String(ByteArray(length).also { var n = 0; while (n < length) n += input.read(it, n, length - n) }, Charsets.UTF_8)
        val (method, target) = requestLine.split(' ').let { it[0] to it[1] }
        val path = target.substringBefore('?')
        val query = target.substringAfter('?', "").split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val (code, reply) = when {
            method == "POST" && path == "/api/mode" -> {
                val json = JSONObject(body)
                val sn = json.optString("sn")
                if (sn.isEmpty()) 400 to JSONObject().put("error", "sn required")
                else { modes[sn] = json; 200 to JSONObject().put("ok", true) }
            }
            method == "GET" && path == "/api/status" -> {
                val sn = query["sn"].orEmpty()
                val m = modes[sn]
                if (m == null) 404 to JSONObject().put("error", "unknown sn")
                else 200 to JSONObject().put("sn", sn).put("mode", m.optString("mode"))
                    .put("caster", "${m.optString("casterHost")}:${m.optInt("casterPort")}/${m.optString("mount")}")
                    .put("online", commands.containsKey(sn))
            }
            else -> 404 to JSONObject().put("error", "not found")
        }
        val bytes = reply.toString().toByteArray(Charsets.UTF_8)
        s.getOutputStream().apply {
            write("HTTP/1.1 $code X\r\nContent-Type: application/json\r\nContent-Length: ${bytes.size}\r\nConnection: close\r\n\r\n".toByteArray())
            write(bytes)
            flush()
        }
    }

    private fun readLine(input: InputStream): String {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) break
            if (c != '\r'.code) sb.append(c.toChar())
        }
        return sb.toString()
    }

    override fun close() {
        http.close(); app.close(); bridge.close()
        try { bridgeClient?.close() } catch (_: Exception) { }
    }
}
