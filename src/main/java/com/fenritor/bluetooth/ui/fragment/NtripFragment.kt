/*
 * Drives the NTRIP tab. A toggle chooses whether differential data runs through the phone or
 * through the RTKBOX device, and each side has its own rover and base controls. Each user action
 * is validated here from the text fields and turned into a call on RtkViewModel, which starts and
 * stops the clients, casters and device commands. State comes back through collectFlows, which
 * attaches one collector object per ViewModel flow to the view lifecycle. syncingRole keeps
 * programmatic changes to the role radios from resending work-mode commands. The device's caster
 * settings are also mirrored in a local preferences file.
 */
package com.fenritor.bluetooth.ui.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.FragmentNtripBinding
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.ntrip.LanCasterState
import com.fenritor.bluetooth.ntrip.NtripCaster
import com.fenritor.bluetooth.ntrip.NtripConnectionState
import com.fenritor.bluetooth.ntrip.NtripMountpoint
import com.fenritor.bluetooth.ntrip.NtripServerState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * NTRIP 差分页（主界面第 5 个标签，卫星页第 2 页）
 *
 * - 手机信道：移动站连 CORS（NtripClient）；基准站上传到 Caster（NtripCaster）和/或局域网差分（LanNtripCaster），热点与二维码；
 * - 设备信道：RTKBOX 板卡的角色、已知点、WiFi/AP/差分服务器配置、电台电源、状态面板；
 * - 板卡固件在线升级。
 */
class NtripFragment : Fragment() {

    internal var _binding: FragmentNtripBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    internal val binding get() = _binding!!

    /**
     * Resolved lazily on first use, which requires the fragment to be attached to an activity at
     * that moment.
     */
    internal val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(requireActivity().application) }

    /** 板卡保存配置后会自动重启，重启完成前下发的指令会丢失 */
    internal val ESP_REBOOT_SAFE_DELAY_MS = 6_000L

    /**
     * Set true by startEspBase. The device base button reads it to choose between starting a base
     * and launching espBaseStop.
     */
    internal var espBaseRunning = false

    /** Set while the role radios follow the receiver's reported mode, so their listeners send nothing. */
    private var syncingRole = false

    companion object {
        private const val ESP_CASTER_PREFS = "esp_caster_config"
        /** 预设差分服务器（端口 2101）；null 为自定义 */
        private val SERVER_PRESETS = mapOf(
            "DIYTK" to NtripCaster.DEFAULT_HOST,
            "HD" to "hd-caster.example",
            "SITOOLI" to "sitooli-caster.example"
        )
        /**
         * A host of letters, digits, dots and hyphens followed by a 2–5 digit port, e.g. in
         * "u:p@host1:2101/MNT" it matches "host1:2101".
         */
        private val HOST_PORT = Regex("([A-Za-z0-9.\\-]+):(\\d{2,5})")
        /**
         * A user name without whitespace, ':', '/' or '@', then an optional password, ended by
         * '@'. In "u:p@host1:2101" it captures "u" and "p".
         */
        private val USER_PASS = Regex("([^\\s:/@]+):([^\\s@]*)@")
        /**
         * The lookbehind requires a '/' directly before the name, so it finds the first path
         * segment. pasteParse applies it only to the text after host:port.
         */
        private val MOUNT = Regex("(?<=/)[A-Za-z0-9_\\-]+")

        /** Preset chips fill the caster host (port 2101) and lock it; the custom chip frees it. */
        internal fun setupServerChips(group: ChipGroup, host: EditText, port: EditText) {
            // Only the first checked chip is examined. If no chip is checked, the fields are left
            // as they are.
            group.setOnCheckedStateChangeListener { g, ids ->
                val chip = ids.firstOrNull()?.let { g.findViewById<Chip>(it) } ?: return@setOnCheckedStateChangeListener
                // The chip's label is the lookup key, so any label absent from SERVER_PRESETS,
                // including the custom chip, unlocks the host field.
                val preset = SERVER_PRESETS[chip.text.toString()]
                // A preset locks the host and forces port 2101. The custom chip only unlocks the
                // field and keeps whatever host and port text is already there.
                host.isEnabled = preset == null
                if (preset != null) {
                    host.setText(preset)
                    port.setText("2101")
                }
            }
        }

        /** Copies the phone's own caster settings into a device's caster fields, under the custom chip. */
        internal fun importPhoneCaster(vm: RtkViewModel, custom: Chip, host: EditText, port: EditText, mount: EditText, pass: EditText) {
            val c = vm.getCasterConfig()
            // Checking the custom chip unlocks the host field through the group listener, so the
            // imported host is not overwritten by a preset.
            custom.isChecked = true
            host.setText(c.host)
            port.setText(c.port.toString())
            // An empty saved mountpoint is replaced by a freshly generated one.
            mount.setText(c.mountpoint.ifEmpty { vm.generateCasterMountpoint() })
            pass.setText(c.password)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNtripBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupChannel()
        setupRover()
        setupBase()
        setupLan()
        setupDevicePanel()
        setupOta()
        // Starts both role groups on rover. syncingRole is set around the checks, so their
        // listeners send no commands.
        syncPhoneRole(binding.rbPhoneRover.id, binding.rbEspRover.id)
        // Collectors are attached last, after every field has its initial value. StateFlow-backed
        // flows emit immediately, and that first emission can then overwrite the setup values.
        collectFlows()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun <T> Flow<T>.launchCollect(collector: FlowCollector<T>) {
        // The coroutine lives in the view lifecycle's scope, which is cancelled when the view is
        // destroyed, so collection ends with the binding's lifetime.
        viewLifecycleOwner.lifecycleScope.launch { collect(collector) }
    }

    private fun collectFlows() {
        // One collector object per flow, each constructed with this fragment, and each running in
        // its own coroutine.
        viewModel.ntripState.launchCollect(NtripConnectionCollector(this))
        viewModel.ntripBytesReceived.launchCollect(NtripBytesReceivedCollector(this))
        viewModel.ntripMountpoints.launchCollect(MountpointCollector(this))
        viewModel.ntripError.launchCollect(NtripMessageCollector(this))
        viewModel.ntripRtcmData.launchCollect(RtcmForwardCollector(this))
        viewModel.rtkState.launchCollect(PositionCollector(this))
        viewModel.casterState.launchCollect(CasterStateCollector(this))
        viewModel.casterBytesSent.launchCollect(CasterBytesCollector(this))
        viewModel.casterError.launchCollect(CasterToastCollector(this))
        viewModel.lanCasterState.launchCollect(LanCasterStatusCollector(this))
        viewModel.lanClientCount.launchCollect(LanClientCountCollector(this))
        viewModel.lanBytesSent.launchCollect(LanBytesSentCollector(this))
        viewModel.lanLog.launchCollect(LanLogCollector(this))
        viewModel.apHotspotManager.hotspotActive.launchCollect(LanActiveCollector(this))
        viewModel.apHotspotManager.ssid.launchCollect(LanHotspotSsidCollector(this))
        viewModel.apHotspotManager.gatewayIp.launchCollect(LanHotspotGatewayCollector(this))
        viewModel.apHotspotManager.password.launchCollect(LanHotspotUiCollector(this))
        viewModel.differentialChannel.launchCollect(EspChannelCollector(this))
        viewModel.gnssMode.launchCollect(EspModeCollector(this))
        viewModel.espDeviceState.launchCollect(EspVersionCollector(this))
        viewModel.espWifiConfig.launchCollect(EspWifiConfigCollector(this))
        viewModel.firmwareUpdateState.launchCollect(FirmwareUpdateCollector(this))
    }

    private fun toast(msg: String) = Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()

    /**
     * A null or whitespace-only field reads as the empty string, which the validation checks below
     * rely on.
     */
    private fun EditText.str() = text?.toString()?.trim().orEmpty()

    // ============ 差分信道 ============

    private fun setupChannel() {
        binding.tgNtripChannel.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            val device = checkedId == binding.btnChannelDevice.id
            binding.layoutPhonePanel.visibility = if (device) View.GONE else View.VISIBLE
            binding.layoutDevicePanel.visibility = if (device) View.VISIBLE else View.GONE
            val channel = if (device) RtkViewModel.DifferentialChannel.DEVICE else RtkViewModel.DifferentialChannel.PHONE
            // The collector re-checks the button on the channel's echo; only a real change stops the other side.
            if (viewModel.differentialChannel.value == channel) return@addOnButtonCheckedListener
            // Only on a real switch is the channel being left stopped before the new one is
            // recorded.
            if (device) viewModel.stopPhoneChannel() else viewModel.stopDeviceChannel()
            viewModel.setDifferentialChannel(channel)
        }
        binding.rgPhoneRole.setOnCheckedChangeListener { _, checkedId ->
            val base = checkedId == binding.rbPhoneBase.id
            binding.layoutPhoneRoverCard.visibility = if (base) View.GONE else View.VISIBLE
            binding.layoutPhoneBaseCard.visibility = if (base) View.VISIBLE else View.GONE
            // Choosing rover launches phoneRoleRover in the view scope. Choosing base only swaps
            // the visible card, and nothing is sent until the base is started.
            if (!syncingRole && !base) viewLifecycleOwner.lifecycleScope.launch { phoneRoleRover() }
        }
        binding.tvPhoneAdvancedToggle.setOnClickListener {
            val show = binding.layoutPhoneAdvanced.visibility != View.VISIBLE
            binding.layoutPhoneAdvanced.visibility = if (show) View.VISIBLE else View.GONE
            binding.tvPhoneAdvancedToggle.text = if (show) "高级 ▲" else "高级 ▼"
        }
    }

    /** 按接收机上报的模式同步两组角色单选（不下发指令） */
    internal fun syncPhoneRole(phoneId: Int, espId: Int) {
        // RadioGroup.check fires the listeners synchronously, and they read syncingRole. Resetting
        // the flag afterwards lets later taps send commands again. Checks are skipped when the
        // right button is already selected.
        syncingRole = true
        if (binding.rgPhoneRole.checkedRadioButtonId != phoneId) binding.rgPhoneRole.check(phoneId)
        if (binding.rgEspRole.checkedRadioButtonId != espId) binding.rgEspRole.check(espId)
        syncingRole = false
    }

    // ============ 移动站：连接 CORS ============

    private fun setupRover() {
        val cfg = viewModel.getNtripConfig()
        binding.etHost.setText(cfg.host)
        binding.etPort.setText(cfg.port.toString())
        binding.etUsername.setText(cfg.username)
        binding.etPassword.setText(cfg.password)
        // Passing false to setText stops the auto-complete field from filtering and opening its
        // dropdown.
        binding.spinnerMountpoint.setText(cfg.mountpoint, false)
        setupServerChips(binding.chipGroupCasterServer, binding.etHost, binding.etPort)
        binding.btnFetchMountpoints.setOnClickListener {
            // An empty host or a non-numeric port stops here before any network request is made.
            val port = binding.etPort.str().toIntOrNull()
            if (binding.etHost.str().isEmpty() || port == null) { toast("请输入服务器地址和端口"); return@setOnClickListener }
            viewModel.fetchNtripMountpoints(binding.etHost.str(), port, binding.etUsername.str(), binding.etPassword.str())
        }
        binding.btnConnectNtrip.setOnClickListener {
            // The button toggles: while connected or connecting it disconnects. In any other
            // state, including ERROR and FETCHING_SOURCETABLE, it tries a new connection.
            val state = viewModel.ntripState.value
            if (state == NtripConnectionState.CONNECTED || state == NtripConnectionState.CONNECTING) {
                viewModel.disconnectNtrip()
                return@setOnClickListener
            }
            val port = binding.etPort.str().toIntOrNull()
            val mount = binding.spinnerMountpoint.text.toString().trim()
            if (binding.etHost.str().isEmpty() || port == null) { toast("请输入服务器地址和端口"); return@setOnClickListener }
            if (mount.isEmpty()) { toast("请选择挂载点"); return@setOnClickListener }
            viewModel.connectNtrip(binding.etHost.str(), port, binding.etUsername.str(), binding.etPassword.str(), mount)
        }
        binding.btnPasteParse.setOnClickListener {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Takes the first clip item coerced to text. An empty clipboard yields null and is
            // reported as blank.
            val text = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(requireContext())?.toString()
            if (text.isNullOrBlank()) { toast("剪贴板为空"); return@setOnClickListener }
            pasteParse(text)
        }
    }

    /** 解析 [user:pass@]host:port[/mount] 形式的连接串 */
    private fun pasteParse(text: String) {
        // Host and port are searched after the first '@'. substringAfter returns the whole text
        // when there is no '@'. For "u:p@host1:2101/MNT" the search sees "host1:2101/MNT", giving
        // host1 and 2101.
        val hp = HOST_PORT.find(text.substringAfter('@'))
        if (hp == null) { toast("未识别到 地址:端口"); return }
        // The custom chip is checked first, so the group listener does not lock the host field or
        // replace the parsed values with a preset.
        binding.chipServerCustom.isChecked = true
        binding.etHost.setText(hp.groupValues[1])
        binding.etPort.setText(hp.groupValues[2])
        // The credentials pattern scans the whole text. Without an '@' nothing matches, and the
        // existing user name and password stay.
        USER_PASS.find(text)?.let {
            binding.etUsername.setText(it.groupValues[1])
            binding.etPassword.setText(it.groupValues[2])
        }
        // The mountpoint is searched only after the host:port match, e.g. the remainder "/MNT"
        // yields MNT.
        MOUNT.find(text.substring(text.indexOf(hp.value) + hp.value.length))?.let(MountpointValue)?.let {
            binding.spinnerMountpoint.setText(it, false)
        }
    }

    internal fun updateConnectionState(state: NtripConnectionState) {
        // The when is exhaustive over NtripConnectionState, so a new state must be given a label
        // and colour here.
        val (text, color) = when (state) {
            NtripConnectionState.DISCONNECTED -> "未连接" to R.color.status_disconnected
            NtripConnectionState.CONNECTING -> "连接中..." to R.color.status_connecting
            NtripConnectionState.CONNECTED -> "已连接" to R.color.status_connected
            NtripConnectionState.ERROR -> "连接失败" to R.color.status_disconnected
            NtripConnectionState.FETCHING_SOURCETABLE -> "正在获取挂载点..." to R.color.status_connecting
        }
        binding.tvNtripStatus.text = text
        binding.tvNtripStatus.setTextColor(resources.getColor(color, null))
        // Fetching mountpoints is disabled while connected or connecting and while a sourcetable
        // request is in flight.
        val busy = state == NtripConnectionState.CONNECTED || state == NtripConnectionState.CONNECTING
        binding.btnConnectNtrip.text = if (busy) "断开" else "连接"
        binding.btnFetchMountpoints.isEnabled = !busy && state != NtripConnectionState.FETCHING_SOURCETABLE
    }

    internal fun updateMountpointList(mountpoints: List<NtripMountpoint>) {
        val names = mountpoints.map { it.name }
        binding.spinnerMountpoint.setAdapter(ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, names))
        if (names.isNotEmpty()) {
            // The typed mountpoint is kept if it is in the new list; otherwise the first name is
            // selected. For example, "ABC" against ["X","Y"] becomes "X". An empty list clears the
            // suggestions and shows no toast.
            if (binding.spinnerMountpoint.text.toString() !in names) binding.spinnerMountpoint.setText(names.first(), false)
            toast("获取到 ${names.size} 个挂载点")
        }
    }

    internal fun updateGgaSentence(position: NmeaPosition?) {
        // Only a position with both coordinates at 0.0 counts as no fix here.
        binding.tvGgaSentence.text = if (position == null || (position.latitude == 0.0 && position.longitude == 0.0)) {
            "GGA：等待定位"
        } else {
            "GGA：%.8f, %.8f, %.3f  卫星 %d".format(position.latitude, position.longitude, position.altitude, position.satellitesUsed)
        }
    }

    internal fun forwardRtcmToBluetooth(data: ByteArray) {
        // RTCM bytes from the caster are passed unchanged to RtkViewModel.sendBytes.
        viewModel.sendBytes(data)
    }

    /**
     * Thresholds in binary units, e.g. 1023 → "1023 B", 1536 → "1.5 KB", 3145728 → "3.00 MB".
     */
    internal fun formatBytes(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "%.1f KB".format(bytes / 1024.0)
        else -> "%.2f MB".format(bytes / 1024.0 / 1024.0)
    }

    // ============ 基准站：上传 Caster / 局域网差分 ============

    private fun setupBase() {
        val cfg = viewModel.getCasterConfig()
        binding.etCasterHost.setText(cfg.host)
        binding.etCasterPort.setText(cfg.port.toString())
        binding.etCasterMountpoint.setText(cfg.mountpoint.ifEmpty { viewModel.generateCasterMountpoint() })
        binding.etCasterPassword.setText(cfg.password)
        binding.cbNetDiff.setOnCheckedChangeListener { _, on ->
            binding.layoutNetDiffConfig.visibility = if (on) View.VISIBLE else View.GONE
        }
        binding.rgBaseMode.setOnCheckedChangeListener { _, id ->
            binding.layoutKnownPoint.visibility = if (id == binding.rbKnownPoint.id) View.VISIBLE else View.GONE
        }
        // Set after the mode listener is installed, so the listener hides the known-point layout
        // from the start.
        binding.rbAutoSurvey.isChecked = true
        binding.btnPickKnownFromLibrary.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { showSurveyPointPicker(this@NtripFragment) }
        }
        binding.btnStartCaster.setOnClickListener { if (isBaseRunning()) stopBase() else startBase() }
    }

    private fun isBaseRunning() =
        viewModel.casterState.value != NtripServerState.IDLE || viewModel.lanCasterState.value == LanCasterState.RUNNING

    private fun startBase() {
        val net = binding.cbNetDiff.isChecked
        val lan = binding.cbLanDiff.isChecked
        if (!net && !lan) { toast("请至少选择网络差分或局域网差分"); return }
        val known = binding.rbKnownPoint.isChecked
        var latDms: DoubleArray? = null
        var lonDms: DoubleArray? = null
        var alt: Double? = null
        // A known point needs degrees for both latitude and longitude plus a numeric altitude.
        // Minutes and seconds default to 0 in readDms.
        if (known) {
            latDms = readDms(binding.etLatDeg, binding.etLatMin, binding.etLatSec)
            lonDms = readDms(binding.etLonDeg, binding.etLonMin, binding.etLonSec)
            alt = binding.etAltitude.str().toDoubleOrNull()
            if (latDms == null || lonDms == null || alt == null) { toast("请填写完整的已知点经纬度和高程"); return }
        }
        // With network differential, the known-point data goes to startCaster. Without it, the
        // device base is started directly here. The LAN caster is started after whichever path
        // ran.
        if (net) {
            val port = binding.etCasterPort.str().toIntOrNull()
            if (binding.etCasterHost.str().isEmpty() || port == null) { toast("请输入 Caster 地址和端口"); return }
            viewModel.startCaster(
                binding.etCasterHost.str(), port, binding.etCasterMountpoint.str(), binding.etCasterPassword.str(),
                isKnownPoint = known, latDms = latDms, lonDms = lonDms, altitude = alt,
                geoidN = binding.etGeoidN.str().toDoubleOrNull(),
                antennaHeight = binding.etAntennaHeight.str().toDoubleOrNull() ?: 0.0
            )
        } else if (known) {
            // Height sent = altitude − geoid separation + antenna height, e.g. 50.0 − 10.0 + 1.8 =
            // 41.8. The non-null assertions hold because the known branch above returns unless all
            // three values parsed.
            val h = alt!! - (binding.etGeoidN.str().toDoubleOrNull() ?: 0.0) + (binding.etAntennaHeight.str().toDoubleOrNull() ?: 0.0)
            viewModel.sendEspStartBaseKnownPoint(dmsToDeg(latDms!!), dmsToDeg(lonDms!!), h)
        } else {
            viewModel.sendEspStartBaseCommands()
        }
        if (lan) startLan()
        updateCasterButtonText()
    }

    private fun stopBase() {
        // The caster state is read before stopping, so the LAN branch still knows whether a
        // network caster was active.
        val net = viewModel.casterState.value != NtripServerState.IDLE
        if (net) viewModel.stopCaster()
        if (viewModel.lanCasterState.value == LanCasterState.RUNNING) {
            viewModel.stopLanDifferential()
            // stopCaster restores the rover; a LAN-only base restores it here
            if (!net) viewModel.sendRoverCommandsOnBaseStop()
        }
        updateCasterButtonText()
    }

    private fun readDms(deg: EditText, min: EditText, sec: EditText): DoubleArray? {
        // Empty or invalid degrees make the whole angle null. Missing minutes or seconds count as
        // 0.
        val d = deg.str().toDoubleOrNull() ?: return null
        // The degrees' sign (also "-0") applies to the whole angle.
        val sign = if (deg.str().startsWith("-")) -1.0 else 1.0
        // The sign is copied onto minutes and seconds, e.g. "-30", 15, 36 → [-30, -15, -36], which
        // dmsToDeg turns into -30 − 0.25 − 0.01 = -30.26.
        return doubleArrayOf(d, sign * (min.str().toDoubleOrNull() ?: 0.0), sign * (sec.str().toDoubleOrNull() ?: 0.0))
    }

    /**
     * Assumes all three parts already carry the same sign, as readDms produces.
     */
    private fun dmsToDeg(dms: DoubleArray) = dms[0] + dms[1] / 60.0 + dms[2] / 3600.0

    /** 十进制度填入 度/分/秒 三个输入框 */
    internal fun fillKnownDms(deg: EditText, min: EditText, sec: EditText, value: Double) {
        // Works on the absolute value and puts the sign back on the degrees text, e.g. -30.26 →
        // "-30", "15", "36.00000". Values between -1 and 0 show "-0", which readDms reads back as
        // negative.
        val abs = kotlin.math.abs(value)
        val d = kotlin.math.floor(abs).toInt()
        val mF = (abs - d) * 60.0
        val m = kotlin.math.floor(mF).toInt()
        deg.setText(if (value < 0) "-$d" else d.toString())
        min.setText(m.toString())
        sec.setText("%.5f".format((mF - m) * 60.0))
    }

    /** 当前激活的坐标系统参数（点库平面坐标反算经纬度用） */
    internal fun loadActiveTransformConfig(): TransformConfig? {
        // The active configuration id lives in the transform_config preferences; -1 means none is
        // active.
        val id = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            .getLong("active_config_id", -1L)
        if (id == -1L) return null
        val dao = SurveyDatabase.getInstance(requireContext()).transformConfigDao()
        // Blocks the calling thread until the DAO lookup on Dispatchers.IO returns the
        // configuration or null.
        return runBlocking(Dispatchers.IO) { dao.getById(id) }
    }

    internal fun updateCasterState(state: NtripServerState) {
        // The when is exhaustive over NtripServerState; each state maps to a label and a status
        // colour.
        val (text, color) = when (state) {
            NtripServerState.IDLE -> "未启动" to R.color.status_disconnected
            NtripServerState.CONNECTING -> "连接中..." to R.color.status_connecting
            NtripServerState.CONNECTED -> "上传中" to R.color.status_connected
            NtripServerState.ERROR -> "连接失败" to R.color.status_disconnected
        }
        binding.tvCasterStatus.text = text
        binding.tvCasterStatus.setTextColor(resources.getColor(color, null))
        // The address is rebuilt from the current field text, not from the values the caster was
        // started with.
        binding.tvCasterAddress.text = if (state == NtripServerState.IDLE) "" else
            "${binding.etCasterHost.str()}:${binding.etCasterPort.str()}/${binding.etCasterMountpoint.str()}"
        // Every caster state change also refreshes the start/stop label through isBaseRunning.
        updateCasterButtonText()
    }

    internal fun updateCasterButtonText() {
        binding.btnStartCaster.text = if (isBaseRunning()) "停止基准站" else "启动基准站"
    }

    // ============ 局域网差分与热点 ============

    private fun setupLan() {
        // Port, mountpoint and password come from the LAN config object, while the account comes
        // from its own getter.
        val cfg = viewModel.getLanDifferentialConfig()
        binding.etLanPort.setText(cfg.port.toString())
        binding.etLanMount.setText(cfg.mountpoint)
        binding.etLanAccount.setText(viewModel.getLanAccount())
        binding.etLanPass.setText(cfg.password)
        binding.btnCopyLanPwd.setOnClickListener {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.setPrimaryClip(ClipData.newPlainText("password", binding.etLanPass.str()))
            toast("密码已复制")
        }
        binding.btnLanSelfTest.setOnClickListener {
            if (viewModel.lanCasterState.value != LanCasterState.RUNNING) { toast("局域网差分未启动"); return@setOnClickListener }
            // An invalid port field falls back to 2101, matching startLan, and the self-test runs
            // on the IO dispatcher.
            val port = binding.etLanPort.str().toIntOrNull() ?: 2101
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { lanSelfTest(port) }
        }
        binding.btnLanHotspotToggle.setOnClickListener {
            // An active hotspot is stopped directly; otherwise a dialog offers an automatic local
            // hotspot or the system wireless settings.
            if (viewModel.apHotspotManager.hotspotActive.value) { viewModel.stopApHotspot(); return@setOnClickListener }
            AlertDialog.Builder(requireContext())
                .setTitle("开启热点")
                .setItems(arrayOf("本机临时热点（自动）", "手动开启系统热点")) { _, which ->
                    if (which == 0) HotspotModeLambda(this).invoke()
                    else startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                }
                .show()
        }
        binding.btnLanHotspotPwd.setOnClickListener {
            // Prefers the password already held by the hotspot manager and asks it to read one
            // otherwise. A null result is shown as a hint to check system settings.
            val pwd = viewModel.apHotspotManager.password.value ?: viewModel.apHotspotManager.getHotspotPassword()
            AlertDialog.Builder(requireContext())
                .setTitle("热点密码")
                .setMessage(pwd ?: "读取不到热点密码，请在系统热点设置中查看")
                .setPositiveButton("关闭", null)
                .show()
        }
        binding.btnLanWifiQr.setOnClickListener {
            val hm = viewModel.apHotspotManager
            // A running local hotspot supplies its own SSID and password; otherwise the system
            // hotspot's details are read.
            val (ssid, pwd) = if (hm.hotspotActive.value) hm.ssid.value to hm.password.value
            else hm.readSystemHotspotInfo().let { it.first to it.second }
            // An empty SSID is taken to mean no hotspot is on, and no QR code is built.
            if (ssid.isEmpty()) { toast("热点未开启"); return@setOnClickListener }
            // The button is disabled before generation starts on Dispatchers.Default, so repeated
            // taps do not start parallel encodes.
            binding.btnLanWifiQr.isEnabled = false
            // A null password is passed as the open-network flag.
            val content = hm.buildWifiQrContent(ssid, pwd, pwd == null)
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) { lanQrGenerate(content, pwd, ssid) }
        }
    }

    private fun startLan() {
        // Uses the same 2101 fallback as the self-test, so the listener and the test target the
        // same port.
        val port = binding.etLanPort.str().toIntOrNull() ?: 2101
        viewModel.startLanDifferential(port, binding.etLanMount.str(), binding.etLanAccount.str(), binding.etLanPass.str())
        // The access text is rebuilt from the fields right after the caster is asked to start.
        updateLanAccessInfo()
    }

    internal fun updateLanHotspotUi(active: Boolean, ssid: String, gatewayIp: String) {
        binding.tvLanHotspotStatus.text = if (active) "热点已开启" else "热点未开启"
        binding.tvLanHotspotSsid.text = if (active) "SSID：$ssid" else ""
        binding.tvLanHotspotIp.text = if (active) "网关：$gatewayIp" else ""
        val pwd = viewModel.apHotspotManager.password.value
        // A null password shows as open or unreadable, only while the hotspot is active.
        binding.tvLanHotspotPassword.text = if (active) "密码：${pwd ?: "（开放或未读取到）"}" else ""
        binding.btnLanHotspotToggle.text = if (active) "关闭热点" else "开启热点"
    }

    internal fun updateLanAccessInfo() {
        // An empty access IP is shown as no network.
        val ip = viewModel.apHotspotManager.getLanAccessIp().ifEmpty { "（无网络）" }
        binding.tvLanAccessInfo.text =
            "地址 $ip:${binding.etLanPort.str()}  挂载点 ${binding.etLanMount.str()}\n账号 ${binding.etLanAccount.str()}  密码 ${binding.etLanPass.str()}"
    }

    /** WiFi 二维码位图；编码失败返回 null */
    internal fun generateQrBitmap(content: String, size: Int): Bitmap? = try {
        // Uses ZXing to encode with UTF-8 for non-ASCII SSIDs and a one-module quiet zone. Any
        // encoding exception makes the function return null.
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1))
        // Pixels are row-major: index i maps to x = i % size and y = i / size, e.g. with size 300,
        // index 301 is (1, 1).
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    } catch (e: Exception) {
        null
    }

    // ============ 设备信道：RTKBOX 板卡 ============

    private fun setupDevicePanel() {
        binding.tvEspStatusToggle.setOnClickListener {
            val show = binding.layoutEspStatusDetail.visibility != View.VISIBLE
            binding.layoutEspStatusDetail.visibility = if (show) View.VISIBLE else View.GONE
            binding.tvEspStatusToggle.text = if (show) "详情 ▲" else "详情 ▼"
        }
        binding.btnEspRefresh.setOnClickListener {
            // A false return from sendEspCommand is reported as device not connected, and the WiFi
            // config request is skipped.
            if (!viewModel.sendEspCommand("STATUS")) { toast("设备未连接"); return@setOnClickListener }
            viewModel.requestEspWifiConfig()
        }
        binding.rgEspRole.setOnCheckedChangeListener { _, id ->
            val base = id == binding.rbEspBase.id
            binding.layoutEspBaseArea.visibility = if (base) View.VISIBLE else View.GONE
            // The base area follows the radio even during a sync, but work-mode commands go out
            // only for user changes.
            if (syncingRole) return@setOnCheckedChangeListener
            // Base maps to "server" and rover to "client" in the work-mode commands.
            viewLifecycleOwner.lifecycleScope.launch { sendWorkModeCommands(this@NtripFragment, base, if (base) "server" else "client") }
        }
        binding.rgEspBaseMode.setOnCheckedChangeListener { _, id ->
            binding.layoutEspKnownBase.visibility = if (id == binding.rbEspKnownBase.id) View.VISIBLE else View.GONE
        }
        binding.rgEspCoordType.setOnCheckedChangeListener { _, id ->
            val ne = id == binding.rbEspCoordNE.id
            binding.layoutEspKnownBL.visibility = if (ne) View.GONE else View.VISIBLE
            binding.layoutEspKnownNE.visibility = if (ne) View.VISIBLE else View.GONE
        }
        // Defaults are set after the listeners, so the free-base and BL layouts are shown from the
        // start.
        binding.rbEspFreeBase.isChecked = true
        binding.rbEspCoordBL.isChecked = true
        binding.btnEspPickFromLibrary.setOnClickListener { pickEspKnownPoint() }
        binding.btnEspStartBase.setOnClickListener {
            if (espBaseRunning) {
                viewLifecycleOwner.lifecycleScope.launch { espBaseStop() }
            } else {
                startEspBase()
            }
        }
        binding.btnEspConnectWifi.setOnClickListener {
            if (binding.etEspSsid.str().isEmpty()) { toast("请输入 WiFi 名称"); return@setOnClickListener }
            // Only the SSID is sent by this button.
            viewModel.sendEspConfig("WIFI_SSID", binding.etEspSsid.str())
        }
        binding.btnEspSaveAp.setOnClickListener {
            // The AP name and key are sent as two separate config entries.
            viewModel.sendEspConfig("AP_SSID", binding.etEspApSsid.str())
            viewModel.sendEspConfig("AP_PSK", binding.etEspApPsk.str())
            toast("已保存，设备将重启")
        }
        setupServerChips(binding.chipGroupEspCasterServer, binding.etEspCasterHost, binding.etEspCasterPort)
        // Restores the last saved device caster settings, with port 2101 when none is stored.
        val saved = requireContext().getSharedPreferences(ESP_CASTER_PREFS, Context.MODE_PRIVATE)
        binding.etEspCasterHost.setText(saved.getString("host", ""))
        binding.etEspCasterPort.setText(saved.getInt("port", 2101).toString())
        binding.etEspCasterMount.setText(saved.getString("mount", ""))
        binding.etEspCasterPass.setText(saved.getString("password", ""))
        binding.etEspLanPass.setText(saved.getString("lan_password", ""))
        binding.btnEspImportCaster.setOnClickListener {
            importPhoneCaster(viewModel, binding.chipEspServerCustom, binding.etEspCasterHost, binding.etEspCasterPort,
                binding.etEspCasterMount, binding.etEspCasterPass)
        }
        binding.btnEspSaveCaster.setOnClickListener {
            // The button stays disabled while espSaveDelay waits for the device.
            binding.btnEspSaveCaster.isEnabled = false
            toast("正在等待设备就绪…")
            viewLifecycleOwner.lifecycleScope.launch {
                espSaveDelay()
                // _binding may be null if the view was destroyed during the wait; the safe call
                // then skips re-enabling.
                _binding?.btnEspSaveCaster?.isEnabled = true
            }
        }
        binding.swEspRadioPower.setOnCheckedChangeListener { v, on ->
            if (v.isPressed) viewModel.sendEspCommand("POWER", if (on) "on" else "off")
        }
    }

    /** 把差分服务器设置写入板卡并记住 */
    internal fun saveEspCasterConfig() {
        // A non-numeric port is sent and saved as 2101.
        val port = binding.etEspCasterPort.str().toIntOrNull() ?: 2101
        viewModel.sendEspConfig("NTRIP_HOST", binding.etEspCasterHost.str())
        viewModel.sendEspConfig("NTRIP_PORT", port.toString())
        viewModel.sendEspConfig("NTRIP_MOUNT", binding.etEspCasterMount.str())
        viewModel.sendEspConfig("NTRIP_PASS", binding.etEspCasterPass.str())
        viewModel.sendEspConfig("LAN_PASS", binding.etEspLanPass.str())
        // The preferences mirror exactly what was sent, with the port stored as an Int.
        requireContext().getSharedPreferences(ESP_CASTER_PREFS, Context.MODE_PRIVATE).edit()
            .putString("host", binding.etEspCasterHost.str()).putInt("port", port)
            .putString("mount", binding.etEspCasterMount.str()).putString("password", binding.etEspCasterPass.str())
            .putString("lan_password", binding.etEspLanPass.str()).apply()
        toast("差分服务器已保存")
    }

    /** 板卡已知点：BL 直接用，NE 经当前坐标系统反算 */
    private fun espKnownBl(): DoubleArray? {
        if (binding.rbEspCoordBL.isChecked) {
            // Any unparsable BL field returns null, and startEspBase then shows its generic
            // incomplete-coordinates message.
            val lat = binding.etEspKnownLat.str().toDoubleOrNull() ?: return null
            val lon = binding.etEspKnownLon.str().toDoubleOrNull() ?: return null
            val alt = binding.etEspKnownAlt.str().toDoubleOrNull() ?: return null
            return doubleArrayOf(lat, lon, alt)
        }
        val n = binding.etEspKnownN.str().toDoubleOrNull() ?: return null
        val e = binding.etEspKnownE.str().toDoubleOrNull() ?: return null
        val h = binding.etEspKnownH.str().toDoubleOrNull() ?: return null
        // NE input needs an active coordinate system. Without one, this toast appears and the
        // caller adds its own toast as well.
        val config = loadActiveTransformConfig() ?: run { toast("未设置坐标系统，无法反算经纬度"); return null }
        // Returns the inverse transform's array, which startEspBase reads as latitude, longitude
        // and height.
        return CoordinateTransformer.fullInverseTransform(n, e, h, config)
    }

    private fun startEspBase() {
        if (binding.rbEspKnownBase.isChecked) {
            val bl = espKnownBl() ?: run { toast("请填写完整的已知点坐标"); return }
            val antH = binding.etEspAntH.str().toDoubleOrNull() ?: 0.0
            // The antenna height is added to the known height, e.g. H 50.0 with antenna 1.8 sends
            // 51.8. The preview shows exactly the values sent.
            binding.tvEspKnownPreview.text = "B %.9f  L %.9f  H %.4f".format(bl[0], bl[1], bl[2] + antH)
            viewModel.sendEspStartBaseKnownPoint(bl[0], bl[1], bl[2] + antH)
        } else {
            viewModel.sendEspStartBaseCommands()
        }
        // Marked as running as soon as the commands are handed to the ViewModel, whatever the
        // device later reports.
        espBaseRunning = true
        binding.btnEspStartBase.text = "停止基准站"
    }

    private fun pickEspKnownPoint() {
        viewLifecycleOwner.lifecycleScope.launch {
            val points = kotlinx.coroutines.withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).surveyPointDao().getAllList()
            }
            if (points.isEmpty()) { toast("点库为空，请先添加坐标点"); return@launch }
            AlertDialog.Builder(requireContext())
                .setTitle("从点库选择已知点")
                .setItems(points.map { "%s  N:%.3f E:%.3f".format(it.name, it.north, it.east) }.toTypedArray()) { _, which ->
                    val p = points[which]
                    // A point with both latitude and longitude at 0.0 is filled in as N/E/H.
                    // Checking the radio swaps the visible layout through its listener.
                    if (p.latitude == 0.0 && p.longitude == 0.0) {
                        binding.rbEspCoordNE.isChecked = true
                        binding.etEspKnownN.setText("%.4f".format(p.north))
                        binding.etEspKnownE.setText("%.4f".format(p.east))
                        binding.etEspKnownH.setText("%.4f".format(p.elevation))
                    } else {
                        binding.rbEspCoordBL.isChecked = true
                        binding.etEspKnownLat.setText("%.9f".format(p.latitude))
                        binding.etEspKnownLon.setText("%.9f".format(p.longitude))
                        binding.etEspKnownAlt.setText("%.4f".format(p.altitude))
                    }
                }
                .show()
        }
    }

    internal fun updateEspStateUi(state: RtkViewModel.EspDeviceState) {
        binding.tvEspWifi.text = "WiFi：${if (state.wifiConnected) "已连接 ${state.wifiSsid}" else "未连接"}"
        binding.tvEspIp.text = "IP：${state.ip.ifEmpty { "-" }}"
        binding.tvEspAp.text = "热点：${if (state.apOn) "开 ${state.apIp}" else "关"}"
        binding.tvEspApClient.text = "热点客户端：${state.apClients}"
        binding.tvEspBle.text = "蓝牙：${if (state.bleConnected) "已连接" else "未连接"}"
        binding.ivEspBleSignal.alpha = if (state.bleConnected) 1f else 0.3f
        binding.tvEspGps.text = "GNSS：${if (state.gpsOk) "正常" else "无数据"}"
        binding.tvEspNtrip.text = "NTRIP：${state.ntripMode.ifEmpty { "-" }} ${state.ntripDetail}".trimEnd()
        binding.tvEspFirmware.text = "固件：${state.version.ifEmpty { "-" }}  SN：${state.sn.ifEmpty { "-" }}"
        // A timestamp of 0 means the device state has never been updated.
        binding.tvEspUpdated.text = if (state.lastUpdatedMs == 0L) "更新：-" else
            "更新：" + SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date(state.lastUpdatedMs))
        // The switch is changed only when it differs from the device, and isPressed is false here,
        // so its listener sends nothing.
        if (binding.swEspRadioPower.isChecked != state.pwrOn) binding.swEspRadioPower.isChecked = state.pwrOn
        updateEspModeSummary(state)
    }

    internal fun updateEspModeSummary(state: RtkViewModel.EspDeviceState) {
        // Only "rover" and "base" get labels; any other mode string shows as "-".
        val role = when (viewModel.gnssMode.value) { "rover" -> "移动站"; "base" -> "基准站"; else -> "-" }
        binding.tvEspMode.text = "模式：$role  差分：${state.ntripMode.ifEmpty { "-" }}"
    }

    // ============ 固件升级 ============

    private fun setupOta() {
        binding.btnOtaCheck.setOnClickListener { viewModel.checkFirmwareUpdate() }
        // The upgrade starts only after the user confirms the dialog.
        binding.btnOtaUpgrade.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle("固件升级")
                .setMessage("升级过程中请勿断开蓝牙，完成后设备自动重启。")
                .setPositiveButton("升级") { _, _ -> viewModel.performFirmwareUpdate() }
                .setNegativeButton("取消", null)
                .show()
        }
    }
}
