/*
 * Stand-in for a remote NTRIP caster (the CORS service that NtripClient reads corrections from and
 * NtripCaster uploads a base station's RTCM to), on 127.0.0.1:
 * - GET / answers the sourcetable (one STR line per mountpoint, then ENDSOURCETABLE);
 * - GET /<mount> with Basic auth [user]:[password] answers ICY 200 OK and streams [rtcm], then keeps
 *   the connection open; a wrong user or password gets 401 Unauthorized, an unknown mount 404;
 * - SOURCE <password> /<mount> (Ntrip 1) or POST /<mount> (Ntrip 2) with the right password answers
 *   ICY 200 OK and counts what the source then sends in [uploaded]; a wrong password gets 401.
 */
package com.fenritor.bluetooth.standin

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import kotlin.concurrent.thread

class NtripCasterStandIn(
    private val mounts: List<String>,
    private val user: String,
    private val password: String,
    private val rtcm: ByteArray
) : Closeable {
    private val server = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))
    val port get() = server.localPort

    /** Bytes received from base stations (SOURCE/POST), in arrival order. */
    val uploaded = ByteArrayOutputStream()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) { try { s.use { handle(it) } } catch (_: Exception) { } }
            }
        }
    }

    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val b = input.read()
            if (b == -1) return if (sb.isEmpty()) null else sb.toString()
            if (b == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(b.toChar())
        }
    }

    private fun handle(s: Socket) {
        val input = s.getInputStream()
        val out = s.getOutputStream()
        val request = readLine(input) ?: return
        val headers = generateSequence { readLine(input)?.takeIf { it.isNotEmpty() } }.toList()
        val (method, target) = request.split(" ").let { it[0] to it.getOrElse(1) { "" } }
        fun reply(text: String) { out.write(text.toByteArray(Charsets.ISO_8859_1)); out.flush() }
        if (method == "SOURCE" || method == "POST") {
            val pass = if (method == "SOURCE") target else credentials(headers).substringAfter(':')
            val mount = if (method == "SOURCE") request.split(" ").getOrElse(2) { "" } else target
            if (pass != password || mount.trimStart('/').isEmpty()) return reply("HTTP/1.1 401 Unauthorized\r\n\r\n")
            reply("ICY 200 OK\r\n\r\n")
            val buf = ByteArray(4096)
            while (true) {
                val n = input.read(buf)
                if (n <= 0) break
                synchronized(uploaded) { uploaded.write(buf, 0, n) }
            }
            return
        }
        if (target == "/" || target.isEmpty()) {
            val body = mounts.joinToString("") { "STR;$it;$it;RTCM 3.2;;2;GPS+BDS;;CHN;31.00;121.00;0;0;StandIn;none;B;N;0;\r\n" } + "ENDSOURCETABLE\r\n"
            return reply("SOURCETABLE 200 OK\r\nContent-Type: text/plain\r\nContent-Length: ${body.length}\r\n\r\n$body")
        }
        if (credentials(headers) != "$user:$password") return reply("HTTP/1.1 401 Unauthorized\r\n\r\n")
        if (target.trimStart('/') !in mounts) return reply("HTTP/1.1 404 Not Found\r\n\r\n")
        reply("ICY 200 OK\r\n\r\n")
        out.write(rtcm)
        out.flush()
        // keep streaming until the client goes; GGA uploads are read and dropped
        while (input.read() != -1) { }
    }

    private fun credentials(headers: List<String>): String =
        headers.firstOrNull { it.startsWith("Authorization:", ignoreCase = true) }
            ?.substringAfter("Basic ", "")?.trim()
            ?.let { String(Base64.getDecoder().decode(it), Charsets.ISO_8859_1) } ?: ""

    override fun close() = server.close()
}
