/*
 * Drives NtripFragment inside a bare AppCompatActivity under Robolectric, with the shared
 * RtkViewModel's receiver output sent into an in-memory stream so every command and correction
 * byte the app writes can be checked. Network peers are real local sockets: NtripCasterStandIn for
 * most rover and base cases, and hand-written ServerSocket loops for a caster that hangs up and
 * one that answers in chunks. Each test fills fields through the view binding, clicks a button,
 * then polls with waitFor, which pumps the main looper between checks, until the expected bytes or
 * texts appear. tearDown stops the NTRIP client and both casters before it drops the view model
 * singleton.
 */
package com.fenritor.bluetooth.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.bluetooth.emitRawData
import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.service.RtkForegroundService
import com.fenritor.bluetooth.standin.NtripCasterStandIn
import com.fenritor.bluetooth.standin.ReceiverLink
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.ui.closeDb
import com.fenritor.bluetooth.survey.ui.db
import com.fenritor.bluetooth.survey.ui.dialog
import com.fenritor.bluetooth.survey.ui.pick
import com.fenritor.bluetooth.survey.ui.filled
import com.fenritor.bluetooth.survey.ui.label
import com.fenritor.bluetooth.ui.SatelliteActivity
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NtripFragmentTest {
    /**
     * The frame the caster serves and the receiver must get unchanged; its 9-byte length is what
     * the byte counters are compared against.
     */
    private val rtcm = byteArrayOf(0xD3.toByte(), 0x00, 0x03, 0x43, 0x50, 0x00, 0x11, 0x22, 0x33)
    /**
     * Lists the two mountpoints the spinner test expects and streams rtcm; a login with "u" and
     * "p" is accepted, while the password "bad" leads to the auth error checked in
     * wrongPasswordShowsAuthError.
     */
    private val caster = NtripCasterStandIn(listOf("RTCM32", "AUTO"), "u", "p", rtcm)
    private lateinit var vm: RtkViewModel
    private lateinit var fragment: NtripFragment
    private val b get() = fragment.binding
    /**
     * Everything the app sends to the receiver lands here; it is read and reset only while holding
     * its own monitor, the same lock ByteArrayOutputStream's methods take.
     */
    private val written = ByteArrayOutputStream()

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        vm = RtkViewModel.getInstance(activity.application)
        // Set before the fragment is attached, so writes the fragment triggers from its start
        // reach written.
        vm.bluetoothManager.outputStream = written
        fragment = NtripFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @After
    fun tearDown() {
        // Shuts the NTRIP client, the network and LAN casters and the local caster first, so no
        // socket or thread from this test stays bound when the next one starts.
        vm.disconnectNtrip()
        vm.ntripCaster.stop()
        vm.lanCaster.stop()
        caster.close()
        // Nulls RtkViewModel's static INSTANCE by reflection, so the next setUp's getInstance does
        // not get back this view model with its redirected stream and state.
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Up to 300 passes: each runs all due main-looper tasks so posted UI updates land, checks
     * cond, then sleeps 20 ms so socket threads can progress; about six seconds without cond
     * turning true fails with the given name.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }

    /**
     * Copies under the stream's lock so a write from another thread cannot land halfway through
     * the copy.
     */
    private fun sent() = synchronized(written) { written.toByteArray() }
    private fun connectBluetooth() {
        // Sets the Bluetooth manager's state directly instead of opening a link; the wait is
        // needed because the view model carries it into rtkState, which uses the model package's
        // ConnectionState, and that may happen only after later looper passes.
        vm.bluetoothManager._connectionState.value = ConnectionState.CONNECTED
        waitFor("rtk state connected") { vm.rtkState.value.connectionState == com.fenritor.bluetooth.model.ConnectionState.CONNECTED }
    }

    /**
     * Points the rover at the local caster; only the password varies, so one helper serves both
     * the accepted and the rejected login.
     */
    private fun fillRover(password: String) {
        b.etHost.setText("127.0.0.1")
        b.etPort.setText(caster.port.toString())
        b.etUsername.setText("u")
        b.etPassword.setText(password)
    }

    @Test
    fun roverListsMountpointsAndWritesCorrectionsToReceiver() {
        fillRover("p")
        b.btnFetchMountpoints.performClick()
        // The fetch goes over a socket, so the adapter fills only later; two entries match the two
        // mountpoints the caster lists.
        waitFor("mountpoints") { b.spinnerMountpoint.adapter?.count == 2 }
        // Compared as a set, so the order the spinner keeps is not part of the check.
        assertEquals(setOf("RTCM32", "AUTO"), (0..1).map { b.spinnerMountpoint.adapter.getItem(it) }.toSet())

        b.spinnerMountpoint.setText("AUTO", false)
        b.btnConnectNtrip.performClick()
        // ISO-8859-1 maps each byte to exactly one char, so contains finds the raw frame,
        // including its 0xD3 byte that UTF-8 decoding would not keep, anywhere in the receiver
        // stream.
        waitFor("corrections at the receiver") { String(sent(), Charsets.ISO_8859_1).contains(String(rtcm, Charsets.ISO_8859_1)) }
        // One 9-byte frame received means the counter must read "9 B".
        waitFor("counter") { b.tvBytesReceived.text.toString() == "${rtcm.size} B" }
        assertEquals("已连接", b.tvNtripStatus.text.toString())
        assertEquals("断开", b.btnConnectNtrip.text.toString())
        assertEquals("AUTO", vm.getNtripConfig().mountpoint)
        // label() is read field by field, so each name must sit on its own input in this order.
        assertEquals(listOf("服务器地址", "端口", "用户名", "密码", "挂载点"),
            listOf(b.etHost, b.etPort, b.etUsername, b.etPassword, b.spinnerMountpoint).map { it.label() })
    }

    @Test
    fun wrongPasswordShowsAuthError() {
        fillRover("bad")
        b.spinnerMountpoint.setText("RTCM32", false)
        b.btnConnectNtrip.performClick()
        waitFor("error state") { b.tvNtripStatus.text.toString() == "连接失败" }
        waitFor("toast") { ShadowToast.getTextOfLatestToast()?.contains("认证失败") == true }
    }

    @Test
    fun baseUploadsReceiverRtcmToCaster() {
        b.rbPhoneBase.isChecked = true
        b.etCasterHost.setText("127.0.0.1")
        b.etCasterPort.setText(caster.port.toString())
        b.etCasterMountpoint.setText("BASE1")
        b.etCasterPassword.setText("p")
        b.btnStartCaster.performClick()
        waitFor("uploading") { b.tvCasterStatus.text.toString() == "上传中" }
        assertEquals("停止基准站", b.btnStartCaster.text.toString())
        assertEquals(listOf("Caster 地址", "端口", "挂载点", "密码"),
            listOf(b.etCasterHost, b.etCasterPort, b.etCasterMountpoint, b.etCasterPassword).map { it.label() })

        // emitRawData delivers bytes as though the receiver sent them over Bluetooth; the base
        // must pass them to the caster unchanged, checked by size first and then byte for byte.
        runBlocking { vm.bluetoothManager.emitRawData(rtcm) }
        waitFor("caster got the frame") { caster.uploaded.size() == rtcm.size }
        assertTrue(rtcm.contentEquals(caster.uploaded.toByteArray()))
        waitFor("sent counter") { b.tvCasterBytesSent.text.toString() == "${rtcm.size} B" }
        // the receiver gets the base commands one per line
        ReceiverLink.runUntil("base commands") { String(sent()).startsWith("MODE BASE  TIME 60 10\r\nConfig 115200\r\nUNLOG\r\n") }
    }

    @Test
    fun southernWesternKnownPointGoesOutAsTyped() {
        // Latitude and longitude with eleven decimals and altitude with four, after two spaces;
        // both entry paths below must produce this exact line.
        val modeBase = "MODE BASE  -33.75205700000 -70.50833300000 500.0000\r\n"
        // the board panel's known point in decimal degrees
        b.rbEspKnownBase.isChecked = true
        b.etEspKnownLat.setText("-33.752057"); b.etEspKnownLon.setText("-70.508333"); b.etEspKnownAlt.setText("500")
        b.btnEspStartBase.performClick()
        waitFor("board known point") { String(sent()).contains(modeBase) }
        // Cleared under the same lock, so the second wait can pass only on a line the phone base
        // sends itself.
        synchronized(written) { written.reset() }
        // the phone base's known point in D-M-S, the sign on the degrees
        b.rbPhoneBase.isChecked = true
        b.rbKnownPoint.isChecked = true
        // With the sign only on the degrees the whole angle turns negative: 33 + 45/60 +
        // 7.4052/3600 = 33.752057 and 70 + 30/60 + 29.9988/3600 = 70.508333, matching the decimal
        // entry above; a geoid N of 0 leaves the 500 altitude as it is.
        listOf(b.etLatDeg to "-33", b.etLatMin to "45", b.etLatSec to "7.4052", b.etLonDeg to "-70", b.etLonMin to "30",
            b.etLonSec to "29.9988", b.etAltitude to "500", b.etGeoidN to "0").forEach { (et, v) -> et.setText(v) }
        b.etCasterHost.setText("127.0.0.1")
        b.etCasterPort.setText(caster.port.toString())
        b.btnStartCaster.performClick()
        waitFor("phone base known point") { String(sent()).contains(modeBase) }
    }

    @Test
    fun libraryKnownPointJustWestOfGreenwichKeepsItsSign() {
        // Whole degrees of longitude are 0 here, so a sign kept only on the degree value would
        // vanish; the expected line below keeps the minus.
        db { surveyPointDao().insert(SurveyPoint(name = "K1", latitude = 51.5, longitude = -0.0015, altitude = 45.0)) }
        // The finally block closes the database even when a wait times out.
        try {
            b.rbPhoneBase.isChecked = true
            b.rbKnownPoint.isChecked = true
            b.btnPickKnownFromLibrary.performClick()
            waitFor("point library") { ShadowDialog.getLatestDialog()?.isShowing == true }
            // Row 0 is the one point inserted above.
            dialog().pick(0)
            b.etGeoidN.setText("0")
            b.etCasterHost.setText("127.0.0.1")
            b.etCasterPort.setText(caster.port.toString())
            b.btnStartCaster.performClick()
            waitFor("known point west of Greenwich") { String(sent()).contains("MODE BASE  51.50000000000 -0.00150000000 45.0000\r\n") }
        } finally { closeDb() }
    }

    @Test
    fun roverReconnectsWhenCasterDropsTheStream() {
        val accepted = AtomicInteger()
        // Port 0 lets the system pick a free port; closing the server when use ends makes accept
        // throw, which ends the loop thread.
        ServerSocket(0).use { server ->
            // a caster that answers ICY 200 OK and then hangs up
            thread(isDaemon = true) {
                while (true) {
                    val s = try { server.accept() } catch (_: Exception) { break }
                    accepted.incrementAndGet()
                    // Reads the request once, answers an ICY 200 header, then closes, so the
                    // rover's stream ends right after it connects.
                    s.use { it.getInputStream().read(ByteArray(4096)); it.getOutputStream().write("ICY 200 OK\r\n\r\n".toByteArray()) }
                }
            }
            fillRover("p")
            b.etPort.setText(server.localPort.toString())
            b.spinnerMountpoint.setText("RTCM32", false)
            b.btnConnectNtrip.performClick()
            // A second accepted connection shows the rover dialed again after the first stream
            // ended.
            ReceiverLink.runUntil("reconnect after the drop") { accepted.get() >= 2 }
        }
    }

    @Test
    fun roverReadsChunkedSourcetableAndCorrections() {
        // A 60-byte sourcetable naming the same two mountpoints as the other caster.
        val table = "STR;RTCM32;a;RTCM 3.2\r\nSTR;AUTO;b;RTCM 3.2\r\nENDSOURCETABLE\r\n".toByteArray()
        // an Ntrip 2.0 caster that sends each answer in two chunks
        fun chunked(body: ByteArray) = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\n".toByteArray() + body.copyOf(4) +
            "\r\n${Integer.toHexString(body.size - 4)}\r\n".toByteArray() + body.copyOfRange(4, body.size) + "\r\n".toByteArray()
        ServerSocket(0).use { server ->
            thread(isDaemon = true) {
                while (true) {
                    val s = try { server.accept() } catch (_: Exception) { break }
                    // Each connection gets its own thread, leaving the accept loop free while an
                    // earlier connection is still held open.
                    thread(isDaemon = true) { s.use {
                        // The first read is taken as the whole request; one starting "GET / " is
                        // the sourcetable fetch, any other gets the frame.
                        val request = ByteArray(4096).let { r -> String(r, 0, it.getInputStream().read(r)) }
                        // chunked sends a 4-byte chunk then one with the rest, sized in hex and
                        // with no closing zero-length chunk: the 60-byte table goes out as 4 and
                        // 38 (56 bytes), the 9-byte frame as 4 and 5.
                        it.getOutputStream().write(chunked(if (request.startsWith("GET / ")) table else rtcm))
                        // Drains until the client closes, keeping the connection open after the
                        // body.
                        while (it.getInputStream().read() != -1) {}
                    } }
                }
            }
            fillRover("p")
            b.etPort.setText(server.localPort.toString())
            b.btnFetchMountpoints.performClick()
            waitFor("mountpoints") { b.spinnerMountpoint.adapter?.count == 2 }
            b.spinnerMountpoint.setText("AUTO", false)
            b.btnConnectNtrip.performClick()
            waitFor("corrections at the receiver") { String(sent(), Charsets.ISO_8859_1).contains(String(rtcm, Charsets.ISO_8859_1)) }
            waitFor("counter") { b.tvBytesReceived.text.toString() == "${rtcm.size} B" }
        }
    }

    @Test
    fun lanCasterOnBusyPortShowsToast() {
        val toasts = mutableListOf<String>()
        // Unconfined starts collecting on the calling thread at once, so a toast emitted after the
        // click is not missed; the job is cancelled at the end.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { vm.toastMessage.collect { toasts += it } }
        // Keeping this socket open holds its port bound, so the LAN caster's bind on that port has
        // to fail.
        ServerSocket(0).use { busy ->
            b.cbNetDiff.isChecked = false
            b.cbLanDiff.isChecked = true
            b.etLanPort.setText(busy.localPort.toString())
            b.btnStartCaster.performClick()
            waitFor("bind error toast") { toasts.any { it.startsWith("局域网Caster启动失败") } }
        }
        job.cancel()
    }

    @Test
    fun lanCasterSelfTestGetsSourcetable() {
        // Opens and closes a socket only to learn a port that was free a moment ago.
        val port = ServerSocket(0).use { it.localPort }
        b.cbNetDiff.isChecked = false
        b.cbLanDiff.isChecked = true
        b.etLanPort.setText(port.toString())
        b.etLanMount.setText("LAN1")
        b.btnStartCaster.performClick()
        waitFor("LAN caster running") { b.tvLanCasterStatus.text.toString() == "广播中" }
        assertEquals(listOf("端口", "挂载点", "账号", "密码"), listOf(b.etLanPort, b.etLanMount, b.etLanAccount, b.etLanPass).map { it.label() })

        b.btnLanSelfTest.performClick()
        waitFor("self-test dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        // The self-test reply must be a sourcetable whose STR line names the LAN1 mountpoint.
        assertTrue(message, message.startsWith("SOURCETABLE 200 OK") && message.contains("STR;LAN1;LAN1"))

        // stopping the LAN-only base gives back its hold on the foreground service
        val held = RtkForegroundService.refCount.value
        // The same button stops the base; the service's reference count read just before must drop
        // by exactly one.
        b.btnStartCaster.performClick()
        waitFor("LAN caster stopped") { vm.lanCasterState.value == LanCasterState.IDLE }
        assertEquals(held - 1, RtkForegroundService.refCount.value)
    }

    @Test
    fun baseStoppedRightAfterStartSendsNoMoreBaseCommands() {
        b.cbNetDiff.isChecked = false
        b.cbLanDiff.isChecked = true
        b.etLanPort.setText(ServerSocket(0).use { it.localPort }.toString())
        b.btnStartCaster.performClick()
        waitFor("LAN caster running") { b.tvLanCasterStatus.text.toString() == "广播中" }
        // The stop comes right after the start, while base setup may still be pending.
        b.btnStartCaster.performClick()
        ReceiverLink.runUntil("rover restored") { String(sent()).endsWith("CONFIG RTK RELIABILITY 1 1\r\nSAVECONFIG\r\n") }
        // Runs three seconds of scheduled looper time, so any delayed base command would be posted
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        val sent = String(sent())
        // Only output after the rover command is searched; substringAfter returns the whole string
        // when that marker is missing, so then every byte is checked.
        assertTrue(sent, !sent.substringAfter("MODE ROVER SURVEY").contains("rtcm10"))
    }

    @Test
    fun channelSwitchShowsPanelAndBackToPhoneStopsDeviceChannel() {
        connectBluetooth()
        b.btnChannelDevice.performClick()
        assertEquals(RtkViewModel.DifferentialChannel.DEVICE, vm.differentialChannel.value)
        assertEquals(View.VISIBLE, b.layoutDevicePanel.visibility)
        assertEquals(View.GONE, b.layoutPhonePanel.visibility)
        // the checked channel is filled, the other only outlined
        assertEquals(listOf(false, true), listOf(b.btnChannelPhone, b.btnChannelDevice).map { it.filled() })

        b.btnChannelPhone.performClick()
        assertEquals(RtkViewModel.DifferentialChannel.PHONE, vm.differentialChannel.value)
        // Going back to the phone channel sends the board a CFG line that sets its NTRIP_MODE to
        // "none".
        waitFor("NTRIP_MODE none") { String(sent()).contains("\$ESPCMD,CFG,NTRIP_MODE=\"none\"\r\n") }
    }

    @Test
    fun boardWifiSettingSendsItsCfgLine() {
        connectBluetooth()
        b.etEspSsid.setText("Field AP")
        b.btnEspConnectWifi.performClick()
        // The SSID goes out in quotes with its space kept, ended by CRLF.
        waitFor("CFG line") { String(sent()).contains("\$ESPCMD,CFG,WIFI_SSID=\"Field AP\"\r\n") }
        assertEquals(listOf("WiFi 名称", "WiFi 密码", "热点名称", "热点密码"),
            listOf(b.etEspSsid, b.etEspPsk, b.etEspApSsid, b.etEspApPsk).map { it.label() })
    }

    @Test
    fun satelliteActivityOpensOnNtripPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SatelliteActivity::class.java)
            .putExtra(SatelliteActivity.EXTRA_INITIAL_TAB, 1)
        val activity = Robolectric.buildActivity(SatelliteActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("NTRIP差分", activity.supportActionBar?.title)
        assertTrue(activity.supportFragmentManager.fragments.any { it is NtripFragment && it.isResumed })
    }
}
