/*
 * Tests the static and PPK recording screens end to end over the view model's Bluetooth SPP link,
 * with Robolectric's shadow socket acting as the receiver. Before each test the view model
 * connects, and a daemon thread drains everything the app writes into sent, so tests can check the
 * commands it sent. receive pushes bytes the other way, as receiver output. The static test
 * records RTCM frames taken from RtcmToRinexConverterTest, checks the .rtcm3, .obs and .nav files,
 * then shares and converts a file from the list. The PPK test marks two points and reads them back
 * from the CSV written on stop.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothSocket
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.rinex.RtcmToRinexConverterTest
import com.fenritor.bluetooth.survey.StaticSurveyManager
import com.fenritor.bluetooth.survey.StaticSurveyManager.StaticSurveyState
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.File
import java.io.IOException
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Static and PPK recording from their screens, over the view model's SPP link on Robolectric's socket. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp") // tall enough that the file list shows all three rows
class StaticPpkSurveyActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var vm: RtkViewModel
    private lateinit var socket: ShadowBluetoothSocket
    /**
     * A StringBuffer, because the reader thread appends to it while the test thread reads it.
     */
    private val sent = StringBuffer()
    private val dir get() = File(app.getExternalFilesDir(null), "static_survey")

    /**
     * Polls done up to 500 times. Between tries it advances the main looper by 100 ms of virtual
     * time and sleeps 10 ms of real time, so background threads get about 5 s before the named
     * wait fails.
     */
    private fun runUntil(what: String, done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    @Before fun connect() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        vm = RtkViewModel.getInstance(app)
        vm.connect(BluetoothDeviceInfo("RTK:01", "00:11:22:33:44:55"), ConnectionMode.SPP)
        // The connection completes asynchronously, so the socket is read only after the state
        // reports CONNECTED.
        runUntil("SPP link") { vm.rtkState.value.connectionState == ConnectionState.CONNECTED }
        // The socket is a private field of the Bluetooth manager, so it is fetched by name to
        // reach its shadow's streams.
        socket = shadowOf(ReflectionHelpers.getField<BluetoothSocket>(vm.bluetoothManager, "bluetoothSocket"))
        // the receiver's side: read what the app sends
        Thread {
            val buf = ByteArray(512)
            while (true) {
                // A read that throws is retried after 20 ms rather than ending the loop; only end
                // of stream stops it.
                val n = try { socket.outputStreamSink.read(buf) } catch (e: IOException) { Thread.sleep(20); continue }
                if (n < 0) break
                sent.append(String(buf, 0, n))
            }
        }.apply { isDaemon = true }.start()
    }

    @After fun tearDown() {
        // Releasing the link and clearing the singleton makes the next test's getInstance build a
        // fresh view model and connection.
        vm.bluetoothManager.release()
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Bytes written to the feeder are what the app reads from the socket's input, as if the
     * receiver had sent them.
     */
    private fun receive(bytes: ByteArray) = socket.inputStreamFeeder.run { write(bytes); flush() }

    /** Satellites of the OBS file's one epoch. */
    private fun epochSats(obs: File) = obs.readLines().dropWhile { !it.startsWith("> ") }.drop(1).map { it.take(3) }

    @Test
    fun staticRecordingWritesRtcm3AndLiveRinexAndTheListConvertsIt() {
        // Used only as fixture data: ephemeris and MSM4 frames, and the satellite numbers they
        // carry.
        val rtcm = RtcmToRinexConverterTest()
        val controller = Robolectric.buildActivity(StaticSurveyActivity::class.java).setup()
        val a = controller.get()
        val manager = vm.getStaticSurveyManager()
        a.findViewById<EditText>(R.id.et_name).setText("SITE1")
        a.findViewById<View>(R.id.rb_both).performClick()
        a.findViewById<View>(R.id.btn_start).performClick()
        runUntil("recording") { manager.state.value == StaticSurveyState.RECORDING }
        // Starting must have sent the mode command and the RTCM output commands to the receiver.
        assertTrue(sent.contains("MODE ROVER SURVEY\r\n") && sent.contains("RTCM1074 1\r\n") && sent.contains("RTCM1019 60\r\n"))

        val frames = rtcm.eph + rtcm.msm4
        // A no-fix GGA comes before the frames. The wait below expects bytesRecorded to equal the
        // frame bytes alone, so the sentence must not be counted.
        receive("\$GPGGA,120000.00,,,,,0,00,,,,,,,*66\r\n".toByteArray() + frames)
        runUntil("frames recorded") { manager.bytesRecorded.value == frames.size.toLong() }
        val rtcmFile = File(manager.currentFilePath.value!!)
        assertTrue(rtcmFile.name, rtcmFile.name.startsWith("SITE1_") && rtcmFile.name.endsWith(".rtcm3"))

        a.findViewById<View>(R.id.btn_stop).performClick()
        runUntil("stopped") { manager.state.value == StaticSurveyState.IDLE }
        // Stopping sends its commands asynchronously; the wait ends once the last one, SAVECONFIG,
        // has arrived.
        runUntil("restore commands") { sent.endsWith("SAVECONFIG\r\n") && sent.contains("MODE ROVER UAV HIGHDYN") }
        // UNLOG must be followed directly by every stop command, each ending in CR LF.
        assertTrue(sent.contains("UNLOG\r\n" + StaticSurveyManager.STATIC_STOP_COMMANDS.joinToString("") { "$it\r\n" }))
        assertTrue(frames.contentEquals(rtcmFile.readBytes()))
        // Satellite IDs are formatted as in the OBS epoch lines; for example, satellite 3 becomes
        // "G 3" through %2d.
        assertEquals(rtcm.sats.map { "G%2d".format(it) }, epochSats(File(dir, rtcmFile.nameWithoutExtension + ".obs")))
        assertTrue(File(dir, rtcmFile.nameWithoutExtension + ".nav").readText().contains("\nG03 "))

        // the list shows the new files once the screen comes back; the .rtcm3 row converts
        controller.pause().resume()
        val list = a.findViewById<RecyclerView>(R.id.rv_files)
        // Only attached child views are searched, which is why the class asks for a tall screen.
        fun rtcmRow() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_file_name).text.endsWith(".rtcm3") }
        runUntil("file list") { rtcmRow() != null }
        // FileProvider keeps its roots in a static cache, which may still hold an earlier test's directories
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        rtcmRow()!!.performLongClick() // shared through the FileProvider
        // The started activity is a chooser whose EXTRA_INTENT holds the actual share intent
        // carrying the file's content URI.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://${app.packageName}.fileprovider/static_survey/${rtcmFile.name}",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        rtcmRow()!!.performClick()
        // Item 0 of the row's dialog starts conversion; the toast reports the epoch count when it
        // is done.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        runUntil("converted") { ShadowToast.getTextOfLatestToast()?.startsWith("转换完成") == true }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("转换完成：1 历元"))
        // The first conversion has moved the .obs written during recording aside as _old1. Its
        // text is kept to show that the second conversion leaves it untouched.
        val old1 = File(dir, rtcmFile.nameWithoutExtension + "_old1.obs").readText()
        assertEquals(rtcm.sats.map { "G%2d".format(it) }, epochSats(File(dir, rtcmFile.nameWithoutExtension + ".obs")))
        // a second conversion keeps _old1 and backs the last .obs up as _old2
        val toasts = ShadowToast.shownToastCount()
        rtcmRow()!!.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Any new toast marks the end of the second run, whatever its text.
        runUntil("converted again") { ShadowToast.shownToastCount() > toasts }
        assertEquals(old1, File(dir, rtcmFile.nameWithoutExtension + "_old1.obs").readText())
        assertTrue(File(dir, rtcmFile.nameWithoutExtension + "_old2.obs").exists())
    }

    @Test
    fun ppkMarksTwoPointsIntoTheCsvAndAsksBeforeAShortHold() {
        val a = Robolectric.buildActivity(PpkSurveyActivity::class.java).setup().get()
        val points = vm.ppkSurveyManager.markedPoints
        a.findViewById<View>(R.id.rb_quick).performClick() // fast mode: 2 s hold
        a.findViewById<View>(R.id.btn_start).performClick()
        runUntil("recording") { vm.ppkSurveyManager.state.value == StaticSurveyState.RECORDING }
        val gga = "GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001"
        // The checksum is the XOR of the body's characters, written as two hex digits.
        receive("$%s*%02X\r\n".format(gga, gga.fold(0) { x, c -> x xor c.code }).toByteArray())
        runUntil("position") { vm.rtkState.value.position != null }
        // the data size follows the recorded bytes
        val size = a.findViewById<TextView>(R.id.tv_size)
        val none = size.text.toString()
        receive(RtcmToRinexConverterTest().eph)
        runUntil("size shown") { size.text.toString() != none }

        val name = a.findViewById<EditText>(R.id.et_name)
        val mark = a.findViewById<View>(R.id.btn_mark)
        name.setText("P1")
        mark.performClick() // nothing held yet: asks first
        val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(ask.isShowing && points.value.isEmpty())
        // Confirming marks P1 anyway, and the name field moves on to P2.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("P2", name.text.toString())

        // Sleeps in real time past the 2 s quick-mode hold, so the next mark needs no
        // confirmation.
        Thread.sleep(2100)
        mark.performClick() // held 2 s: marks at once
        // No new dialog appeared: the latest is still the first one.
        assertTrue(ShadowDialog.getLatestDialog() === ask)
        assertEquals(listOf("P1", "P2"), points.value.map { it.name })

        a.findViewById<View>(R.id.btn_stop).performClick()
        runUntil("stopped") { vm.ppkSurveyManager.state.value == StaticSurveyState.IDLE }
        val csv = dir.listFiles()!!.single { it.name.endsWith("_points.csv") }
        // The file name starts with the connected device name RTK:01, with its colon written as an
        // underscore.
        assertTrue(csv.name, csv.name.startsWith("RTK_01_"))
        val rows = csv.readLines().drop(1).map { it.split(",") }
        assertEquals(listOf("P1", "P2"), rows.map { it[0] })
        for (r in rows) {
            // The second column is a date followed by the GGA time 023130.00, written as
            // 02:31:30.000.
            assertTrue(r[1], r[1].matches(Regex("""\d{4}-\d\d-\d\d 02:31:30\.000""")))
            // Degrees come from ddmm.mmmm: 31 + 10.4861/60 = 31.17476833 and 121 + 23.0456/60 =
            // 121.38409333. Then come the GGA height 15.230 and fix quality 4, shown as RTK fixed.
            assertEquals(listOf("31.17476833", "121.38409333", "15.230", FixType.RTK_FIXED.displayName), r.subList(2, 6))
        }
    }
}
