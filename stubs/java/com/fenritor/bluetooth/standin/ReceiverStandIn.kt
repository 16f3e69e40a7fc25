// Stand-in for the GNSS/RTK receiver reached over Bluetooth SPP (with its optional companion board),
// a device that can't be had here. It plays the receiver's end of the serial line: each command line
// the app writes (CR LF ended) is answered as the app's code expects it, after a link delay:
// "$command,<cmd>,response: OK*CS" for receiver commands (it keeps the elevation mask set by
// "mask <deg>" and answers a bare "mask" with "$CONFIG,MASK,MASK <deg>*CS"; "mode" also gets a
// "#MODE" line ending in ";MODE <mode>"); the laser module answers LASERCAL? with $PLASERCAL,
// LASERCALI,az,pitch with $PLASERVAL and LASERGET with $PLASERFLASH (angles ×10000); the companion
// board, when there is one, answers "$ESPCMD,STATUS" with a "STATUS:" line. Commands it was told to
// ignore get no answer. Between commands it sends its output (NMEA and RTCM3 bytes, from a list or
// a file) once per epoch, as a receiver does.
package com.fenritor.bluetooth.standin

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ReceiverStandIn(
    /** Bytes sent each epoch: NMEA lines and RTCM3 frames, see [lines] and [fromFile]. */
    private val epoch: ByteArray = ByteArray(0),
    private var maskDeg: String = "10.0",
    /** The companion board's STATUS fields ("wifi=connected,mode=rover,…"), or null for a bare receiver. */
    private val boardStatus: String? = null,
    /** Command words (first word, upper case) this receiver does not answer. */
    private val ignored: Set<String> = emptySet(),
    /** The laser module's stored corrections, degrees ×10000. */
    private var laserAz: Int = 0,
    private var laserPitch: Int = 0,
    private val epochMs: Long = 1000L,
    private val replyDelayMs: Long = 100L
) {
    /** Command lines received, in order, without CR LF. */
    val received = CopyOnWriteArrayList<String>()
    private var mode = "ROVER SURVEY"
    private val outbox = LinkedBlockingQueue<Pair<Long, ByteArray>>()
    @Volatile private var running = false

    /** Serves one connection: reads commands from [fromApp] and writes replies and epochs to [toApp] until [fromApp] ends. */
    fun serve(fromApp: InputStream, toApp: OutputStream) {
        running = true
        val writer = Thread { writeLoop(toApp) }.apply { isDaemon = true; start() }
        val line = StringBuilder()
        try {
            while (true) {
                val b = try { fromApp.read() } catch (e: IOException) { -1 }
                if (b < 0) break
                line.append(b.toChar())
                if (line.endsWith("\r\n")) {
                    val cmd = line.substring(0, line.length - 2).trim()
                    line.setLength(0)
                    if (cmd.isNotEmpty()) {
                        received += cmd
                        val at = System.currentTimeMillis() + replyDelayMs
                        answer(cmd).forEach { outbox.put(at to "$it\r\n".toByteArray(Charsets.US_ASCII)) }
                    }
                }
            }
        } finally {
            running = false
            writer.interrupt()
        }
    }

    private fun writeLoop(toApp: OutputStream) {
        var nextEpoch = System.currentTimeMillis()
        try {
            while (running) {
                val now = System.currentTimeMillis()
                if (epoch.isNotEmpty() && now >= nextEpoch) {
                    toApp.write(epoch); toApp.flush()
                    nextEpoch = now + epochMs
                }
                val next = outbox.peek()
                if (next != null && next.first <= now) {
                    toApp.write(outbox.take().second); toApp.flush()
                } else {
                    val wake = minOf(next?.first ?: Long.MAX_VALUE, if (epoch.isNotEmpty()) nextEpoch else Long.MAX_VALUE)
                    Thread.sleep((wake - now).coerceIn(1L, 20L))
                }
            }
        } catch (e: InterruptedException) {
        } catch (e: IOException) {
        }
    }

    private fun answer(cmd: String): List<String> {
        val word = cmd.substringBefore(' ').substringBefore(',').uppercase()
        if (word in ignored) return emptyList()
        return when {
            word == "\$ESPCMD" -> if (boardStatus != null && cmd.substringAfter(',').startsWith("STATUS")) listOf("STATUS:$boardStatus") else emptyList()
            word == "LASERCAL?" -> listOf(nmea("PLASERCAL,$laserAz,$laserPitch,V3"))
            word == "LASERCALI" -> {
                val f = cmd.split(',')
                val az = f.getOrNull(1)?.trim()?.toIntOrNull()
                val pitch = f.getOrNull(2)?.trim()?.toIntOrNull()
                if (az == null || pitch == null) return listOf(nmea("PLASERVAL,FAIL,$laserAz,$laserPitch"))
                laserAz = az; laserPitch = pitch
                listOf(nmea("PLASERVAL,OK,$az,$pitch"))
            }
            word == "LASERGET" -> listOf(nmea("PLASERFLASH,4C415343,$laserAz,$laserPitch"))
            word == "MASK" && cmd.trim().equals("mask", true) -> listOf(ok(cmd), nmea("CONFIG,MASK,MASK $maskDeg"))
            word == "MODE" && cmd.trim().equals("mode", true) -> listOf(ok(cmd), "#MODE,COM1,0;MODE $mode")
            else -> {
                val arg = cmd.substringAfter(' ', "").trim()
                if (word == "MASK" && arg.toDoubleOrNull() != null) maskDeg = arg
                if (word == "MODE" && arg.isNotEmpty()) mode = arg.uppercase()
                listOf(ok(cmd))
            }
        }
    }

    private fun ok(cmd: String) = nmea("command,$cmd,response: OK")

    companion object {
        /** "$body*CS" with the NMEA checksum (XOR of the body's characters). */
        fun nmea(body: String) = "$%s*%02X".format(body, body.fold(0) { acc, c -> acc xor c.code })

        /** An epoch of NMEA sentences given without "$" and checksum, each sent CR LF ended. */
        fun lines(vararg bodies: String): ByteArray =
            bodies.joinToString("") { nmea(it) + "\r\n" }.toByteArray(Charsets.US_ASCII)

        /** An epoch read from a log file of the receiver's output (NMEA text and RTCM3 frames, as recorded). */
        fun fromFile(file: File): ByteArray = file.readBytes()
    }
}
