/*
 * Stand-in for the RTKBOX firmware server that RtkViewModel's board update reads from
 * (<settings/firmware_base_url>/fw.json, then <base>/<file name>), on 127.0.0.1:
 * GET /rtkbox/fw.json answers {"version": [version], "files": {name: {size, sha256}}} for [files];
 * GET /rtkbox/<name> answers that file; anything else is 404. [baseUrl] is the value for the
 * firmware_base_url preference.
 */
package com.fenritor.bluetooth.standin

import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.security.MessageDigest
import kotlin.concurrent.thread

/**
 * Each connection gets its own daemon thread, which takes only the request target, skips the
 * headers and writes one response before closing. The method is never checked, and fw.json's
 * hashes are recomputed on every request.
 */
class FirmwareServerStandIn(private val version: String, private val files: Map<String, ByteArray>) : Closeable {
    private val server = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))
    val baseUrl get() = "http://127.0.0.1:${server.localPort}/rtkbox"

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) {
                    try {
                        s.use {
                            val reader = it.getInputStream().bufferedReader(Charsets.ISO_8859_1)
                            val path = reader.readLine()?.split(" ")?.getOrNull(1) ?: return@use
                            while (!reader.readLine().isNullOrEmpty()) { }
                            val body = body(path.removePrefix("/rtkbox/"))
                            val head = if (body == null) "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                            else "HTTP/1.1 200 OK\r\nContent-Length: ${body.size}\r\nConnection: close\r\n\r\n"
                            it.getOutputStream().apply { write(head.toByteArray()); body?.let(::write); flush() }
                        }
                    } catch (_: Exception) { }
                }
            }
        }
    }

    private fun body(name: String): ByteArray? {
        if (name != "fw.json") return files[name]
        val list = JSONObject()
        for ((n, data) in files) {
            val sha = MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
            list.put(n, JSONObject().put("size", data.size).put("sha256", sha))
        }
        return JSONObject().put("version", version).put("files", list).toString().toByteArray()
    }

    override fun close() = server.close()
}
