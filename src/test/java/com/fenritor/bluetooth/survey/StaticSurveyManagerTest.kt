/*
 * Connects a BluetoothManager over Robolectric's shadow SPP socket and reaches its private socket
 * by reflection. It writes an NMEA line, a good RTCM3 frame, a frame with a broken CRC and another
 * good frame into the socket's input feeder. StaticSurveyManager must record only the two good
 * frames, in order, to its file. The frame helper reuses StaticSurveyManager.crc24q, after the
 * test checks that function against the standard check value.
 */
package com.fenritor.bluetooth.survey

import android.Manifest
import android.bluetooth.BluetoothSocket
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionMode
import com.fenritor.bluetooth.bluetooth.ConnectionState
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Static survey over an SPP link on Robolectric's Bluetooth socket (no radio). */
@RunWith(RobolectricTestRunner::class)
class StaticSurveyManagerTest {
    private fun frame(vararg payload: Int): ByteArray {
        // The length goes into the third byte alone, so payloads must stay under 256 bytes.
        val head = byteArrayOf(0xD3.toByte(), 0, payload.size.toByte()) + ByteArray(payload.size) { payload[it].toByte() }
        val crc = StaticSurveyManager.crc24q(head, 0, head.size)
        return head + byteArrayOf((crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte())
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s, then fails with IllegalStateException carrying what.
        while (!cond()) { check(System.currentTimeMillis() < end) { what }; Thread.sleep(20) }
    }

    @Test
    fun recordsOnlyCrcCheckedFramesToTheRtcm3File() = runBlocking {
        // 0xCDE703 is the standard CRC-24Q check value for the ASCII string "123456789".
        assertEquals(0xCDE703, StaticSurveyManager.crc24q("123456789".toByteArray(), 0, 9))
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val bt = BluetoothManager(app)
        bt.connect("00:11:22:33:44:55", ConnectionMode.SPP, autoReconnect = false)
        waitFor("SPP link") { bt.connectionState.value == ConnectionState.CONNECTED }
        val socket = BluetoothManager::class.java.getDeclaredField("bluetoothSocket")
            .apply { isAccessible = true }.get(bt) as BluetoothSocket
        val feeder = shadowOf(socket).inputStreamFeeder

        val manager = StaticSurveyManager(app, bt)
        assertEquals(true, manager.start(this))
        val good1 = frame(0x3E, 0xD0, 0x07)
        // Raising the last CRC byte by one makes the checksum fail while the frame length stays
        // valid.
        val bad = frame(0x3E, 0xD0, 0x08).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        val good2 = frame(0x3F, 0xB0, 0x01, 0x02)
        feeder.write("\$GPGGA,120000.00,,,,,0,00,,,,,,,*66\r\n".toByteArray() + good1 + bad + good2)
        feeder.flush()
        // Waits for exactly the two good frames' bytes; the NMEA line and the bad frame add
        // nothing.
        waitFor("frames recorded") { manager.bytesRecorded.value == (good1.size + good2.size).toLong() }
        val file = File(manager.currentFilePath.value!!)
        manager.stop()
        assertEquals(StaticSurveyManager.StaticSurveyState.IDLE, manager.state.value)
        // The file is read only after stop has returned the manager to IDLE.
        assertArrayEquals(good1 + good2, file.readBytes())
        bt.release()
    }
}
