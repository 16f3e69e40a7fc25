/*
 * Configures a 4G DTU over a Bluetooth serial link using AT commands. Scan results and connection
 * state are passed to DeviceListCollector and ConnectionStateCollector, which receive this
 * activity. Every non-empty line on btManager.nmeaData updates lastRxAt and is logged. The query
 * helpers also collect that same flow on their own to pick out their reply lines. The commands
 * need a set order: connect, enter command mode with "+++", read or write one channel, then send
 * AT+S. The shared state is isConnected, which gates every action, lastRxAt, which drives the
 * silence waits, and logBuffer, which backs the on-screen log.
 */
package com.fenritor.bluetooth.dtu

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.adapter.BluetoothDeviceAdapter
import com.fenritor.bluetooth.bluetooth.BluetoothManager
import com.fenritor.bluetooth.bluetooth.ConnectionState
import com.fenritor.bluetooth.databinding.ActivityDtuConfigBinding
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 4G DTU 配置页。
 *
 * 通过蓝牙串口以 AT 指令配置 DTU。流程：连接 → 进入指令模式
 * （发送 "+++"，收到 OK 后可查询/配置）→ 读取 / 写入 → AT+S 保存（AT+Z 重启）。
 *
 * AT 查询通过串口数据流中的 "+XXX:" 前缀响应来采集。
 */
class DtuConfigActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every other method reads views through it, so none may run
     * before onCreate.
     */
    private lateinit var binding: ActivityDtuConfigBinding
    /**
     * A new adapter replaces this one each time showScanDialog runs, so it always belongs to the
     * dialog currently shown.
     */
    internal var deviceAdapter: BluetoothDeviceAdapter? = null
    /** 蓝牙管理器，懒加载 */
    internal val btManager: BluetoothManager by lazy {
        // Created on first access; onDestroy always calls release() on it, so a page left without
        // scanning creates the manager just to release it.
        BluetoothManager(applicationContext)
    }

    /**
     * Holds the latest scan dialog so the device click, the stop button and onDestroy can dismiss
     * it; each dismissal also stops the scan through the dismiss listener.
     */
    private var scanDialog: AlertDialog? = null
    /**
     * Checked by sendAt, readAll, writeAll, the factory reset and every status query before
     * anything is sent; within this class it is only cleared, in onDestroy.
     */
    @Volatile internal var isConnected = false

    /** 串口响应日志缓冲 */
    private val logBuffer = StringBuilder()

    /** 最近一次收到串口数据的时间（ms），供静默等待使用 */
    @Volatile internal var lastRxAt = 0L

    /**
     * These are display labels index-aligned with WKMODS_AT: writeAll picks the AT value by
     * spinner position, so position 1 "TCP/UDP" is sent as "NET", and readAll maps "NET" back to
     * "TCP/UDP".
     */
    private val WKMODS = arrayOf("OFF", "TCP/UDP", "HTTP", "MQTT", "CLOUD")
    private val WKMODS_AT = arrayOf("OFF", "NET", "HTTP", "MQTT", "CLOUD") // 实际 AT 指令值
    /**
     * For these arrays the labels are the protocol values themselves: writeAll sends selectedItem
     * verbatim, and readAll matches replies against them ignoring case, so a label must match the
     * device's spelling.
     */
    private val PROTOCOLS = arrayOf("TCP", "UDP")
    private val ONOFF = arrayOf("ON", "OFF")
    private val REG_TYPES = arrayOf("USER", "IMEI", "ICCID", "SN")
    private val REG_SND = arrayOf("LINK", "DATA", "LINK&DATA")
    private val FMT = arrayOf("ASCII", "HEX")
    private val HEART_TP = arrayOf("COM", "NET")

    /**
     * The channel is 1-based, so spinner position 0 gives channel 1 and command names such as
     * AT+WKMOD1?.
     */
    private val currentChannel: Int
        get() = binding.spinnerChannel.selectedItemPosition + 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDtuConfigBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "4G DTU 配置"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        setupSpinners()
        setupButtons()
        observeConnection()
        observeScannedDevices()
        observeResponses()
        // The AT buttons start disabled; the scan button and the clear-log button are not touched
        // here, so scanning and clearing the log are always possible.
        updateConfigEnabled(false)
    }

    private fun setupSpinners() {
        bindSpinner(binding.spinnerChannel, (1..4).map { "通道$it" })
        bindSpinner(binding.spinnerWkmod, WKMODS.toList())
        bindSpinner(binding.spinnerProtocol, PROTOCOLS.toList())
        bindSpinner(binding.spinnerRegEn, ONOFF.toList())
        bindSpinner(binding.spinnerRegType, REG_TYPES.toList())
        bindSpinner(binding.spinnerRegSnd, REG_SND.toList())
        bindSpinner(binding.spinnerRegFmt, FMT.toList())
        bindSpinner(binding.spinnerHeartEn, ONOFF.toList())
        bindSpinner(binding.spinnerHeartType, REG_TYPES.toList())
        bindSpinner(binding.spinnerHeartTp, HEART_TP.toList())
        bindSpinner(binding.spinnerHeartFmt, FMT.toList())

        // 默认 UI 值；readAll 会用设备返回值覆盖
        binding.spinnerWkmod.setSelection(WKMODS.indexOf("TCP/UDP"))
        // These are only starting values; a successful readAll overwrites them with what the
        // device reports.
        binding.etPort.setText("8080")
        binding.etHeartTm.setText("30")
    }

    /**
     * The same dropdown item layout is used for both the closed and the open spinner.
     */
    private fun bindSpinner(spinner: Spinner, items: List<String>) {
        spinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, items
        )
    }

    private fun setupButtons() {
        binding.btnScanConnect.setOnClickListener { startScan() }

        binding.btnEnterAt.setOnClickListener { enterAtMode() }

        binding.btnRead.setOnClickListener { readAll() }
        binding.btnWrite.setOnClickListener { writeAll() }
        binding.btnSave.setOnClickListener { sendAt("AT+S") }
        binding.btnReboot.setOnClickListener { sendAt("AT+Z") }
        binding.btnFactory.setOnClickListener { confirmFactoryReset() }

        binding.btnCsq.setOnClickListener { queryCsq() }
        binding.btnRunSt.setOnClickListener { queryRunState() }
        binding.btnProdInfo.setOnClickListener { queryProductionInfo() }

        binding.btnClearLog.setOnClickListener {
            logBuffer.clear()
            binding.tvResponse.text = ""
        }
    }

    // ==================== 扫描 & 连接 ====================

    private fun startScan() {
        // Without permissions the request is launched and this returns; the launcher callback
        // calls startScan again once every permission is granted.
        if (!btManager.hasAllPermissions()) {
            permissionLauncher.launch(btManager.getRequiredPermissions())
            return
        }
        if (!btManager.isBluetoothAvailable()) {
            snack("蓝牙未开启，请先打开蓝牙")
            return
        }
        showScanDialog()
        btManager.startScan(false)
    }

    private fun showScanDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_bluetooth_scan, null)
        val rv = view.findViewById<RecyclerView>(R.id.rv_device_list)
        val emptyView = view.findViewById<View>(R.id.layout_empty)
        val statusText = view.findViewById<TextView>(R.id.tv_scanning_status)
        val btnStop = view.findViewById<View>(R.id.btn_stop_scan)

        // Picking a device dismisses the dialog, whose dismiss listener stops the scan, and then
        // starts the connection.
        deviceAdapter = BluetoothDeviceAdapter { device, _ ->
            scanDialog?.dismiss()
            connectDevice(device)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = deviceAdapter

        // 设备列表由 scannedDevices 流驱动，此处先隐藏空态
        emptyView.visibility = View.GONE
        statusText.text = "正在扫描 DTU 蓝牙..."
        btnStop.setOnClickListener { scanDialog?.dismiss() }

        // Putting stopScan in the dismiss listener covers every way the dialog closes: stop
        // button, device pick, back key or onDestroy.
        scanDialog = AlertDialog.Builder(this)
            .setView(view)
            .setOnDismissListener { btManager.stopScan() }
            .create()
        scanDialog?.show()
    }

    private fun connectDevice(device: BluetoothDeviceInfo) {
        appendLog("正在连接: ${device.name} (${device.address})")
        btManager.connect(device.address)
    }

    private fun observeScannedDevices() {
        lifecycleScope.launch {
            btManager.scannedDevices.collect(DeviceListCollector(this@DtuConfigActivity))
        }
    }

    /**
     * Converts the bluetooth layer's device record into the model type; BLE maps to BLE and every
     * other mode maps to SPP, and toSet merges duplicates that this mapping creates.
     */
    internal fun com.fenritor.bluetooth.bluetooth.BluetoothDeviceInfo.toUiDevice(): BluetoothDeviceInfo =
        BluetoothDeviceInfo(
            name, address, rssi, isPaired,
            supportedModes.map {
                if (it == com.fenritor.bluetooth.bluetooth.ConnectionMode.BLE) ConnectionMode.BLE else ConnectionMode.SPP
            }.toSet()
        )

    private fun observeConnection() {
        lifecycleScope.launch {
            btManager.connectionState.collect(ConnectionStateCollector(this@DtuConfigActivity))
        }
    }

    internal fun setConnState(text: String, colorRes: Int) {
        binding.tvConnState.text = text
        binding.tvConnState.setTextColor(ContextCompat.getColor(this, colorRes))
    }

    /**
     * The single place that switches all AT-related buttons together, so a new AT button must be
     * added here or it stays enabled while disconnected.
     */
    internal fun updateConfigEnabled(enabled: Boolean) {
        binding.btnEnterAt.isEnabled = enabled
        binding.btnRead.isEnabled = enabled
        binding.btnWrite.isEnabled = enabled
        binding.btnSave.isEnabled = enabled
        binding.btnReboot.isEnabled = enabled
        binding.btnFactory.isEnabled = enabled
        binding.btnCsq.isEnabled = enabled
        binding.btnRunSt.isEnabled = enabled
        binding.btnProdInfo.isEnabled = enabled
    }

    /**
     * Empty items are ignored, so they neither appear in the log nor reset the silence timer used
     * before "+++".
     */
    private fun observeResponses() {
        lifecycleScope.launch {
            btManager.nmeaData.collect { data ->
                if (data.isNotEmpty()) {
                    lastRxAt = System.currentTimeMillis()
                    appendLog("[DTU] $data")
                }
            }
        }
    }

    /**
     * 等待串口静默：从未收到数据，或距上次收到数据已超过 [quietMs] 即返回；
     * 最多等待 [maxWaitMs]。
     */
    private suspend fun waitForQuiet(quietMs: Long = 300, maxWaitMs: Long = 3000) {
        // Example: if the last data arrived 120 ms ago, this polls every 50 ms until 300 ms of
        // silence has passed. If data keeps coming, it simply returns after 3000 ms and reports no
        // failure.
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < maxWaitMs) {
            val silent = System.currentTimeMillis() - lastRxAt
            if (lastRxAt == 0L || silent >= quietMs) return
            delay(50)
        }
    }

    // ==================== AT 收发 ====================

    /**
     * 进入指令模式：等串口静默后发送 "+++"，收到 OK 即判定已进入；
     * 最多尝试两次，均无响应则在日志中提示。
     */
    internal fun enterAtMode() {
        lifecycleScope.launch {
            appendLog(">> +++  (等待线路静默后进入指令模式...)")
            if (tryEnterCommandMode(2)) {
                appendLog("===== 已进入指令模式，可以查询/配置 =====")
            } else {
                appendLog("!!! 未收到 OK：DTU 可能仍在透传模式。请确认已连上 DTU 串口蓝牙，或稍后再点「+++ 指令模式」重试")
            }
        }
    }

    /**
     * 等串口静默后逐次发送 '+++'（每次发送前重新确认静默）。
     * @return 收到 "OK" 视为已进入指令模式。
     */
    private suspend fun tryEnterCommandMode(attempts: Int): Boolean {
        // Each attempt waits for silence, starts a 2000 ms OK watcher and then sends bare "+++"
        // without CRLF. A failed send returns false at once with no retry, while a timeout leads
        // to the next attempt. Any line containing "OK" counts as success.
        repeat(attempts) { attempt ->
            waitForQuiet()
            val probe = lifecycleScope.async(Dispatchers.IO) {
                withTimeoutOrNull(2000) {
                    btManager.nmeaData.first { it.contains("OK") }
                }
            }
            // 先让响应等待协程开始收集，再发送 '+++'
            delay(30)
            if (!btManager.sendCommandAsync("+++")) {
                probe.cancel()
                return false
            }
            if (probe.await() != null) return true
            if (attempt < attempts - 1) appendLog("未收到 OK，重试...")
        }
        return false
    }

    /**
     * Sends and forgets: CRLF is appended, the send result is ignored and no reply is awaited;
     * AT+S, AT+Z and AT+CLEAR go through here.
     */
    private fun sendAt(cmd: String) {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        appendLog(">> $cmd")
        lifecycleScope.launch { btManager.sendCommandAsync("$cmd\r\n") }
    }

    /**
     * 发送查询并在 [timeoutMs] 内等待以 [prefix] 开头的响应行。
     * 先在 IO 线程开始等待响应，再发送查询命令，避免遗漏响应。
     * @return 响应行文本（如 "+WKMOD1:NET"），超时返回 null。
     */
    private suspend fun atQuery(cmd: String, prefix: String, timeoutMs: Long = 2000): String? {
        // The returned line is the original item, untrimmed; only the startsWith test trims it.
        // Example: " +WKMOD1:NET" matches prefix "+WKMOD1:" and is returned with its leading
        // space.
        val deferred = lifecycleScope.async(Dispatchers.IO) {
            withTimeoutOrNull(timeoutMs) {
                btManager.nmeaData.first { it.trim().startsWith(prefix) }
            }
        }
        delay(20)                               // 等响应等待协程开始收集
        appendLog(">> $cmd")
        // A failed send cancels the waiter and yields null, which callers cannot tell apart from a
        // timeout.
        if (!btManager.sendCommandAsync("$cmd\r\n")) {
            deferred.cancel()
            return null
        }
        return deferred.await()
    }

    /** 从响应行（如 "+WKMOD1:NET"）取出冒号后的值 */
    private fun valueOf(line: String): String = line.substringAfter(':', "").trim()

    /**
     * A value that is not in the array leaves the spinner on its current selection instead of
     * failing.
     */
    private fun setSpinnerByValue(spinner: Spinner, values: Array<String>, value: String) {
        val idx = values.indexOfFirst { it.equals(value, ignoreCase = true) }
        if (idx >= 0) spinner.setSelection(idx)
    }

    // ==================== 读取 / 写入 ====================

    private fun readAll() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        // The channel is captured before launching, so every query in this run targets the same
        // channel even if the spinner changes mid-read. The 11 queries run one after another, so a
        // silent device takes about 11 × 2 s ≈ 22 s, and each missing reply leaves its field
        // unchanged.
        val ch = currentChannel
        lifecycleScope.launch {
            appendLog("===== 读取通道 $ch 配置 =====")

            // 工作模式 + SOCK（一次查询返回 "协议,地址,端口"）
            atQuery("AT+WKMOD$ch?", "+WKMOD$ch:")?.let {
                // The device reports TCP/UDP mode as "NET", which is not a WKMODS label, so it is
                // mapped before matching.
                val m = valueOf(it).let { v -> if (v.equals("NET", true)) "TCP/UDP" else v }
                setSpinnerByValue(binding.spinnerWkmod, WKMODS, m)
            }
            atQuery("AT+SOCK$ch?", "+SOCK$ch:")?.let {
                val p = valueOf(it).split(",")
                if (p.size >= 3) {
                    setSpinnerByValue(binding.spinnerProtocol, PROTOCOLS, p[0].trim())
                    binding.etAddress.setText(p[1].trim())
                    binding.etPort.setText(p[2].trim())
                }
            }

            // 注册包
            atQuery("AT+REGEN$ch?", "+REGEN$ch:")?.let {
                setSpinnerByValue(binding.spinnerRegEn, ONOFF, valueOf(it))
            }
            atQuery("AT+REGTP$ch?", "+REGTP$ch:")?.let {
                setSpinnerByValue(binding.spinnerRegType, REG_TYPES, valueOf(it))
            }
            atQuery("AT+REGSND$ch?", "+REGSND$ch:")?.let {
                setSpinnerByValue(binding.spinnerRegSnd, REG_SND, valueOf(it))
            }
            atQuery("AT+REGDT$ch?", "+REGDT$ch:")?.let {
                // limit = 2 keeps commas inside the payload: "HEX,31,32" gives format "HEX" and
                // data "31,32".
                val p = valueOf(it).split(",", limit = 2)
                if (p.isNotEmpty()) setSpinnerByValue(binding.spinnerRegFmt, FMT, p[0].trim())
                if (p.size >= 2) binding.etRegData.setText(p[1].trim())
            }

            // 心跳包
            atQuery("AT+HEARTEN$ch?", "+HEARTEN$ch:")?.let {
                setSpinnerByValue(binding.spinnerHeartEn, ONOFF, valueOf(it))
            }
            atQuery("AT+HEARTSORT$ch?", "+HEARTSORT$ch:")?.let {
                setSpinnerByValue(binding.spinnerHeartType, REG_TYPES, valueOf(it))
            }
            atQuery("AT+HEARTTP$ch?", "+HEARTTP$ch:")?.let {
                setSpinnerByValue(binding.spinnerHeartTp, HEART_TP, valueOf(it))
            }
            atQuery("AT+HEARTTM$ch?", "+HEARTTM$ch:")?.let {
                binding.etHeartTm.setText(valueOf(it))
            }
            atQuery("AT+HEARTDT$ch?", "+HEARTDT$ch:")?.let {
                val p = valueOf(it).split(",", limit = 2)
                if (p.isNotEmpty()) setSpinnerByValue(binding.spinnerHeartFmt, FMT, p[0].trim())
                if (p.size >= 2) binding.etHeartData.setText(p[1].trim())
            }

            appendLog("===== 读取完成 =====")
        }
    }

    private fun writeAll() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        val ch = currentChannel
        // All fields are read on the main thread before launching. Empty registration data,
        // heartbeat data or interval skips that command, so the device keeps its current value.
        val regData = binding.etRegData.text.toString().trim()
        val heartData = binding.etHeartData.text.toString().trim()
        val heartTm = binding.etHeartTm.text.toString().trim()

        // Work mode goes through WKMODS_AT by position, while protocol is the selected label sent
        // as-is; an empty address or port is still sent, as an empty field.
        val cmds = mutableListOf(
            "AT+WKMOD$ch=${WKMODS_AT[binding.spinnerWkmod.selectedItemPosition]}",
            "AT+SOCK$ch=${binding.spinnerProtocol.selectedItem}," +
                "${binding.etAddress.text.toString().trim()}," +
                binding.etPort.text.toString().trim()
        )
        // 注册包
        cmds += "AT+REGEN$ch=${binding.spinnerRegEn.selectedItem}"
        cmds += "AT+REGTP$ch=${binding.spinnerRegType.selectedItem}"
        cmds += "AT+REGSND$ch=${binding.spinnerRegSnd.selectedItem}"
        if (regData.isNotEmpty())
            cmds += "AT+REGDT$ch=${binding.spinnerRegFmt.selectedItem},$regData"
        // 心跳包
        cmds += "AT+HEARTEN$ch=${binding.spinnerHeartEn.selectedItem}"
        cmds += "AT+HEARTSORT$ch=${binding.spinnerHeartType.selectedItem}"
        cmds += "AT+HEARTTP$ch=${binding.spinnerHeartTp.selectedItem}"
        if (heartTm.isNotEmpty()) cmds += "AT+HEARTTM$ch=$heartTm"
        if (heartData.isNotEmpty())
            cmds += "AT+HEARTDT$ch=${binding.spinnerHeartFmt.selectedItem},$heartData"

        lifecycleScope.launch {
            appendLog("===== 写入通道 $ch 配置 =====")
            cmds.forEach {
                appendLog(">> $it")
                // The send result is ignored and no reply is read; with 8 to 11 commands at 200 ms
                // spacing, a write takes about 1.6–2.2 s.
                btManager.sendCommandAsync("$it\r\n")
                delay(200) // 指令间间隔
            }
            appendLog("===== 写入完成，请点击「保存 AT+S」 =====")
        }
    }

    private fun confirmFactoryReset() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        // AT+CLEAR is only sent from the positive button; cancel sends nothing.
        AlertDialog.Builder(this)
            .setTitle("恢复出厂设置")
            .setMessage("将清除 DTU 所有配置并重启，确定继续？")
            .setPositiveButton("确定") { _, _ -> sendAt("AT+CLEAR") }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 状态查询 ====================

    /** 查询信号强度（AT+CSQ?）；99 表示未搜索到信号 */
    private fun queryCsq() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        lifecycleScope.launch {
            // The value is trimmed by valueOf, so "+CSQ: 99" matches the "99" branch; any other
            // value is logged as-is.
            val v = atQuery("AT+CSQ?", "+CSQ:")?.let { valueOf(it) }
            appendLog(
                when (v) {
                    null -> "信号强度: 查询无响应"
                    "99" -> "信号强度: 99 (未搜索到信号)"
                    else -> "信号强度(CSQ): $v"
                }
            )
        }
    }

    /** 查询运行状态（AT+RUNST?） */
    private fun queryRunState() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        lifecycleScope.launch {
            // This query alone waits 2500 ms instead of the default 2000 ms.
            val line = atQuery("AT+RUNST?", "+RUNST:", timeoutMs = 2500)
            appendLog(
                line?.let { "运行状态: " + valueOf(it) } ?: "运行状态: 查询无响应"
            )
        }
    }

    /** 一次性查询生产信息：SN / IMEI / IMSI / ICCID / 固件版本 / 编译时间 */
    private fun queryProductionInfo() {
        if (!isConnected) {
            snack("请先连接 DTU 蓝牙")
            return
        }
        lifecycleScope.launch {
            appendLog("===== 查询生产信息 =====")
            // The six queries run in sequence; a query with no reply adds no log line at all, so
            // the only sign of it is a missing item.
            atQuery("AT+SN?", "+SN:")?.let { appendLog("SN: " + valueOf(it)) }
            atQuery("AT+IMEI?", "+IMEI:")?.let { appendLog("IMEI: " + valueOf(it)) }
            atQuery("AT+IMSI?", "+IMSI:")?.let { appendLog("IMSI: " + valueOf(it)) }
            atQuery("AT+ICCID?", "+ICCID:")?.let { appendLog("ICCID: " + valueOf(it)) }
            atQuery("AT+VER?", "+VER:")?.let { appendLog("固件版本: " + valueOf(it)) }
            atQuery("AT+BUILD?", "+BUILD:")?.let { appendLog("编译时间: " + valueOf(it)) }
            appendLog("===== 生产信息查询完成 =====")
        }
    }

    // ==================== 日志 ====================

    internal fun appendLog(text: String) {
        // Log updates are posted to the UI thread, since callers may run elsewhere. Past 8000
        // characters the oldest text is dropped: at 8050 the first 50 characters go, which can cut
        // a line in half.
        runOnUiThread {
            logBuffer.append(text).append('\n')
            if (logBuffer.length > 8000) logBuffer.delete(0, logBuffer.length - 8000)
            binding.tvResponse.text = logBuffer.toString()
            // The scroll is posted so it runs after the new text is laid out; scrolling at once
            // could stop short of the end.
            binding.scrollViewLog.post {
                binding.scrollViewLog.fullScroll(View.FOCUS_DOWN)
            }
        }
    }

    private fun snack(msg: String) {
        Snackbar.make(binding.root, msg, Snackbar.LENGTH_SHORT).show()
    }

    // ==================== 权限 ====================

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.all { it }) {
            // startScan checks permissions again before scanning.
            startScan()
        } else {
            snack("需要蓝牙权限才能扫描并配置 DTU")
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * The dialog is dismissed first, which also stops scanning; while connected, AT+ENTM is sent
     * synchronously inside runCatching, so a send failure cannot keep release() from running.
     */
    override fun onDestroy() {
        scanDialog?.dismiss()
        if (isConnected) {
            // 离开页面时通知设备恢复透传
            runCatching { btManager.sendCommand("AT+ENTM\r\n") }
            isConnected = false
        }
        btManager.release()
        super.onDestroy()
    }
}
