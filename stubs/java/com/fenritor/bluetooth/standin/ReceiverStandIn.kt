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
// Over BLE it offers the board's GATT service (6E400001): commands written to 6E400002 are answered
// as on SPP, with replies and epochs notified on 6E400003; firmware frames written to 6E400004
// (type 0xF0 control or 0xF1 data, a 4-byte big-endian length, the payload) are taken as
// "BEGIN name size", data, "END sha256" (the file is kept only if its size and SHA-256 match),
// "ABORT" and "REBOOT", each control frame answered on 6E400005 with "OK …" or "ERR …".
package com.fenritor.bluetooth.standin

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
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
                take(line, b)
            }
        } finally {
            running = false
            writer.interrupt()
        }
    }

    /** The GATT service the board offers over BLE: UART 6E400002 (written) / 6E400003 (notified), OTA 6E400004 / 6E400005. */
    fun gattService() = BluetoothGattService(nus(1), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        val write = BluetoothGattCharacteristic.PROPERTY_WRITE
        val notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY
        for ((n, props) in listOf(2 to (write or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE), 3 to notify, 4 to write, 5 to notify)) {
            addCharacteristic(BluetoothGattCharacteristic(nus(n), props, BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (props == notify) addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
            })
        }
    }

    /**
     * Serves one GATT link of [gattService]: the returned function takes each value the app writes to a
     * characteristic; [notify] sends a notification of at most 20 bytes (the smallest MTU's payload) and
     * throws an IOException once the link is closed, which ends the epochs.
     */
    fun serveGatt(notify: (UUID, ByteArray) -> Unit): (UUID, ByteArray) -> Unit {
        running = true
        val uart = object : OutputStream() {
            override fun write(b: Int) = write(byteArrayOf(b.toByte()), 0, 1)
            override fun write(b: ByteArray, off: Int, len: Int) {
                for (i in off until off + len step 20) notify(nus(3), b.copyOfRange(i, minOf(i + 20, off + len)))
            }
        }
        Thread { writeLoop(uart) }.apply { isDaemon = true; start() }
        val line = StringBuilder()
        val frames = ByteArrayOutputStream()
        return { uuid, value ->
            when (uuid) {
                nus(2) -> value.forEach { take(line, it.toInt() and 0xFF) }
                nus(4) -> synchronized(frames) {
                    frames.write(value)
                    var buf = frames.toByteArray()
                    while (buf.size >= 5) {
                        val end = 5 + ByteBuffer.wrap(buf, 1, 4).int
                        if (buf.size < end) break
                        val payload = buf.copyOfRange(5, end)
                        if (buf[0] == OTA_DATA) otaFile?.write(payload)
                        else if (buf[0] == OTA_CTRL) notify(nus(5), ota(String(payload, Charsets.UTF_8)).toByteArray())
                        buf = buf.copyOfRange(end, buf.size)
                    }
                    frames.reset(); frames.write(buf)
                }
            }
        }
    }

    /** Files the board took over OTA, each after its size and SHA-256 matched, by name. */
    val otaFiles = ConcurrentHashMap<String, ByteArray>()
    /** Set when the board got REBOOT. */
    @Volatile var rebooted = false
    private var otaName = ""
    private var otaSize = 0
    private var otaFile: ByteArrayOutputStream? = null

    private fun ota(cmd: String): String {
        val f = cmd.trim().split(' ')
        return when (f[0]) {
            "BEGIN" -> {
                otaSize = f.getOrNull(2)?.toIntOrNull() ?: return "ERR BEGIN $cmd"
                otaName = f[1]; otaFile = ByteArrayOutputStream()
                "OK BEGIN $otaName"
            }
            "END" -> {
                val data = otaFile?.toByteArray() ?: return "ERR END no BEGIN"
                otaFile = null
                val sha = MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }
                when {
                    data.size != otaSize -> "ERR SIZE ${data.size}/$otaSize"
                    !sha.equals(f.getOrNull(1), true) -> "ERR SHA $sha"
                    else -> { otaFiles[otaName] = data; "OK END $sha" }
                }
            }
            "ABORT" -> { otaFile = null; "OK ABORT" }
            "REBOOT" -> { rebooted = true; "OK REBOOT" }
            else -> "ERR $cmd"
        }
    }

    /** Takes one byte of the app's command stream; a CR LF ended command line is answered after the link delay. */
    private fun take(line: StringBuilder, b: Int) {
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
        private val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
        private const val OTA_CTRL = 0xF0.toByte()
        private const val OTA_DATA = 0xF1.toByte()
        private fun nus(n: Int) = UUID.fromString("6E40000$n-B5A3-F393-E0A9-E50E24DCCA9E")

        /** "$body*CS" with the NMEA checksum (XOR of the body's characters). */
        fun nmea(body: String) = "$%s*%02X".format(body, body.fold(0) { acc, c -> acc xor c.code })

        /** An epoch of NMEA sentences given without "$" and checksum, each sent CR LF ended. */
        fun lines(vararg bodies: String): ByteArray =
            bodies.joinToString("") { nmea(it) + "\r\n" }.toByteArray(Charsets.US_ASCII)

        /** An epoch read from a log file of the receiver's output (NMEA text and RTCM3 frames, as recorded). */
        fun fromFile(file: File): ByteArray = file.readBytes()
    }
}
