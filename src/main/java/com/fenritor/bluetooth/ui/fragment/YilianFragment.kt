/*
 * Links a device over Bluetooth or USB serial with a TCP server, shows their traffic in a monitor,
 * and sets 4G base or rover work through a cloud HTTP service. The link channels deliver data
 * through onData on their read threads. onDeviceData and the server callback forward that data to
 * the other side when the bridge is on, then pass it to logWhole on the UI thread. State callbacks
 * refresh the link cards and the bridge status. start4g runs its checks, sends any base commands
 * over channel4g and then polls status until stop4g cancels poll4gJob. The channels last as long
 * as the fragment, while the binding and the poll job end with the view.
 */
package com.fenritor.bluetooth.ui.fragment

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.bluetooth.YilianBluetoothChannel
import com.fenritor.bluetooth.databinding.FragmentYilianBinding
import com.fenritor.bluetooth.net.TcpClientChannel
import com.fenritor.bluetooth.ntrip.NtripClient
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.usb.UsbSerialManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 易联工具页（主界面第 7 个标签，解锁后出现）
 *
 * - 链路：蓝牙（SPP/BLE）、USB 串口、TCP 服务器，可开启 设备 ↔ 服务器 桥接；
 * - 监视：全部 / NMEA / RTCM 过滤，暂停、清空、HEX/ASCII；手动发送到所选目标；
 * - 工作模式预设与读取 SN；
 * - 4G 基站/移动站：经云服务 HTTP 接口设置模式并轮询状态，app 端口 TCP 通道下发指令。
 */
class YilianFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; callbacks from other threads go
     * through this field and skip their work when it is null.
     */
    internal var _binding: FragmentYilianBinding? = null
    /**
     * Throws once the view is gone, so only code that runs while the view exists uses it.
     */
    internal val binding get() = _binding!!

    /**
     * Built lazily on the application context, so the link survives view recreation; it is first
     * touched in setupLinks.
     */
    private val btChannel by lazy { YilianBluetoothChannel(requireContext().applicationContext) }
    private val usbSerial by lazy { UsbSerialManager(requireContext().applicationContext) }
    /**
     * The server link, which is also the far side of the bridge; it is closed in onDestroy.
     */
    private val netChannel by lazy(NetChannelFactory)
    /** app 端口通道（4G 设备经云服务转发） */
    private var channel4g: TcpClientChannel? = null
    /**
     * Created with the fragment; its flows are collected again for each new view in setup4gPanel.
     */
    private val ntripClient = NtripClient()
    /**
     * Non-null while 4G work runs; the start button uses this to choose between start4g and
     * stop4g.
     */
    private var poll4gJob: Job? = null

    /** Read by the link read threads, so the switch state is mirrored here. */
    @Volatile private var bridgeOn = false
    /**
     * These monitor settings are fragment fields, so they keep their values when the view is
     * rebuilt.
     */
    private var monitorPaused = false
    private var hexFormat = false
    /**
     * Holds the id of the checked filter button; logWhole compares it with the NMEA and RTCM ids.
     */
    private var logFilter = R.id.btn_filter_all

    /**
     * SimpleDateFormat is not thread-safe, but only logWhole uses it, and logWhole runs on the UI
     * thread.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    companion object {
        // When the monitor passes this length, only the newest half is kept.
        private const val MONITOR_MAX_CHARS = 20000
        private const val POLL_INTERVAL_MS = 2000L
        private const val ACTION_USB_PERMISSION = "com.fenritor.bluetooth.USB_PERMISSION"
        private val SEND_TARGETS = listOf("蓝牙", "串口", "服务器")
        // Captures the letters and digits after "+SN:" and optional spaces, so "+SN: AB12\r\n"
        // gives "AB12".
        private val SN_REPLY = Regex("\\+SN:\\s*([0-9A-Za-z]+)")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view is inflated without attaching it, because the fragment manager adds the
        // returned root.
        _binding = FragmentYilianBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Callbacks are installed before the two refresh calls. The channels outlive the view, so
        // those calls show whatever links are already up.
        setupLinks()
        setupMonitor()
        setupModes()
        setup4gPanel()
        updateNetUi()
        updateBridgeUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view scope cancels the poll; the next view starts from "启动".
        poll4gJob = null
        // Callbacks that fire after this point find a null binding and skip their UI updates.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The channels are released here and not in onDestroyView, so links stay up across view
        // recreation.
        btChannel.release()
        usbSerial.close()
        netChannel.close()
        channel4g?.close()
        ntripClient.release()
    }

    // ============ 链路与桥接 ============

    private fun setupLinks() {
        // The tag names the source in each monitor line; onDeviceData also forwards the data to
        // the server when bridging.
        btChannel.onData = { data -> onDeviceData("蓝牙→", data) }
        usbSerial.onData = { data -> onDeviceData("串口→", data) }
        netChannel.onData = { data ->
            // Bridge writes stay on the read thread; only the log goes to the UI thread.
            if (bridgeOn) {
                // Server data goes to every device link that is connected, so both Bluetooth and
                // serial can receive it.
                if (btChannel.isConnected()) btChannel.write(data)
                if (usbSerial.isConnected()) usbSerial.write(data)
            }
            activity?.runOnUiThread { logWhole("服务器→", data) }
        }
        // State changes arrive off the UI thread; if the activity is already gone, the update is
        // dropped.
        btChannel.onStateChange = { connected, error ->
            activity?.runOnUiThread {
                _binding?.let { b ->
                    b.tvBtStatus.text = if (connected) "已连接（${btChannel.getConnectedMode()}）" else "未连接"
                    b.btnBtConnect.isEnabled = !connected
                    b.btnBtDisconnect.isEnabled = connected
                }
                error?.let { toast(it) }
                updateBridgeUi()
            }
        }
        usbSerial.onStateChange = { open, error ->
            activity?.runOnUiThread {
                _binding?.let { b ->
                    b.tvComStatus.text = if (open) "已打开（${UsbSerialManager.DEFAULT_BAUD}）" else "未打开"
                    b.btnComOpen.isEnabled = !open
                    b.btnComClose.isEnabled = open
                }
                error?.let { toast(it) }
                updateBridgeUi()
            }
        }
        // The connected flag is ignored; updateNetUi reads the state back from the channel itself.
        netChannel.onStateChange = { _, error ->
            activity?.runOnUiThread {
                error?.let { toast(it) }
                updateNetUi(); updateBridgeUi()
            }
        }

        binding.btnBtConnect.setOnClickListener { showBtDevicePicker() }
        binding.btnBtDisconnect.setOnClickListener {
            // A deliberate disconnect reports no state change, so the card is reset here.
            btChannel.disconnect()
            binding.tvBtStatus.text = "未连接"
            binding.btnBtConnect.isEnabled = true
            binding.btnBtDisconnect.isEnabled = false
            updateBridgeUi()
        }
        binding.btnComOpen.setOnClickListener { openSerial() }
        // The serial card is reset here directly and does not wait for onStateChange.
        binding.btnComClose.setOnClickListener {
            usbSerial.close()
            binding.tvComStatus.text = "未打开"
            binding.btnComOpen.isEnabled = true
            binding.btnComClose.isEnabled = false
            updateBridgeUi()
        }
        binding.btnNetConnect.setOnClickListener {
            val host = binding.etServerHost.text.toString().trim()
            // The port is not range-checked; a non-numeric entry such as "abc" becomes null and is
            // rejected below.
            val port = binding.etServerPort.text.toString().trim().toIntOrNull()
            if (host.isEmpty()) {
                toast("请输入服务器地址")
                return@setOnClickListener
            }
            if (port == null) {
                toast("请输入服务器端口")
                return@setOnClickListener
            }
            binding.tvNetStatus.text = "连接中…"
            viewLifecycleOwner.lifecycleScope.launch {
                // The blocking connect runs on IO; the result is then handled on the main thread.
                val ok = withContext(Dispatchers.IO) { netChannel.connect(host, port) }
                netConnectResult(ok, host, port)
            }
        }
        binding.btnNetDisconnect.setOnClickListener {
            netChannel.close()
            updateNetUi(); updateBridgeUi()
        }
        binding.swBridge.setOnCheckedChangeListener { _, checked ->
            bridgeOn = checked
            updateBridgeUi()
        }

        // The spinner positions 0, 1 and 2 follow the order of SEND_TARGETS, and the send
        // handler's when relies on that order.
        binding.spSendTarget.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_dropdown_item, SEND_TARGETS
        )
        binding.btnSend.setOnClickListener {
            val text = binding.etSend.text.toString()
            if (text.isEmpty()) return@setOnClickListener
            // CRLF is appended, so "AT" is sent as 4 bytes.
            val data = (text + "\r\n").toByteArray(Charsets.UTF_8)
            // The position is read on the UI thread before the coroutine starts.
            val target = binding.spSendTarget.selectedItemPosition
            viewLifecycleOwner.lifecycleScope.launch {
                when (target) {
                    // For Bluetooth and serial, a line is logged only when the write reports
                    // success.
                    0, 1 -> {
                        val ok = withContext(Dispatchers.IO) {
                            if (target == 0) btChannel.write(data) else usbSerial.write(data)
                        }
                        if (!ok) toast("${SEND_TARGETS[target]}未连接或写入失败")
                        else logWhole("手发→${SEND_TARGETS[target]}", data)
                    }
                    else -> sendResult(withContext(Dispatchers.IO) { netChannel.write(data) }, data)
                }
            }
        }
    }

    /**
     * Runs on a link's read thread. The bridge write happens there, before the hop to the UI
     * thread.
     */
    private fun onDeviceData(tag: String, data: ByteArray) {
        if (bridgeOn) netChannel.write(data)
        activity?.runOnUiThread {
            logWhole(tag, data)
            // The SN reply is searched within one payload at a time; a match fills the SN field
            // that start4g reads.
            SN_REPLY.find(String(data, Charsets.US_ASCII))?.let { _binding?.etSn?.setText(it.groupValues[1]) }
        }
    }

    /**
     * Scan results replace both the adapter rows and the devices list on the UI thread, so a
     * tapped row index matches the same entry in devices.
     */
    private fun showBtDevicePicker() {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        var devices = emptyList<YilianBluetoothChannel.Device>()
        // Each time the picker opens, it installs a new onDevices handler, which replaces the last
        // one.
        btChannel.onDevices = { list ->
            activity?.runOnUiThread {
                devices = list
                adapter.clear()
                adapter.addAll(list.map { "${it.name}  ${it.address}  ${it.mode}" })
                _binding?.tvPairStatus?.text = "已发现 ${list.size} 台设备"
            }
        }
        // The dialog is shown before the scan starts; picking a device or dismissing the dialog
        // stops the scan.
        AlertDialog.Builder(requireContext())
            .setTitle("选择蓝牙设备")
            .setAdapter(adapter) { _, which ->
                val device = devices[which]
                btChannel.stopScan()
                binding.tvBtDevice.text = "蓝牙：${device.name}"
                binding.tvBtStatus.text = "连接中…"
                btChannel.connect(device)
            }
            .setOnDismissListener { btChannel.stopScan() }
            .show()
        binding.tvPairStatus.text = "正在搜索…"
        btChannel.startScan()
    }

    private fun openSerial() {
        // Only the first USB serial device found is used.
        val device = usbSerial.listDevices().firstOrNull() ?: run {
            toast("未发现 USB 串口设备")
            return
        }
        // Without permission, a request is made and the method returns; the user has to tap open
        // again after granting it.
        if (!usbSerial.hasPermission(device.usbDevice)) {
            val usbManager = requireContext().getSystemService(Context.USB_SERVICE) as UsbManager
            // An explicit package limits the permission broadcast to this app.
            val intent = Intent(ACTION_USB_PERMISSION).setPackage(requireContext().packageName)
            usbManager.requestPermission(
                device.usbDevice,
                PendingIntent.getBroadcast(requireContext(), 0, intent, PendingIntent.FLAG_MUTABLE)
            )
            toast("请授权 USB 设备后再打开")
            return
        }
        binding.tvComDevice.text = "串口：${device.displayName}"
        viewLifecycleOwner.lifecycleScope.launch {
            // Opening runs on IO; the serial card is updated by usbSerial.onStateChange, not here.
            withContext(Dispatchers.IO) { usbSerial.open(device, UsbSerialManager.DEFAULT_BAUD) }
        }
    }

    internal fun updateNetUi() {
        // Returns quietly when no view exists, because channel callbacks may call this at any
        // time.
        val b = _binding ?: return
        val connected = netChannel.isConnected()
        b.tvNetStatus.text = if (connected) "已连接 ${netChannel.host}:${netChannel.port}" else "未连接"
        b.btnNetConnect.isEnabled = !connected
        b.btnNetDisconnect.isEnabled = connected
    }

    /**
     * Reads the switch, not bridgeOn. It reports "off", "bridging" only when a device link and the
     * server are both up, or "waiting".
     */
    internal fun updateBridgeUi() {
        val b = _binding ?: return
        val deviceUp = btChannel.isConnected() || usbSerial.isConnected()
        b.tvBridgeStatus.text = when {
            !b.swBridge.isChecked -> "桥接未开启"
            deviceUp && netChannel.isConnected() -> "桥接中：设备 ↔ 服务器"
            else -> "桥接已开启，等待设备与服务器连接"
        }
    }

    internal fun toast(msg: String) {
        // context is null once the fragment is detached, and then the message is dropped.
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    // ============ 监视 ============

    private fun setupMonitor() {
        // Only check events are kept; an uncheck event leaves logFilter unchanged.
        binding.tgLogFilter.addOnButtonCheckedListener { _, id, checked ->
            if (checked) logFilter = id
        }
        binding.btnPause.setOnClickListener {
            // While paused, logWhole drops payloads rather than buffering them.
            monitorPaused = !monitorPaused
            binding.btnPause.text = if (monitorPaused) "继续" else "暂停"
        }
        binding.btnClear.setOnClickListener { binding.tvMonitor.text = "" }
        binding.btnFormat.setOnClickListener {
            // The format applies only to lines logged after the switch; earlier lines stay as they
            // are.
            hexFormat = !hexFormat
            binding.btnFormat.text = if (hexFormat) "HEX" else "ASCII"
        }
    }

    /** One monitor line per payload: time, tag, size, and the whole payload as HEX or ASCII. */
    internal fun logWhole(tag: String, data: ByteArray) {
        val b = _binding ?: return
        if (monitorPaused) return
        // The first byte is read unsigned: 0xD3 is -45 as a signed byte, and and(0xFF) turns it
        // into 211.
        val first = data.firstOrNull()?.toInt()?.and(0xFF)
        when (logFilter) {
            // Filtering looks only at the first byte: '$' (36) for NMEA and 0xD3 for RTCM. An
            // empty payload passes only the All filter.
            R.id.btn_filter_nmea -> if (first != '$'.code) return
            R.id.btn_filter_rtcm -> if (first != 0xD3) return
        }
        // In HEX, the bytes 0x24 and 0x47 show as "24 47". In ASCII, trailing CR and LF are
        // trimmed so each payload stays on one line.
        val body = if (hexFormat) data.joinToString(" ") { "%02X".format(it) }
                   else String(data, Charsets.US_ASCII).trimEnd('\r', '\n')
        b.tvMonitor.append("${timeFormat.format(Date())} $tag (${data.size}B) $body\n")
        val text = b.tvMonitor.text
        // For example, 20050 characters are cut to the last 10000, so the monitor keeps the newest
        // half.
        if (text.length > MONITOR_MAX_CHARS) {
            b.tvMonitor.text = text.subSequence(text.length - MONITOR_MAX_CHARS / 2, text.length)
        }
        // The scroll is posted so that it runs after the appended text has been laid out.
        b.scMonitor.post { _binding?.scMonitor?.fullScroll(View.FOCUS_DOWN) }
    }

    // ============ 工作模式预设 ============

    private fun setupModes() {
        // Each preset holds its button, a key that chooses which panels to show, and the
        // description text.
        val presets = listOf(
            Triple(binding.btnModeHandheld, "HANDHELD", "手持模式：蓝牙连接手簿作业"),
            Triple(binding.btnModeNongfu, "NONGFU", "农机模式：接农机导航终端"),
            Triple(binding.btnMode4gBase, "NTRIP_BASE", "4G 基站：经云服务向 Caster 上传差分"),
            Triple(binding.btnMode4gRover, "NTRIP_ROVER", "4G 移动站：经云服务从 CORS 接收差分")
        )
        presets.forEach { (button, key, desc) ->
            button.setOnClickListener {
                binding.tvModeDesc.text = desc
                // Only the two NTRIP keys show the 4G panels and the action row; the other presets
                // hide all of them.
                binding.layout4gBasePanel.visibility = if (key == "NTRIP_BASE") View.VISIBLE else View.GONE
                binding.layout4gRoverPanel.visibility = if (key == "NTRIP_ROVER") View.VISIBLE else View.GONE
                binding.layout4gAction.visibility =
                    if (key.startsWith("NTRIP")) View.VISIBLE else View.GONE
            }
        }
        // The device answers "+SN:<sn>" on its link, which onDeviceData puts into the SN field.
        binding.btnReadSn.setOnClickListener {
            // The reply is not awaited; it arrives later through onDeviceData.
            val cmd = "AT+SN?\r\n".toByteArray(Charsets.US_ASCII)
            viewLifecycleOwner.lifecycleScope.launch {
                // Tries Bluetooth first. Serial is used when Bluetooth is not connected or its
                // write fails.
                val ok = withContext(Dispatchers.IO) {
                    (btChannel.isConnected() && btChannel.write(cmd)) || (usbSerial.isConnected() && usbSerial.write(cmd))
                }
                if (!ok) toast("设备未连接") else logWhole("手发→设备", cmd)
            }
        }
    }

    // ============ 4G NTRIP（云服务） ============

    private fun setup4gPanel() {
        // The known-point coordinate fields are shown only when that radio button is checked.
        binding.rg4gBaseMode.setOnCheckedChangeListener { _, id ->
            binding.layout4gKnown.visibility = if (id == R.id.rb4gKnownPoint) View.VISIBLE else View.GONE
        }
        NtripFragment.setupServerChips(binding.chipGroup4gCasterServer, binding.et4gCasterHost, binding.et4gCasterPort)
        binding.btn4gImportFromPhone.setOnClickListener {
            NtripFragment.importPhoneCaster(RtkViewModel.getInstance(requireActivity().application), binding.chip4gServerCustom,
                binding.et4gCasterHost, binding.et4gCasterPort, binding.et4gCasterMount, binding.et4gCasterPass)
        }
        binding.btn4gPickPoint.setOnClickListener { pick4gKnownPoint() }
        binding.btn4gFetchMountpoints.setOnClickListener {
            val host = binding.et4gRoverHost.text.toString().trim()
            val port = binding.et4gRoverPort.text.toString().trim().toIntOrNull()
            if (host.isEmpty() || port == null) {
                toast("请填写 CORS 地址和端口")
                return@setOnClickListener
            }
            // Re-enabled by the mountpoint collector below, or by an error message.
            binding.btn4gFetchMountpoints.isEnabled = false
            ntripClient.fetchMountpoints(
                host, port,
                binding.et4gRoverUser.text.toString().trim(),
                binding.et4gRoverPass.text.toString().trim()
            )
        }
        // Both collectors run in the view's scope, so they stop with the view and start again in
        // the next one.
        viewLifecycleOwner.lifecycleScope.launch {
            ntripClient.mountpoints.collect(Setup4gPanelCollector<Unit>(this@YilianFragment))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each error is shown, and the fetch button is enabled again.
            ntripClient.errorMessage.collect {
                toast(it)
                _binding?.btn4gFetchMountpoints?.isEnabled = true
            }
        }
        // Whether start or stop runs depends only on whether poll4gJob is set.
        binding.btn4gStart.setOnClickListener { if (poll4gJob == null) start4g() else stop4g() }
    }

    internal fun apply4gMountpoints(list: List<NtripMountpoint>) {
        // The whole dropdown list is replaced with the fetched mountpoint names.
        binding.spinner4gMount.setAdapter(
            ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, list.map { it.name })
        )
        // The first name is filled in only when the field is empty, so a mount the user already
        // chose is kept.
        if (binding.spinner4gMount.text.isEmpty()) binding.spinner4gMount.setText(list.first().name, false)
    }

    private fun start4g() {
        val b = binding
        // The 4G flow reuses the server host, the app port from the link card and the SN field.
        val host = b.etServerHost.text.toString().trim()
        val appPort = b.etServerPort.text.toString().trim().toIntOrNull()
        val httpPort = b.et4gHttpPort.text.toString().trim().toIntOrNull()
        val sn = b.etSn.text.toString().trim()
        if (host.isEmpty() || appPort == null || httpPort == null || sn.isEmpty()) {
            toast("请填写服务器地址、端口、HTTP 端口和 SN")
            return
        }
        // Base or rover is chosen by the checked mode button, not by which panel is visible.
        val base = b.tgMode.checkedButtonId == R.id.btn_mode_4g_base
        val casterHost = (if (base) b.et4gCasterHost else b.et4gRoverHost).text.toString().trim()
        val casterPort = (if (base) b.et4gCasterPort else b.et4gRoverPort).text.toString().trim().toIntOrNull()
        // A base's mount is typed in, while a rover's comes from the fetched dropdown. A base
        // sends an empty user.
        val mount = (if (base) b.et4gCasterMount.text else b.spinner4gMount.text).toString().trim()
        val user = if (base) "" else b.et4gRoverUser.text.toString().trim()
        val pass = (if (base) b.et4gCasterPass else b.et4gRoverPass).text.toString().trim()
        if (casterHost.isEmpty() || casterPort == null || mount.isEmpty()) {
            toast("请填写 Caster 地址、端口和挂载点")
            return
        }
        // Base commands are built before anything is launched, so missing coordinates stop the
        // flow before any network call.
        val baseCmds = if (base) base4gCommands(sn) ?: run { toast("请填写完整的已知点经纬度和高程"); return } else emptyList()
        b.tv4gState.text = "连接中…"
        // The job is stored so the button toggles to stop; each failure path clears it again so
        // the next tap starts over.
        poll4gJob = viewLifecycleOwner.lifecycleScope.launch {
            if (!start4gConnectedCheck(host, appPort, sn)) {
                _binding?.tv4gState?.text = "4G 通道连接失败"
                poll4gJob = null
                return@launch
            }
            if (!start4gNtripOk(host, httpPort, sn, base, casterHost, casterPort, mount, user, pass)) {
                _binding?.tv4gState?.text = "设置工作模式失败"
                poll4gJob = null
                return@launch
            }
            // Base commands are sent only when channel4g exists; for a rover the list is empty.
            channel4g?.let { ch -> withContext(Dispatchers.IO) { send4gCommands(baseCmds, ch) } }
            _binding?.btn4gStart?.text = "停止"
            // delay is a cancellation point, so stop4g or the end of the view ends the loop
            // between polls.
            while (isActive) {
                show4gStatus(start4gPollingStatus(host, httpPort, sn))
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /** The base's position for the device: the known point (antenna height added) or the self-survey, then SAVECONFIG. */
    private fun base4gCommands(sn: String): List<String>? {
        // For example, lat 31.5, lon 120.25, alt 12.3, antenna 1.8 and SN "XY0012345" give "MODE
        // BASE 345 31.50000000000 120.25000000000 14.1000". An empty antenna height counts as 0.0,
        // and any other bad field returns null.
        val b = binding
        val mode = if (b.rb4gKnownPoint.isChecked) {
            val lat = b.et4gLat.text.toString().trim().toDoubleOrNull() ?: return null
            val lon = b.et4gLon.text.toString().trim().toDoubleOrNull() ?: return null
            val alt = b.et4gAlt.text.toString().trim().toDoubleOrNull() ?: return null
            val h = alt + (b.et4gAntH.text.toString().trim().toDoubleOrNull() ?: 0.0)
            "MODE BASE ${sn.takeLast(3)} ${String.format(Locale.US, "%.11f", lat)} ${String.format(Locale.US, "%.11f", lon)} ${String.format(Locale.US, "%.4f", h)}"
        } else {
            "MODE BASE ${sn.takeLast(3)} TIME 60 10"
        }
        return listOf(mode, "SAVECONFIG")
    }

    private fun pick4gKnownPoint() {
        // The points are loaded on IO; the dialog then opens on the main thread.
        viewLifecycleOwner.lifecycleScope.launch {
            val points = withContext(Dispatchers.IO) { pick4gPoints() }
            if (points.isEmpty()) { toast("点库为空，请先添加坐标点"); return@launch }
            AlertDialog.Builder(requireContext())
                .setTitle("从点库选择已知点")
                .setItems(points.map { "%s  N:%.3f E:%.3f".format(it.name, it.north, it.east) }.toTypedArray()) { _, which ->
                    val p = points[which]
                    // A point at exactly 0,0 is treated as having no latitude and longitude.
                    if (p.latitude == 0.0 && p.longitude == 0.0) { toast("该点无经纬度"); return@setItems }
                    // The fields get 9 decimals; base4gCommands later writes them with 11.
                    binding.et4gLat.setText("%.9f".format(p.latitude))
                    binding.et4gLon.setText("%.9f".format(p.longitude))
                    binding.et4gAlt.setText("%.4f".format(p.altitude))
                }
                .show()
        }
    }

    private fun stop4g() {
        // Cancelled first, so no poll can overwrite the status that this stop shows.
        poll4gJob?.cancel()
        poll4gJob = null
        val host = binding.etServerHost.text.toString().trim()
        // Unparsable ports become 0 here rather than stopping the flow.
        val appPort = binding.etServerPort.text.toString().trim().toIntOrNull() ?: 0
        val httpPort = binding.et4gHttpPort.text.toString().trim().toIntOrNull() ?: 0
        val sn = binding.etSn.text.toString().trim()
        binding.btn4gStart.text = "启动"
        // The stop steps run in order. Each failure shows a toast but does not end the sequence,
        // and the last status is shown at the end.
        viewLifecycleOwner.lifecycleScope.launch {
            if (!stop4gConnectedCheck(host, appPort, sn)) toast("4G 通道连接失败")
            if (!stop4gNtripPostIdle(host, httpPort, sn)) toast("停止失败")
            show4gStatus(refresh4gStatusFetch(host, httpPort, sn))
        }
    }

    private fun show4gStatus(status: JSONObject?) {
        val b = _binding ?: return
        // optString gives an empty string when "mode" is missing; the details are printed with an
        // indent of 2.
        b.tv4gState.text = if (status == null) "状态获取失败" else "状态：${status.optString("mode")}"
        b.tv4gDetail.text = status?.toString(2) ?: ""
    }

    /** Opens the app-port channel and names the device by its SN (first line). */
    internal suspend fun open4gChannel(host: String, appPort: Int, sn: String): Boolean =
        withContext(Dispatchers.IO) {
            // Any earlier app-port channel is closed before the new one replaces it in channel4g.
            channel4g?.close()
            val channel = TcpClientChannel()
            channel.onData = Open4gChannelCallback
            channel4g = channel
            // The && stops the SN line from being written when connect fails; on success the
            // device is named by "<sn>\r\n".
            channel.connect(host, appPort) && channel.write("$sn\r\n".toByteArray(Charsets.UTF_8))
        }

    /**
     * Posts the settings as JSON to /api/mode, for example
     * {"sn":"A1","mode":"NTRIP_BASE",...,"enable":true}. Only HTTP 200 returns true, and any
     * exception returns false.
     */
    internal suspend fun postServiceMode(
        host: String, httpPort: Int, sn: String, mode: String,
        casterHost: String, casterPort: Int, mount: String, user: String, pass: String,
        enable: Boolean
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject()
                .put("sn", sn).put("mode", mode)
                .put("casterHost", casterHost).put("casterPort", casterPort)
                .put("mount", mount).put("user", user).put("pass", pass)
                .put("enable", enable)
                .toString().toByteArray(Charsets.UTF_8)
            val conn = URL("http://$host:$httpPort/api/mode").openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            // Both timeouts are 5 seconds, so a dead service fails within about 10 seconds.
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.setRequestProperty("Content-Type", "application/json")
            try {
                conn.outputStream.use { it.write(body) }
                // Reading responseCode sends the request and waits for the reply.
                conn.responseCode == HttpURLConnection.HTTP_OK
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }

    internal suspend fun getServiceStatus(host: String, httpPort: Int, sn: String): JSONObject? =
        withContext(Dispatchers.IO) {
            try {
                // The SN is URL-encoded for the query string, so "A B" becomes "A+B".
                val url = URL("http://$host:$httpPort/api/status?sn=${URLEncoder.encode(sn, "UTF-8")}")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                try {
                    // A reply other than 200, a network error or a body that is not valid JSON all
                    // give null, which show4gStatus reports as a failed fetch.
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                    } else null
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                null
            }
        }
}
