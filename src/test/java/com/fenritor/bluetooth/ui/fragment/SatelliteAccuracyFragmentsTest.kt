/*
 * Runs SatelliteInfoFragment and PositionAccuracyFragment in a bare activity against the shared
 * RtkViewModel, feeds receiver data as a Bluetooth link would, then reads views and private fields
 * of the custom views to check what they draw. NMEA cases go through receive, which builds
 * checksummed lines and pushes them through the Bluetooth manager; the RTCM case builds an MSM
 * frame bit by bit and emits it until the count text changes. tearDown drops the view model
 * singleton so each test gets its own.
 */
package com.fenritor.bluetooth.ui.fragment

import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.model.SatelliteInfo
import com.fenritor.bluetooth.ui.view.PositionScatterView
import com.fenritor.bluetooth.ui.view.SkyPlotView
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SatelliteAccuracyFragmentsTest {
    /**
     * Lazy, so the view model is first created when a test feeds or hosts something.
     */
    private val vm by lazy { RtkViewModel.getInstance(RuntimeEnvironment.getApplication()) }

    @After fun tearDown() {
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * The checksum is the XOR of every body char as two uppercase hex digits: body "A" (0x41)
     * gives "$A*41\r\n".
     */
    private fun nmea(body: String) = "$%s*%02X\r\n".format(body, body.fold(0) { acc, c -> acc xor c.code })

    /** Bytes arriving on the SPP link, as RtkViewModelTest feeds them; each line set is a new UI tick. */
    private fun receive(vararg bodies: String) = runBlocking {
        // Zeroing lastUiUpdateTime makes this batch a new UI tick instead of falling inside the
        // last one.
        vm.lastUiUpdateTime = 0L
        val bytes = bodies.joinToString("") { nmea(it) }.toByteArray()
        vm.bluetoothManager.emitRawData(bytes)
        vm.bluetoothManager.processRawData(bytes, StringBuilder(), ByteArrayOutputStream())
        // 600 ms of looper time lets the posted UI updates run.
        idle(600)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Added to the activity's container, as MainActivity adds its tab fragments. */
    private fun <F : Fragment> host(fragment: F): F {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "main_tab").commitNow()
        idle(100)
        return fragment
    }

    /**
     * Reads a private field by reflection with an unchecked cast, so a wrong T only fails where
     * the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(obj: Any, name: String) =
        obj.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(obj) as T

    @Test fun gsvGsaShowInSkyPlotAndSatelliteList() {
        val view = host(SatelliteInfoFragment()).requireView()
        view.findViewById<ViewPager2>(R.id.innerViewPager).currentItem = 1
        idle(500)

        // GSV lists three satellites, PRN 20 with SNR 0, and GSA marks only 05 and 12 as used; fix
        // quality 4 in the GGA is what the fixed-solution text is checked against.
        receive("GPGSV,1,1,03,05,45,120,42,12,30,200,38,20,10,300,0", "GPGSA,A,3,05,12,,,,,,,,,,,1.6,0.8,1.4")
        receive("GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")

        val sky = field<List<SatelliteInfo>>(view.findViewById<SkyPlotView>(R.id.skyPlotView), "satellites")
        assertEquals(listOf(5 to true, 12 to true, 20 to false), sky.map { it.prn to it.isActive }.sortedBy { it.first })
        // Used over visible: two of three.
        assertEquals("2/3", view.findViewById<TextView>(R.id.tvSatelliteCount).text.toString())
        assertEquals("固定解", view.findViewById<TextView>(R.id.tvFixType).text.toString())

        // The list sits on another pager page, so it is looked up from the root view.
        val rv = view.findViewById<ViewPager2>(R.id.innerViewPager).rootView.findViewById<RecyclerView>(R.id.rvSatelliteList)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.tvSatLabel).text.toString() to it.findViewById<TextView>(R.id.tvStatus).currentTextColor
        }
        val used = Color.parseColor("#4CAF50"); val unused = Color.parseColor("#9E9E9E")
        // Rows keyed by label: used satellites green, the unused one grey.
        assertEquals(mapOf("G05" to used, "G12" to used, "G20" to unused), rows)
        com.fenritor.bluetooth.survey.ui.assertReadable(view.context as android.app.Activity)
    }

    @Test fun msmWithoutNmeaShowsRtcmOnlyMode() {
        val view = host(SatelliteInfoFragment()).requireView()
        // MSM4 (1074) with GPS 5 and 12, as in RtkViewModelTest
        val bits = StringBuilder()
        // Appends v in binary padded to n bits and cut to its low n bits, e.g. put(70, 8) adds
        // "01000110".
        fun put(v: Long, n: Int) = bits.append(java.lang.Long.toBinaryString(v).padStart(n, '0').takeLast(n))
        put(1074, 12); put(0, 12); put(345_600_000, 30); put(0, 19)
        // A 64-bit satellite mask with only bits 5 and 12 set.
        for (i in 1..64) put(if (i == 5 || i == 12) 1 else 0, 1)
        put(1L shl 30, 32); put(0b11, 2)
        put(70, 8); put(72, 8); put(0, 10); put(0, 10)
        put(0, 30); put(0, 44); put(0, 8); put(0, 2); put(45, 6); put(38, 6)
        // Pads to a byte boundary so the string splits into whole 8-bit groups.
        while (bits.length % 8 != 0) bits.append('0')
        val payload = bits.chunked(8).map { it.toInt(2).toByte() }.toByteArray()
        val frame = com.fenritor.bluetooth.rinex.RtcmToRinexConverterTest().frame(payload)
        val count = view.findViewById<TextView>(R.id.tvSatelliteCount)
        // Emits up to 100 times with 20 ms real and 300 ms looper time each until the count reads
        // "2 (RTCM)"; return@repeat only skips the rest of that pass.
        repeat(100) {
            if (count.text.toString() == "2 (RTCM)") return@repeat
            runBlocking { vm.bluetoothManager.emitRawData(frame) }
            Thread.sleep(20); idle(300)
        }
        assertEquals("2 (RTCM)", count.text.toString())
        assertEquals("RTCM 观测中", view.findViewById<TextView>(R.id.tvFixType).text.toString())
    }

    @Test fun fixesGoToTheirScatterPlotAndClearEmptiesBoth() {
        val view = host(PositionAccuracyFragment()).requireView()
        // Fix quality 1, a single-point fix.
        receive("GNGGA,023130.00,3110.4861,N,12123.0456,E,1,08,1.2,15.230,M,9.870,M,,")
        Thread.sleep(1000) // the fragment records at most one fix per second
        // a float fix counts with the fixed ones
        receive("GNGGA,023131.00,3110.4863,N,12123.0458,E,5,14,0.8,15.230,M,9.870,M,1.0,0001")

        val single = view.findViewById<PositionScatterView>(R.id.positionScatterView)
        val fixed = view.findViewById<PositionScatterView>(R.id.fixScatterView)
        val stats = view.findViewById<TextView>(R.id.tvPositionStats)
        // One position per plot: the single fix in one, the float fix in the fixed plot.
        assertEquals(1, field<List<*>>(single, "positions").size)
        assertEquals(1, field<List<*>>(fixed, "positions").size)
        assertEquals("单点: 1 | 固定: 1", stats.text.toString())

        // Clearing empties both lists and resets the stats at once, with no looper idle in
        // between.
        view.findViewById<android.view.View>(R.id.btnClearPositions).performClick()
        assertEquals(0, field<List<*>>(single, "positions").size + field<List<*>>(fixed, "positions").size)
        assertEquals("单点: 0 | 固定: 0", stats.text.toString())
    }
}
