/*
 * Stand-in for the online map tile servers behind ui/MapActivity (OpenStreetMap standard and
 * OpenTopoMap tiles):
 * - MapTileStandIn: a tile server on 127.0.0.1 that answers GET /<source>/<z>/<x>/<y>.png with a plain
 *   256×256 placeholder PNG it generates (grey, a darker tile border), anything else with 404.
 *   useFor(context) points every source at it.
 */
package com.fenritor.bluetooth.standin

import com.fenritor.bluetooth.ui.MapTileSources
import android.content.Context
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.concurrent.thread

class MapTileStandIn : Closeable {
    private val server = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))
    val baseUrl get() = "http://127.0.0.1:${server.localPort}/"

    /** Paths of the tiles served, in order. */
    val served = CopyOnWriteArrayList<String>()
    private val tile = placeholderPng()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val s = try { server.accept() } catch (_: Exception) { break }
                thread(isDaemon = true) { try { s.use { answer(it) } } catch (_: Exception) { } }
            }
        }
    }

    fun useFor(context: Context) {
        val edit = context.getSharedPreferences(MapTileSources.PREFS, Context.MODE_PRIVATE).edit()
        MapTileSources.names.forEachIndexed { i, name -> edit.putString(name, "${baseUrl}s$i/") }
        edit.commit()
    }

    private fun answer(s: java.net.Socket) {
        val reader = s.getInputStream().bufferedReader()
        val path = reader.readLine()?.split(" ")?.getOrNull(1) ?: return
        while (!reader.readLine().isNullOrEmpty()) { }
        val out = s.getOutputStream()
        // Every path of the form /<source>/<z>/<x>/<y>.png gets this same grey image whatever its
        // numbers, unlike OpenStreetMap and OpenTopoMap, which serve the map drawn for the
        // requested tile.
        if (Regex("/[^/]+/\\d+/\\d+/\\d+\\.png").matches(path)) {
            served += path
            out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${tile.size}\r\nConnection: close\r\n\r\n".toByteArray())
            out.write(tile)
        } else {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
        }
        out.flush()
    }

    override fun close() = server.close()

    private fun placeholderPng(size: Int = 256): ByteArray {
        val raw = ByteArrayOutputStream()
        for (y in 0 until size) {
            raw.write(0) // filter: none
            for (x in 0 until size) {
                val v = if (x == 0 || y == 0) 0xB0 else 0xE0
                raw.write(v); raw.write(v); raw.write(v)
            }
        }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> raw.writeTo(d) } }.toByteArray()
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(size); writeInt(size); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray()
        val png = ByteArrayOutputStream()
        val data = DataOutputStream(png)
        png.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        for ((type, body) in listOf("IHDR" to ihdr, "IDAT" to idat, "IEND" to ByteArray(0))) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            data.writeInt(body.size); data.write(type.toByteArray()); data.write(body); data.writeInt(crc.value.toInt())
        }
        return png.toByteArray()
    }
}
