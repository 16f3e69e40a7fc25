/*
 * Exercises YilianFragment in a bare activity against YilianCloudStandIn, whose local ports take
 * the bridge, app command and HTTP status traffic. Bluetooth goes through Robolectric shadows:
 * connectBluetooth pairs one device, picks it in the fragment's dialog and returns the shadow
 * socket whose sink holds what the app sent and whose feeder supplies what the device says. Tests
 * click buttons, poll with waitFor while pumping the main looper, then check status texts, what
 * reached the socket or the cloud, and field labels. setUp enters host and serial "SN7", the key
 * under which the cloud records modes and commands.
 */
package com.fenritor.bluetooth.ui.fragment

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.fenritor.bluetooth.dtu.DtuStandIn
import com.fenritor.bluetooth.standin.YilianCloudStandIn
import com.fenritor.bluetooth.survey.ui.filled
import com.fenritor.bluetooth.survey.ui.label
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class YilianFragmentTest {
    /**
     * One per test instance, closed in tearDown.
     */
    private val cloud = YilianCloudStandIn()
    private lateinit var fragment: YilianFragment
    private val b get() = fragment.binding

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = YilianFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        b.etServerHost.setText("127.0.0.1")
        b.etSn.setText("SN7")
    }

    @After
    fun tearDown() = cloud.close()

    /**
     * 250 passes of idle, check and 20 ms sleep give about five seconds before failing.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /** Connects the Bluetooth link to a paired RTK_X device through the picker; its socket plays the device. */
    private fun connectBluetooth(): ShadowBluetoothSocket {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("RTK_X01")
        // The only bonded device, so it is the row that the item-0 click in the picker selects.
        shadowOf(adapter).setBondedDevices(setOf(device))
        // outputStreamSink and inputStreamFeeder of this shadow are how the test reads and writes
        // as the device.
        val socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))

        b.btnBtConnect.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("bluetooth") { b.tvBtStatus.text.startsWith("已连接") }
        return socket
    }

    @Test
    fun bridgeRelaysServerBytesToBluetoothDeviceAndBack() {
        val socket = connectBluetooth()
        b.etServerPort.setText(cloud.bridgePort.toString())
        b.btnNetConnect.performClick()
        waitFor("server") { b.tvNetStatus.text.startsWith("已连接") && cloud.bridgeClient != null }
        // The bridge is switched on only after both links show connected.
        b.swBridge.isChecked = true
        assertEquals("桥接中：设备 ↔ 服务器", b.tvBridgeStatus.text.toString())

        // A 5 s read timeout turns a missing reply into a failure instead of a hang.
        val server = cloud.bridgeClient!!.apply { soTimeout = 5000 }
        val rtcm = byteArrayOf(0xD3.toByte(), 0x00, 0x02, 0x10, 0x20)
        server.getOutputStream().write(rtcm)
        waitFor("device gets server bytes") { socket.outputStreamSink.available() >= rtcm.size }
        assertTrue(rtcm.contentEquals(ByteArray(rtcm.size).also { socket.outputStreamSink.read(it) }))

        val gga = "\$GPGGA,1\r\n".toByteArray()
        socket.inputStreamFeeder.write(gga)
        socket.inputStreamFeeder.flush()
        val back = ByteArray(gga.size)
        var n = 0
        // read may return fewer bytes than asked, so it loops until all 10 are in.
        while (n < back.size) n += server.getInputStream().read(back, n, back.size - n)
        assertTrue(gga.contentEquals(back))
        // The monitor logs the device direction with the 10-byte length of "$GPGGA,1\r\n".
        waitFor("monitor") { b.tvMonitor.text.contains("蓝牙→ (10B) \$GPGGA,1") }
    }

    @Test
    fun serverResetShowsServerLinkDown() {
        b.etServerPort.setText(cloud.bridgePort.toString())
        b.btnNetConnect.performClick()
        waitFor("server") { b.tvNetStatus.text.startsWith("已连接") && cloud.bridgeClient != null }
        // SO_LINGER on with timeout 0 makes close send a TCP reset instead of a normal close.
        cloud.bridgeClient!!.apply { setSoLinger(true, 0) }.close()
        waitFor("link down") { b.tvNetStatus.text.toString() == "未连接" }
    }

    @Test
    fun readSnFillsSnFromDeviceAnswer() {
        val socket = connectBluetooth()
        val dtu = DtuStandIn(mapOf("SN" to "X2024001"))
        // Reads the app's writes from the sink and answers into the feeder on a daemon thread.
        Thread { dtu.serve(socket.outputStreamSink, socket.inputStreamFeeder) }.apply { isDaemon = true }.start()
        b.etSend.setText("+++")
        b.btnSend.performClick()
        // Waits until the device has the +++ before the SN query is sent.
        waitFor("command mode") { dtu.received.contains("+++") }
        b.btnReadSn.performClick()
        waitFor("SN from the device") { b.etSn.text.toString() == "X2024001" }
        assertEquals("设备SN", b.etSn.label())
        // The last command the device saw is the SN query.
        assertEquals("AT+SN?", dtu.received.last())
    }

    @Test
    fun nmeaFilterHidesRtcm() {
        b.btnFilterNmea.performClick()
        // Called directly: the 8-byte NMEA line shows with its count, while the frame starting
        // 0xD3 stays hidden under the NMEA filter.
        fragment.logWhole("A", "\$GPGGA,1".toByteArray())
        fragment.logWhole("B", byteArrayOf(0xD3.toByte(), 0x00, 0x00))
        assertTrue(b.tvMonitor.text.contains("A (8B) \$GPGGA,1"))
        assertFalse(b.tvMonitor.text.contains("B ("))
        // Only the chosen filter button is filled.
        assertEquals(listOf(false, true, false), listOf(b.btnFilterAll, b.btnFilterNmea, b.btnFilterRtcm).map { it.filled() })
    }

    @Test
    fun roverStartPostsModeAndShowsPolledStatus() {
        b.etServerPort.setText(cloud.appPort.toString())
        b.et4gHttpPort.setText(cloud.httpPort.toString())
        b.btnMode4gRover.performClick()
        b.et4gRoverHost.setText("cors.example")
        b.et4gRoverPort.setText("2101")
        b.et4gRoverUser.setText("u")
        b.et4gRoverPass.setText("p")
        b.spinner4gMount.setText("RTCM32")
        b.btn4gStart.performClick()
        // The state text comes from polling the HTTP port; modes["SN7"] holds the JSON the start
        // posted.
        waitFor("status") { b.tv4gState.text.toString() == "状态：NTRIP_ROVER" }
        val posted = cloud.modes["SN7"]!!
        assertEquals("u", posted.getString("user"))
        assertTrue(posted.getBoolean("enable"))
        assertTrue(b.tv4gDetail.text.contains("cors.example:2101"))
        // the chosen mode is filled and its name is whole; the server fields keep their labels
        assertEquals(listOf(false, true), listOf(b.btnMode4gBase, b.btnMode4gRover).map { it.filled() })
        // Zero ellipsized chars on the first line means the button's text is not cut.
        assertEquals(0, b.btnMode4gRover.layout.getEllipsisCount(0))
        assertEquals(listOf("服务器地址", "端口"), listOf(b.etServerHost, b.etServerPort).map { it.label() })
    }

    @Test
    fun baseStartSendsKnownPointOverAppPort() {
        b.etServerPort.setText(cloud.appPort.toString())
        b.et4gHttpPort.setText(cloud.httpPort.toString())
        b.btnMode4gBase.performClick()
        b.chip4gServerHd.isChecked = true
        // Choosing the chip fills in its caster host.
        assertEquals("hd-caster.example", b.et4gCasterHost.text.toString())
        b.btn4gImportFromPhone.performClick()
        // Importing leaves the host editable and fills a mountpoint.
        assertTrue(b.et4gCasterHost.isEnabled && b.et4gCasterMount.text.toString().isNotEmpty())
        b.rb4gKnownPoint.isChecked = true
        b.et4gLat.setText("31.5")
        b.et4gLon.setText("121.25")
        b.et4gAlt.setText("12.3")
        b.et4gAntH.setText("1.5")
        b.btn4gStart.performClick()
        waitFor("commands at the device") { cloud.commands["SN7"]?.size == 2 }
        // The altitude sent is ground height plus antenna height, 12.3 + 1.5 = 13.8, with four
        // decimals; coordinates follow the SN with eleven decimals.
        assertEquals(listOf("MODE BASE SN7 31.50000000000 121.25000000000 13.8000", "SAVECONFIG"), cloud.commands["SN7"])
        assertEquals("NTRIP_BASE", cloud.modes["SN7"]!!.getString("mode"))
        assertEquals(b.et4gCasterHost.text.toString(), cloud.modes["SN7"]!!.getString("casterHost"))
        assertEquals(listOf("纬度", "经度", "高程", "天线高", "Caster 地址", "Caster 端口", "挂载点", "密码"),
            listOf(b.et4gLat, b.et4gLon, b.et4gAlt, b.et4gAntH, b.et4gCasterHost, b.et4gCasterPort, b.et4gCasterMount, b.et4gCasterPass).map { it.label() })
    }

    @Test
    fun emptyHostShowsItsError() {
        b.etServerHost.setText("")
        b.etServerPort.setText("9000")
        b.btnNetConnect.performClick()
        // Read with no wait, so the empty-host check must run within the click itself.
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast())
    }
}
