/*
 * Exercises RtkViewModel through its BluetoothManager as if bytes came from the receiver.
 * receive() builds checksummed NMEA lines, feeds them to the raw-data flow and to processRawData,
 * then idles the main looper so that rtkState updates. Tests cover NMEA parsing into position and
 * satellites, RTCM frames between NMEA lines, per-constellation satellite expiry, MSM
 * observations, command acknowledgement, plane shifts read from preferences, and the foreground
 * service tied to the connection state. The view model is a process-wide singleton, so every test
 * starts from a fresh instance once tearDown has cleared it.
 */
package com.fenritor.bluetooth.viewmodel

import android.app.Application
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fenritor.bluetooth.bluetooth.ConnectionState as BtConnectionState
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.model.ConstellationType
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.service.RtkForegroundService
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RtkViewModelTest {
    private lateinit var app: Application
    private lateinit var vm: RtkViewModel

    @Before fun setUp() {
        app = RuntimeEnvironment.getApplication()
        vm = RtkViewModel.getInstance(app)
    }

    // getInstance keeps one view model per process; each test gets its own application
    @After fun tearDown() {
        // Sets a static field, hence the null receiver; getDeclaredField throws
        // NoSuchFieldException if the view model has no field named INSTANCE.
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Wraps a body as $body*CS plus CR LF, where CS is the XOR of every body character written as
     * two upper-case hex digits; for the body "A" (0x41) this gives "$A*41\r\n".
     */
    private fun nmea(body: String) = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code })

    /** Bytes arriving on the SPP link, as its read loop hands them on. */
    private fun receive(vararg bodies: String) = runBlocking {
        val bytes = bodies.joinToString("") { nmea(it) }.toByteArray()
        vm.bluetoothManager.emitRawData(bytes)
        // Every call gets a fresh StringBuilder and buffer, so no partial line carries over from
        // an earlier receive.
        vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream())
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The next line rebuilds the UI state without waiting out UI_UPDATE_INTERVAL_MS. */
    private fun nextUiTick() { vm.lastUiUpdateTime = 0L }

    @Test fun nmeaLinesBecomePositionFixAndSatellites() {
        receive("GPGSV,1,1,02,05,45,120,42,12,30,200,38", "GPGSA,A,3,05,12,,,,,,,,,,,1.6,0.8,1.4")
        // The GSV/GSA update just rebuilt the state, so without this reset the GGA would arrive
        // within UI_UPDATE_INTERVAL_MS of it and no new state would be built.
        nextUiTick()
        receive("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")

        val state = vm.rtkState.value
        val pos = state.position!!
        // NMEA ddmm.mmmm becomes degrees. For example, 3110.4861 is 31 degrees plus 10.4861
        // minutes, which is 31 + 10.4861/60 ≈ 31.174768; the longitude 12123.0456 has three degree
        // digits and gives 121 + 23.0456/60.
        assertEquals(31 + 10.4861 / 60, pos.latitude, 1e-9)
        assertEquals(121 + 23.0456 / 60, pos.longitude, 1e-9)
        // In GGA, quality field 4 means RTK fixed, and the field after it, 14, is the count of
        // satellites used.
        assertEquals(FixType.RTK_FIXED, pos.fixType)
        assertEquals(FixType.RTK_FIXED, state.rtkStatus!!.fixType)
        assertEquals(14, state.rtkStatus!!.satellitesUsed)
        // GSV fields come in groups of PRN, elevation, azimuth and SNR (05,45,120,42 and
        // 12,30,200,38), so PRN 5 has SNR 42 and PRN 12 has SNR 38. Sorting makes the check
        // independent of list order, and both PRNs also appear in the GSA used list.
        assertEquals(listOf(5 to 42.0, 12 to 38.0), pos.satellitesInView.map { it.prn to it.snr }.sortedBy { it.first })
        assertTrue(pos.satellitesInView.all { it.constellation == ConstellationType.GPS && it.isActive })
    }

    /**
     * The frame is 0xD3, a length of 5 (0x00 0x05), five payload bytes and three CRC bytes: 11
     * bytes in all. Its message number is the first 12 payload bits: 0x3E followed by the high
     * nibble of 0xD0 gives 0x3ED, which is 1005.
     */
    @Test fun rtcmFrameWithTextRangeBytesStaysOneFrameBetweenNmeaLines() {
        // RTCM 1005 whose payload and CRC hold bytes in the text range ('>', 'A', 'B', 'C', '"', '3')
        val frame = byteArrayOf(0xD3.toByte(), 0x00, 0x05, 0x3E, 0xD0.toByte(), 0x41, 0x42, 0x43, 0x11, 0x22, 0x33)
        val gga = nmea("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")
        val gsa = nmea("GPGSA,A,3,05,12,,,,,,,,,,,1.6,0.8,1.4")
        val lines = runBlocking {
            // UNDISPATCHED starts the collector at once in this thread, so it is subscribed to
            // nmeaData before processRawData emits. take(3) stops after the three expected items,
            // and the 2 s timeout gives null instead of hanging if fewer arrive.
            val got = async(start = CoroutineStart.UNDISPATCHED) { withTimeoutOrNull(2000) { vm.bluetoothManager.nmeaData.take(3).toList() } }
            vm.bluetoothManager.processRawData(gga.toByteArray() + frame + gsa.toByteArray(), StringBuilder(), ByteArrayOutputStream())
            got.await()
        }
        // The NMEA lines come out trimmed of CR LF, and the frame comes out as a single item of
        // spaced hex bytes.
        assertEquals(listOf(gga.trim(), "[RTCM1005] D3 00 05 3E D0 41 42 43 11 22 33", gsa.trim()), lines)
    }

    @Test fun silentConstellationExpiresAlone() {
        receive("GPGSV,1,1,01,05,45,120,42", "BDGSV,1,1,01,07,60,80,45")
        // Backdates the GPS last-seen time to just past GSV_STALE_TIMEOUT_MS. At the next update
        // GPS is stale, while BeiDou, refreshed by the BDGSV that follows, is not; only BeiDou PRN
        // 7 should remain.
        vm.gsvLastSeenByConstellation["GPS"] = System.currentTimeMillis() - vm.GSV_STALE_TIMEOUT_MS - 1
        nextUiTick()
        receive("BDGSV,1,1,01,07,60,80,44")

        val sats = vm.rtkState.value.position!!.satellitesInView
        assertEquals(listOf(ConstellationType.BEIDOU to 7), sats.map { it.constellation to it.prn })
    }

    @Test fun msmFrameFillsRtcmObs() {
        // MSM4 (1074), GPS epoch 345 600 000 ms of week, satellites 5 and 12 on signal 1C
        val bits = StringBuilder()
        // Appends v as exactly n bits: padStart fills short values with leading zeros, and
        // takeLast keeps only the low n bits of longer ones.
        fun put(v: Long, n: Int) = bits.append(java.lang.Long.toBinaryString(v).padStart(n, '0').takeLast(n))
        put(1074, 12); put(0, 12); put(345_600_000, 30); put(0, 19)
        // The 64-bit satellite mask has one bit per satellite number, so only 5 and 12 are set;
        // with one signal, the cell mask that follows has 2 × 1 = 2 bits.
        for (i in 1..64) put(if (i == 5 || i == 12) 1 else 0, 1)
        put(1L shl 30, 32); put(0b11, 2) // signal id 2 = 1C
        put(70, 8); put(72, 8); put(0, 10); put(0, 10) // whole ms, then ms/1024, per satellite
        put(0, 30); put(0, 44); put(0, 8); put(0, 2); put(45, 6); put(38, 6) // fine pr, phase, lock, half, CNR per cell
        // Pads the stream with zero bits to whole bytes, so chunked(8) turns every 8-character
        // group into one byte.
        while (bits.length % 8 != 0) bits.append('0')
        val payload = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        // Uses the frame helper of RtcmToRinexConverterTest to wrap the payload.
        val frame = com.fenritor.bluetooth.rinex.RtcmToRinexConverterTest().frame(payload)

        // the RTCM collector subscribes on Dispatchers.IO; frames sent before that are not seen
        runBlocking {
            var waited = 0
            // Sends the frame up to 100 times, about 20 ms apart, and stops once observations
            // appear; if none ever do, the loop ends and the assertions below fail.
            while (vm.rtcmObs.value.satCount == 0 && waited++ < 100) {
                vm.bluetoothManager.emitRawData(frame)
                delay(20)
            }
        }
        val obs = vm.rtcmObs.value
        assertEquals(2, obs.satCount)
        // The expected labels are G plus a two-digit PRN, and the SNRs are the per-cell CNR fields
        // 45 and 38.
        assertEquals(listOf("G05" to 45.0, "G12" to 38.0), obs.satellites.map { it.label to it.snr })
    }

    @Test fun waitForOkTrueOnOkFalseOnTimeout() = runBlocking {
        val sent = ByteArrayOutputStream()
        vm.bluetoothManager.outputStream = sent
        val ok = async { vm.sendCommandAndWaitForOk("MASK 10\r\n", 2000L) }
        // In runBlocking's single thread, the async body first runs only when this loop suspends
        // in delay, so the first reply arrives before anyone waits. Repeating the reply every 20
        // ms lets a later copy land while the command is waiting.
        while (!ok.isCompleted) {
            vm.bluetoothManager.processRawData("\$command,MASK 10,response: OK*00\r\n".toByteArray(), StringBuilder(), ByteArrayOutputStream())
            delay(20)
        }
        assertTrue(ok.await())
        // The command reaches the output stream once, byte for byte as given.
        assertEquals("MASK 10\r\n", sent.toString())
        // No reply is fed this time, so the 200 ms wait has to end in false.
        assertFalse(vm.sendCommandAndWaitForOk("MASK 10\r\n", 200L))
    }

    /**
     * Only the base shift is marked active, so the CORS shift reads as zeros and the total equals
     * the base shift. Neither file stores a third value, and that value reads back as 0.0.
     */
    @Test fun shiftsComeFromSurveyTabPrefs() {
        app.getSharedPreferences("base_shift", Context.MODE_PRIVATE).edit()
            .putFloat("delta_n", 1.5f).putFloat("delta_e", -0.25f).putBoolean("active", true).commit()
        app.getSharedPreferences("cors_shift", Context.MODE_PRIVATE).edit()
            .putFloat("delta_n", 0.5f).putFloat("delta_e", 0.75f).putBoolean("active", false).commit()
        assertEquals(listOf(1.5, -0.25, 0.0), vm.baseShift.toList())
        assertEquals(listOf(0.0, 0.0, 0.0), vm.corsShift.toList())
        assertEquals(listOf(1.5, -0.25, 0.0), vm.getTotalPlaneShift().toList())
    }

    /**
     * Once CONNECTED is set and the looper idles, the view model starts RtkForegroundService and
     * refCount becomes 1. DISCONNECTED brings the count back to 0 and stops the service. Each
     * nextStartedService or nextStoppedService call consumes the intent it returns.
     */
    @Test fun connectionHoldsForegroundServiceUntilDisconnect() {
        vm.bluetoothManager._connectionState.value = BtConnectionState.CONNECTED
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RtkForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, RtkForegroundService.refCount.value)
        vm.bluetoothManager._connectionState.value = BtConnectionState.DISCONNECTED
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, RtkForegroundService.refCount.value)
        assertEquals(RtkForegroundService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
