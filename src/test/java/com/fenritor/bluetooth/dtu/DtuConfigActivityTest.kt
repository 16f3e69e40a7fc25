package com.fenritor.bluetooth.dtu

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Looper
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.survey.ui.assertReadable
import com.fenritor.bluetooth.survey.ui.label
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DtuConfigActivityTest {
    /**
     * The keys are channel 1 parameter names, and the values are what the read-back test expects
     * to see selected. For example, SOCK1 gives protocol TCP, address dtu.example and port 8080,
     * and REGDT1 gives HEX format with data 01,02.
     */
    private val dtu = DtuStandIn(mapOf("CSQ" to "24", "WKMOD1" to "NET", "SOCK1" to "TCP,dtu.example,8080", "REGEN1" to "ON",
        "REGTP1" to "IMEI", "REGSND1" to "LINK&DATA", "REGDT1" to "HEX,01,02", "HEARTEN1" to "ON", "HEARTSORT1" to "USER",
        "HEARTTP1" to "NET", "HEARTTM1" to "30", "HEARTDT1" to "ASCII,ping"))

    /** Runs the main looper (and its clock) until [done], while the IO threads and the stand-in work. */
    private fun runUntil(done: () -> Boolean) {
        // At most 400 rounds, each advancing the looper clock by 50 ms and sleeping 20 ms of real
        // time, so a wait gives up after about 8 s of real time, or 20 s of looper time.
        repeat(400) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Opens the screen as MainActivity's menu does, picks the paired DTU in the scan dialog, lets the stand-in answer on its socket. */
    private fun openAndConnect(): DtuConfigActivity {
        val app = RuntimeEnvironment.getApplication()
        // Permissions are granted before the activity starts, so any permission check it makes
        // passes without a prompt.
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val adapter = app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("DTU-4G")
        // Registering the device as bonded gives the scan dialog a device to list without a real
        // discovery.
        shadowOf(adapter).setBondedDevices(setOf(device))

        val activity = Robolectric.buildActivity(DtuConfigActivity::class.java, Intent(app, DtuConfigActivity::class.java)).setup().get()
        activity.findViewById<android.view.View>(R.id.btnScanConnect).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_device_list)
        // The list fills asynchronously, so the test waits for a bound first row before clicking
        // it.
        runUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        runUntil { activity.btManager.connectionState.value == ConnectionState.CONNECTED }
        // bluetoothSocket is read by reflection to reach the ends of the shadow socket's streams.
        val socket = shadowOf(ReflectionHelpers.getField<BluetoothSocket>(activity.btManager, "bluetoothSocket"))
        // A daemon thread does not keep the JVM alive if serve has not returned when the test
        // ends.
        Thread { dtu.serve(socket.outputStreamSink, socket.inputStreamFeeder) }.apply { isDaemon = true }.start()
        return activity
    }

    private fun log(activity: DtuConfigActivity) = activity.findViewById<android.widget.TextView>(R.id.tvResponse).text.toString()

    @Test
    fun entersCommandModeWritesChannelOneAndQueriesSignal() {
        val activity = openAndConnect()
        runUntil { "已进入指令模式" in log(activity) }
        assertEquals("+++", dtu.received.first())
        // channel 1 read back: each choice beside its word
        activity.findViewById<android.view.View>(R.id.btnRead).performClick()
        runUntil { "读取完成" in log(activity) }
        assertEquals(listOf("通道 通道1", "工作模式 TCP/UDP", "协议 TCP", "注册包 ON", "注册类型 IMEI", "发送时机 LINK&DATA", "注册包格式 HEX",
            "心跳包 ON", "心跳类型 USER", "发送方向 NET", "心跳包格式 ASCII"),
            listOf(R.id.spinnerChannel, R.id.spinnerWkmod, R.id.spinnerProtocol, R.id.spinnerRegEn, R.id.spinnerRegType, R.id.spinnerRegSnd,
                R.id.spinnerRegFmt, R.id.spinnerHeartEn, R.id.spinnerHeartType, R.id.spinnerHeartTp, R.id.spinnerHeartFmt)
                .map { activity.findViewById<Spinner>(it).let { s -> "${s.label()} ${s.selectedItem}" } })
        assertEquals("01,02", activity.findViewById<android.widget.EditText>(R.id.etRegData).text.toString())
        assertReadable(activity)

        // Only the address is edited before writing, so the SOCK1 that is written keeps TCP and
        // port 8080 from the read-back.
        activity.findViewById<android.widget.EditText>(R.id.etAddress).setText("caster.example")
        activity.findViewById<android.view.View>(R.id.btnWrite).performClick()
        // Waiting for an AT+HEARTTM1 line as well as the log text makes sure the received list
        // holds the heartbeat write before it is checked.
        runUntil { "写入完成" in log(activity) && dtu.received.any { it.startsWith("AT+HEARTTM1") } }
        assertTrue(dtu.received.containsAll(listOf("AT+WKMOD1=NET", "AT+SOCK1=TCP,caster.example,8080")))
        assertEquals(listOf("地址", "端口", "注册包数据", "心跳间隔(s)", "心跳包数据"),
            listOf(R.id.etAddress, R.id.etPort, R.id.etRegData, R.id.etHeartTm, R.id.etHeartData).map { activity.findViewById<android.view.View>(it).label() })

        activity.findViewById<android.view.View>(R.id.btnCsq).performClick()
        runUntil { "信号强度(CSQ): 24" in log(activity) }
    }

    @Test
    fun unansweredQueryReportsNoResponse() {
        val activity = openAndConnect()
        runUntil { "已进入指令模式" in log(activity) }
        activity.findViewById<android.view.View>(R.id.btnRunSt).performClick()
        runUntil { "运行状态: 查询无响应" in log(activity) }
        assertTrue(dtu.received.contains("AT+RUNST?"))
    }
}
