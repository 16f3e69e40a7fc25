/*
 * Launches MainActivity under Robolectric through its launcher intent and checks the tabs, options
 * menu, about dialog, update check and startup permission handling. It then checks connection
 * flows in which ReceiverLink pairs or advertises a ReceiverStandIn that feeds NMEA lines and
 * records commands. Most steps tap a view or menu item and idle the main looper so posted work
 * runs. They then read TextViews, the latest dialog, the latest toast or the next started
 * activity. Asynchronous outcomes are awaited with ReceiverLink.runUntil on a condition. Shared
 * state is reset around tests: ReceiverLink is closed, the global night mode restored and, where a
 * test changes them, the RtkViewModel singleton and a system property cleared.
 */
package com.fenritor.bluetooth.ui

import UpdateServer
import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.dtu.DtuConfigActivity
import com.fenritor.bluetooth.standin.FirmwareServerStandIn
import com.fenritor.bluetooth.standin.ReceiverLink
import com.fenritor.bluetooth.standin.ReceiverStandIn
import com.fenritor.bluetooth.survey.ui.SurveyActivity
import com.fenritor.bluetooth.survey.ui.assertReadable
import com.fenritor.bluetooth.survey.ui.label
import com.fenritor.bluetooth.util.AppUpdateChecker
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import com.fenritor.bluetooth.util.VoiceManager
import com.fenritor.bluetooth.ui.fragment.NtripFragment
import com.fenritor.bluetooth.ui.fragment.PhotogrammetryFragment
import com.fenritor.bluetooth.ui.fragment.PositionAccuracyFragment
import com.fenritor.bluetooth.ui.fragment.SatelliteInfoFragment
import com.fenritor.bluetooth.ui.fragment.YilianFragment
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

/** MainActivity started from the manifest's launcher entry; connection jobs against the receiver stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun tearDown() {
        ReceiverLink.close()
        // AppCompatDelegate's default night mode is process-wide, so the theme test's YES is
        // undone here; otherwise later launches would start dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(): MainActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Checking that the launcher query's first match is MainActivity ties the test to the
        // manifest entry rather than to the class alone.
        assertEquals(MainActivity::class.java.name, app.packageManager.queryIntentActivities(intent, 0).first().activityInfo.name)
        // The final idle runs work posted during setup, such as the startup permission request.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /**
     * Calls the handler directly with a RoboMenuItem carrying only the id, then idles so dialogs,
     * toasts or started activities appear.
     */
    private fun MainActivity.menu(id: Int) { onOptionsItemSelected(RoboMenuItem(id)); idle() }
    /**
     * nextStartedActivity removes the intent it returns, so each call sees only the activity
     * started since the previous call.
     */
    private fun MainActivity.started() = shadowOf(this).nextStartedActivity
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun latest() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun tabs(a: MainActivity) = a.findViewById<TabLayout>(R.id.tab_main_nav)

    @Test fun launcherShowsSixTabsAndEachOpensItsScreen() {
        val a = launch()
        val t = tabs(a)
        // Labels are read from each tab's custom view, where a tab_label TextView carries the
        // title.
        assertEquals(listOf("连接", "测量", "卫星信息", "定位精度", "ntrip差分", "摄影测量"),
            (0 until t.tabCount).map { t.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tab_label).text.toString() })
        // Tab 1 starts SurveyActivity instead of showing a fragment.
        t.getTabAt(1)!!.select(); idle()
        assertEquals(SurveyActivity::class.java.name, a.started().component!!.className)
        listOf(2 to SatelliteInfoFragment::class.java, 3 to PositionAccuracyFragment::class.java,
            4 to NtripFragment::class.java, 5 to PhotogrammetryFragment::class.java).forEach { (i, cls) ->
            t.getTabAt(i)!!.select(); idle()
            // The other tabs show fragments tagged "main_tab_" plus their index. The check
            // requires both the expected class and visibility.
            val f = a.supportFragmentManager.findFragmentByTag("main_tab_$i")
            assertTrue("tab $i", cls.isInstance(f) && f!!.isVisible)
        }
    }

    @Test fun menuVoiceKeepAliveScreensAndTheme() {
        val a = launch()
        // Reads the current voice setting first, so the toggle is checked in either direction
        // without assuming a default.
        val voice = VoiceManager.isEnabled(a)
        a.menu(R.id.action_voice_tip)
        assertEquals(!voice, VoiceManager.isEnabled(a))

        // The keep-alive dialog is detected by identity against the dialog that was latest before,
        // since an earlier dialog may still be recorded.
        val before = ShadowDialog.getLatestDialog()
        a.menu(R.id.action_keep_alive)
        assertTrue(ShadowDialog.getLatestDialog() !== before)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!.text.startsWith("为保证息屏和后台时RTK定位"))

        a.menu(R.id.action_dtu_config)
        assertEquals(DtuConfigActivity::class.java.name, a.started().component!!.className)
        a.menu(R.id.action_console)
        assertEquals(ConsoleActivity::class.java.name, a.started().component!!.className)
        a.menu(R.id.action_map)
        assertEquals(MapActivity::class.java.name, a.started().component!!.className)

        a.menu(R.id.action_theme)
        latest().listView.let { it.performItemClick(it, 1, 1) } // recreates the activity: no idle after it
        // -9 is the fallback, so a missing key fails. Item 1 must store MODE_NIGHT_YES both in
        // rtk_settings and as the global mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, app.getSharedPreferences("rtk_settings", Context.MODE_PRIVATE).getInt("theme_mode", -9))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test fun aboutDialogFiveTapsAddsYilianTab() {
        val a = launch()
        a.menu(R.id.action_about)
        val about = latest()
        val message = about.findViewById<TextView>(android.R.id.message)!!
        // Four taps on the about message leave the tab count at six. The fifth tap sets
        // yilian_released and adds a seventh tab.
        repeat(4) { message.performClick() }
        assertEquals(6, tabs(a).tabCount)
        message.performClick(); idle()
        assertTrue(app.getSharedPreferences("rtk_settings", Context.MODE_PRIVATE).getBoolean("yilian_released", false))
        val t = tabs(a)
        assertEquals(7, t.tabCount)
        t.getTabAt(6)!!.select(); idle()
        // The new tab at index 6 shows a YilianFragment under tag main_tab_6.
        assertTrue(a.supportFragmentManager.findFragmentByTag("main_tab_6") is YilianFragment)
    }

    @Test fun checkUpdateReportsNoUpdateOrUpdateFromServerJson() {
        // The update info is a temp JSON file that the test rewrites between the two checks.
        val info = Files.createTempFile("info", ".json").toFile().apply { writeText("""{"versionCode":13,"versionName":"2.0.6"}""") }
        val server = UpdateServer.start(0, info.toPath(), info.toPath())
        // AppUpdateChecker is pointed at the local server through SERVER_PROPERTY, using the port
        // read back from server.address.
        System.setProperty(AppUpdateChecker.SERVER_PROPERTY, "http://127.0.0.1:${server.address.port}")
        try {
            val a = launch()
            a.menu(R.id.action_check_update)
            // With versionCode 13 the check reports the current version. After the file is raised
            // to 14 with an apkUrl, the next check offers 2.0.7 in a dialog.
            ReceiverLink.runUntil("no update") { ShadowToast.getTextOfLatestToast() == "已是最新版本 v2.0.6" }
            info.writeText("""{"versionCode":14,"versionName":"2.0.7","apkUrl":"/update/app.apk"}""")
            a.menu(R.id.action_check_update)
            ReceiverLink.runUntil("update") {
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("发现新版本 v2.0.7") == true
            }
        } finally {
            // Runs even on failure, stopping the server and clearing the property so later tests
            // do not reach this server.
            server.stop(0)
            System.clearProperty(AppUpdateChecker.SERVER_PROPERTY)
        }
    }

    @Test fun deniedStartupPermissionsShowSettingsDialog() {
        val a = launch()
        // lastRequestedPermission is the startup request. Answering it with every permission
        // denied must bring up a dialog naming the denied location permission.
        val req = shadowOf(a).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in req.requestedPermissions)
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
            IntArray(req.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val d = latest()
        assertTrue(d.findViewById<TextView>(android.R.id.message)!!.text.startsWith("以下权限被拒绝：位置"))
        // The positive button must open the system app-details settings screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, a.started().action)
    }

    // ---- connection jobs against the receiver stand-in ----

    private val epoch = ReceiverStandIn.lines(
        "GPGSV,1,1,02,05,45,120,42,12,30,200,38",
        "GNGGA,023130.00,3110.4861,N,12123.0456,E,4,14,0.8,15.230,M,9.870,M,1.0,0001")

    /** Launches with all permissions, scans with btnScan and taps the receiver's row: paired (SPP) or found by the BLE scan. */
    private fun launchAndConnect(receiver: ReceiverStandIn, name: String = "RTK-STANDIN", ble: Boolean = false): MainActivity {
        // BLE mode advertises the receiver so the scan finds it, while SPP mode only registers a
        // paired device under the name.
        if (ble) ReceiverLink.advertise(receiver, name) else ReceiverLink.pair(name)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val a = launch()
        a.findViewById<View>(R.id.btn_scan).performClick()
        val list = latest().findViewById<RecyclerView>(R.id.rv_device_list)!!
        // Rows appear asynchronously after btn_scan opens the device dialog, so runUntil waits for
        // the first view holder. The row's mode label must read BLE or SPP, matching the path
        // chosen.
        ReceiverLink.runUntil("device row") { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(name, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_device_name).text)
        assertEquals(if (ble) "BLE" else "SPP", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_device_mode).text)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Only SPP calls serve. Its link must first reach CONNECTED before ReceiverLink attaches
        // the receiver to the manager. On the BLE path the advertised receiver is reached over
        // GATT.
        if (!ble) serve(a.viewModel, receiver)
        return a
    }

    private fun serve(vm: RtkViewModel, receiver: ReceiverStandIn) {
        ReceiverLink.runUntil("SPP link") { vm.bluetoothManager.connectionState.value == com.fenritor.bluetooth.bluetooth.ConnectionState.CONNECTED }
        // Attaches the receiver to this view model's bluetoothManager. A new view model therefore
        // needs its own serve call, as in the reconnect test.
        ReceiverLink.serve(vm.bluetoothManager, receiver)
    }

    @Test fun scanConnectShowsFixAndSatellitesThenDisconnects() {
        val a = launchAndConnect(ReceiverStandIn(epoch))
        // From epoch, GGA quality 4 shows as 固定解. tv_satellite_count combines the 14 satellites
        // used from GGA with the 02 in view from the GSV line, giving "14/2".
        ReceiverLink.runUntil("dashboard") { a.text(R.id.tv_fix_type) == "固定解" && a.text(R.id.tv_satellite_count) == "14/2" }
        assertTrue(a.text(R.id.tv_bluetooth_status).startsWith("已连接"))
        assertReadable(a)
        a.findViewById<View>(R.id.btn_disconnect).performClick()
        // Disconnect must bring the status back to 未连接.
        ReceiverLink.runUntil("disconnected") { a.text(R.id.tv_bluetooth_status) == "未连接" }
    }

    @Test fun bleScanConnectsOverGattAndFillsDashboard() {
        val receiver = ReceiverStandIn(epoch)
        val a = launchAndConnect(receiver, ble = true)
        // Over BLE the status carries the "(BLE)" suffix. The receiver must then have got both the
        // mode probe and the status command.
        ReceiverLink.runUntil("dashboard") { a.text(R.id.tv_bluetooth_status) == "已连接 (BLE)" && a.text(R.id.tv_fix_type) == "固定解" }
        ReceiverLink.runUntil("probe written to 6E400002") { receiver.received.containsAll(listOf("mode", "\$ESPCMD,STATUS")) }
    }

    @Test fun otaCardChecksThenPushesBothFilesOverBle() {
        // The two images have 700 and 300 bytes with different patterns, so a swapped, truncated
        // or reordered file fails the byte comparison.
        val files = mapOf("app.bin" to ByteArray(700) { it.toByte() }, "www.bin" to ByteArray(300) { (it * 7).toByte() })
        // use closes the firmware server at the end. commit writes firmware_base_url synchronously
        // before the launch.
        FirmwareServerStandIn("1.2.0", files).use { fw ->
            app.getSharedPreferences("settings", 0).edit().putString("firmware_base_url", fw.baseUrl).commit()
            // The board reports ver=1.1.9, which is shown as the current firmware and is older
            // than the server's 1.2.0.
            val receiver = ReceiverStandIn(epoch, boardStatus = "ver=1.1.9,ble=connected")
            val a = launchAndConnect(receiver, "RTKBOX-1", ble = true)
            tabs(a).getTabAt(4)!!.select(); idle()
            val b = (a.supportFragmentManager.findFragmentByTag("main_tab_4") as NtripFragment).binding
            ReceiverLink.runUntil("board version") { b.tvOtaCurrent.text.toString() == "当前固件: 1.1.9" }
            b.btnOtaCheck.performClick()
            ReceiverLink.runUntil("check") { b.tvOtaStatus.text.startsWith("发现新版本 1.2.0") && b.btnOtaUpgrade.isEnabled }
            // Upgrade first asks for confirmation; the dialog's positive button starts the
            // transfer.
            b.btnOtaUpgrade.performClick(); idle()
            latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ReceiverLink.runUntil("upgrade done") { b.tvOtaStatus.text.startsWith("升级完成（1.2.0），RTKBOX 正在重启") }
            // Both files must arrive under their own names with identical bytes. After that the
            // board must be rebooted and the check button enabled again.
            assertEquals(files.keys, receiver.otaFiles.keys)
            files.forEach { (name, data) -> assertArrayEquals(data, receiver.otaFiles[name]) }
            assertTrue(receiver.rebooted && b.btnOtaCheck.isEnabled)
        }
    }

    @Test fun boardCardShowsTheBoardStatusOnDeviceDifferential() {
        // The expected rows below take ssid, apc and ap_ip from this status string.
        val receiver = ReceiverStandIn(epoch, boardStatus = "wifi=connected,ssid=field,ap=on,ap_ip=192.168.4.1,apc=2,gps=ok,ver=1.2.0,client:connected")
        val a = launchAndConnect(receiver, "RTKBOX-1", ble = true)
        tabs(a).getTabAt(4)!!.select(); idle()
        (a.supportFragmentManager.findFragmentByTag("main_tab_4") as NtripFragment).binding.btnChannelDevice.performClick()
        // The card is read on tab 0 after the differential channel is switched to the device on
        // tab 4.
        tabs(a).getTabAt(0)!!.select(); idle()
        val rows = listOf(R.id.tv_esp_wifi, R.id.tv_esp_ap, R.id.tv_esp_ntrip, R.id.tv_esp_gps)
        ReceiverLink.runUntil("board card") { a.findViewById<View>(R.id.card_esp_status).isShown && a.text(R.id.tv_esp_wifi) == "已连接 field" }
        // Each row is compared as its label() followed by its text.
        assertEquals(listOf("WiFi 已连接 field", "AP 热点 开·客户端2 192.168.4.1", "NTRIP 流动站已连接", "GPS 数据正常"),
            rows.map { "${a.findViewById<View>(it).label()} ${a.text(it)}" })
        assertReadable(a)
    }

    @Test fun newMainActivityReconnectsSavedDevice() {
        val first = launchAndConnect(ReceiverStandIn(epoch))
        // Waits until the view model has saved the connected device under ReceiverLink.ADDRESS.
        ReceiverLink.runUntil("saved") { first.viewModel.getSavedBtDevice()?.address == ReceiverLink.ADDRESS }
        // the process ends without a disconnect: the link goes, the saved device stays
        first.viewModel.bluetoothManager.release()
        // Nulling INSTANCE makes the next launch build a fresh RtkViewModel. Only the saved device
        // can then bring the link back.
        RtkViewModel::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        val again = launch()
        assertTrue(again.viewModel !== first.viewModel)
        // The new view model's own connect attempt must reach CONNECTED before serve attaches a
        // new receiver.
        serve(again.viewModel, ReceiverStandIn(epoch))
        ReceiverLink.runUntil("restored") { again.text(R.id.tv_fix_type) == "固定解" }
    }

    @Test fun outputRateDialogSendsRateThenSaveconfig() {
        val receiver = ReceiverStandIn(epoch)
        val a = launchAndConnect(receiver)
        ReceiverLink.runUntil("connected") { a.text(R.id.tv_bluetooth_status).startsWith("已连接") }
        a.menu(R.id.action_settings)
        val d = latest()
        // Spinner index 2 must produce "GPGGA 0.2". dropWhile skips the probes sent before it, and
        // SAVECONFIG must follow with nothing after.
        d.findViewById<Spinner>(R.id.spinner_frequency)!!.setSelection(2)
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ReceiverLink.runUntil("saved") { ShadowToast.getTextOfLatestToast() == "设置成功" }
        assertEquals(listOf("GPGGA 0.2", "SAVECONFIG"), receiver.received.dropWhile { it != "GPGGA 0.2" })
    }

    @Test fun rtkXConnectionUnlocksYilianAndDtuPowerSendsCommand() {
        val receiver = ReceiverStandIn(epoch)
        // The name "RTK_X1" must make the power button appear and unlock the extra tab.
        val a = launchAndConnect(receiver, "RTK_X1")
        val power = a.findViewById<View>(R.id.btn_dtu_power)
        ReceiverLink.runUntil("power button") { power.visibility == View.VISIBLE }
        assertEquals(7, tabs(a).tabCount) // an RTK_X… connection unlocks 易联
        // Power menu item 0 sends "UNLOG COM1" and item 1 sends "GPGGA COM1 1". Each must be
        // followed by SAVECONFIG as the last two commands.
        listOf(0 to "UNLOG COM1", 1 to "GPGGA COM1 1").forEach { (item, cmd) ->
            power.performClick(); idle()
            latest().listView.let { it.performItemClick(it, item, item.toLong()) }
            ReceiverLink.runUntil(cmd) { receiver.received.takeLast(2) == listOf(cmd, "SAVECONFIG") }
        }
    }

    /**
     * Lines never reach the log here: RtkViewModel.isEspControlLine holds hidden (empty) literals that
     * make every line a control line. So this checks pause, copy and clear on what the buffer holds.
     */
    @Test fun nmeaLogPauseCopyAndClear() {
        val a = launch()
        a.findViewById<View>(R.id.btn_nmea_copy).performClick()
        // Copy with an empty buffer only shows a toast.
        assertEquals("暂无NMEA日志", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.btn_nmea_pause).performClick()
        // While paused the button offers resume, and new buffer contents are not drawn into
        // tv_nmea_log.
        assertEquals(a.getString(R.string.nmea_log_resume), a.text(R.id.btn_nmea_pause))
        // Writing _nmeaLog directly fills the buffer without any receiver.
        a.viewModel._nmeaLog.value = listOf("\$GNGGA,1", "\$GPGSV,2")
        idle()
        assertEquals("", a.text(R.id.tv_nmea_log))
        a.findViewById<View>(R.id.btn_nmea_pause).performClick()
        // After resuming, copy joins the buffer lines with newlines into the clipboard.
        a.findViewById<View>(R.id.btn_nmea_copy).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("\$GNGGA,1\n\$GPGSV,2", clip.getItemAt(0).text)
        a.findViewById<View>(R.id.btn_nmea_clear).performClick(); idle()
        // Clear must empty the view model's list, not only the view.
        assertEquals(emptyList<String>(), a.viewModel.nmeaLog.value)
    }
}
