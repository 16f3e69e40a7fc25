/*
 * Runs the main screen for a Bluetooth-connected RTK receiver: a bottom tab bar switches between a
 * dashboard and fragment pages. The dashboard shows the connection, the fix, coordinates, the NMEA
 * log and an ESP device card, and the survey tab opens a separate activity. All live data comes
 * from one shared RtkViewModel whose flows are collected in lifecycleScope and pushed into the
 * views by the update* methods. Scanning follows a fixed chain: runtime permissions, then
 * Bluetooth enablement, then a scan dialog whose list connects on tap and closes itself. Startup
 * requests permissions, then background location, then tries to reconnect the saved device; the
 * options menu holds theme, voice, mock location and receiver commands.
 */
package com.fenritor.bluetooth.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.adapter.BluetoothDeviceAdapter
import com.fenritor.bluetooth.databinding.ActivityMainBinding
import com.fenritor.bluetooth.databinding.DialogBluetoothScanBinding
import com.fenritor.bluetooth.dtu.DtuConfigActivity
import com.fenritor.bluetooth.location.MockLocationService
import com.fenritor.bluetooth.model.BluetoothDeviceInfo
import com.fenritor.bluetooth.model.ConnectionMode
import com.fenritor.bluetooth.model.ConnectionState
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.ui.SurveyActivity
import com.fenritor.bluetooth.ui.fragment.NtripFragment
import com.fenritor.bluetooth.ui.fragment.PhotogrammetryFragment
import com.fenritor.bluetooth.ui.fragment.PositionAccuracyFragment
import com.fenritor.bluetooth.ui.fragment.SatelliteInfoFragment
import com.fenritor.bluetooth.ui.fragment.YilianFragment
import com.fenritor.bluetooth.util.AppUpdateChecker
import com.fenritor.bluetooth.util.KeepAliveGuide
import com.fenritor.bluetooth.util.VoiceManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

/**
 * 主界面
 * 蓝牙连接、状态显示、NMEA日志
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * The model comes from RtkViewModel.getInstance with the application, not from a
     * ViewModelProvider. The lazy delegate defers the lookup until first use, because
     * `application` is only available after the activity has been attached.
     */
    internal val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(application)
    }

    /**
     * The row callback remembers the picked device and mode. The Connect button later reuses them,
     * and updateButtonStates only enables Connect while selectedDevice is non-null.
     */
    internal val deviceAdapter = BluetoothDeviceAdapter { device: BluetoothDeviceInfo, mode: ConnectionMode ->
        selectedDevice = device
        selectedMode = mode
        viewModel.connect(device, mode)
        // Dismissing the dialog also fires its dismiss listener set in showScanDialog, which stops
        // the scan and clears scanDialogBinding.
        scanDialog?.dismiss()
    }

    /**
     * This stays null until a device is tapped in the scan dialog, and nothing here resets it, so
     * Connect keeps targeting the last pick for the rest of the activity's life.
     */
    private var selectedDevice: BluetoothDeviceInfo? = null
    /**
     * BLE is only the starting value; the adapter callback overwrites it with the mode chosen on
     * the tapped row.
     */
    private var selectedMode: ConnectionMode = ConnectionMode.BLE
    /**
     * Both are replaced each time showScanDialog runs. The binding is also nulled on dismiss,
     * which is why every use of it goes through a safe call.
     */
    internal var scanDialog: AlertDialog? = null
    internal var scanDialogBinding: DialogBluetoothScanBinding? = null
    /**
     * Pausing only freezes what the TextView shows. The view model keeps collecting, and
     * copyNmeaLog still copies the full current log.
     */
    private var isNmeaLogPaused = false
    /**
     * Read by updateCoordinateDisplay to choose between eight-decimal degrees and the
     * degree-minute-second text from decimalToDms.
     */
    private var isDecimalFormat = true // 默认显示十进制度数格式

    companion object {
        // ESP 状态超过此时长未更新即视为"状态获取失败"（红字提示）
        private const val ESP_STATUS_STALE_MS = 10_000L

        // "开发者选项"复刻：连续点击"关于"对话框 N 次后释放易联功能
        private const val YILIAN_PREFS = "rtk_settings"
        /**
         * This flag and the theme key below share the same preferences file, because YILIAN_PREFS
         * and THEME_PREFS name the same file.
         */
        private const val YILIAN_RELEASED_KEY = "yilian_released"
        /**
         * The six fixed tabs occupy indices 0 to 5, so an appended seventh tab lands at 6.
         * showMainFragment also loops over 2..6 to hide sibling fragments.
         */
        private const val YILIAN_TAB_INDEX = 6
        /**
         * Taps are counted by onAboutClickForYilian; the fifth tap within one open About dialog
         * triggers the release.
         */
        private const val YILIAN_UNLOCK_CLICKS = 5
        // RTK_X 设备名前缀
        private const val RTK_X_DEVICE_PREFIX = "RTK_X"

        // 主题设置
        private const val THEME_PREFS = "rtk_settings"
        /**
         * Stores an AppCompatDelegate night-mode constant as an int. restoreThemeMode,
         * applyThemeMode and showThemeDialog all read or write this key.
         */
        private const val THEME_MODE_KEY = "theme_mode"
        /**
         * MODE_NIGHT_NO maps to index 0, the first entry of the theme picker, so a fresh install
         * shows the light theme as selected.
         */
        private const val DEFAULT_THEME_MODE = AppCompatDelegate.MODE_NIGHT_NO
    }

    /**
     * Reset to zero each time the About dialog opens, so taps from earlier dialogs never add up.
     */
    private var aboutClickCount = 0

    // 权限请求launcher
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val allGranted = permissions.all { it.value }
        // all() on the result map decides the outcome. One denial sends the user to the rationale
        // handling instead of opening the scan.
        if (allGranted) {
            showScanDialog()
            viewModel.startScan()
        } else {
            // Shows either a short toast or a dialog that leads to the app's settings page,
            // depending on whether any denied permission can still be asked for.
            handlePermanentlyDeniedPermissions(permissions)
        }
    }

    // 启动时权限请求的 launcher（位置、通知、蓝牙）
    private val startupPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        if (permissions.all { it.value }) {
            // 所有权限已授予，尝试自动重连上次设备
            tryRestoreSavedConnection()
        }
        // Runs whatever the result was; checkAndRequestBackgroundLocation returns early on its own
        // when fine location is still missing.
        checkAndRequestBackgroundLocation()
        // 被拒绝权限的提示处理
        handlePermanentlyDeniedPermissions(permissions)
    }

    // 后台定位权限请求launcher
    private val backgroundLocationLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // The background permission came back granted; there is nothing else to do here
            // besides the long toast.
            Toast.makeText(this, "已授予后台位置权限，息屏/后台可持续运行", Toast.LENGTH_LONG).show()
        } else {
            // On denial the dialog only explains the situation and offers the app details page.
            // The background permission is never requested again here, because the asked flag is
            // already set.
            AlertDialog.Builder(this)
                .setTitle("后台定位权限")
                .setMessage(
                    "为保证息屏和后台时RTK定位、蓝牙收发、网络差分持续运行，" +
                    "建议将位置权限设为「始终允许」。\n\n" +
                    "请到设置页将位置权限改为「始终允许」。"
                )
                .setPositiveButton("去设置") { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A "package" URI with this app's package name makes the system settings open
                    // this app's details page.
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                .setNegativeButton("稍后", null)
                .show()
        }
    }

    // 蓝牙启用请求launcher
    private val enableBtLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // RESULT_OK means the user accepted the system prompt to turn Bluetooth on, so the
            // scan starts straight away.
            showScanDialog()
            viewModel.startScan()
        } else {
            // Any other result, including backing out of the system prompt, leaves Bluetooth off
            // and only shows the toast.
            Toast.makeText(this, "需要开启蓝牙才能扫描设备", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 在 super.onCreate 之前应用已保存的主题模式
        restoreThemeMode()
        // Everything after this needs the binding. The observers start only after the tabs and
        // buttons are wired, and the permission request comes last because its granted path may
        // start an automatic reconnect.
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupMainTabs()
        setupButtons()
        observeViewModel()
        requestStartupPermissions()
        // Whether the keep-alive guide appears is left entirely to KeepAliveGuide; false is passed
        // here, while the menu entry passes true.
        if (KeepAliveGuide.shouldShowOnStartup(this)) {
            KeepAliveGuide.showGuide(this, false)
        }
        // 启动时静默检查是否有新版
        AppUpdateChecker.checkForUpdate(this, this)
    }

    override fun onResume() {
        super.onResume()
        // 返回时按当前选中的 Tab 恢复底栏：仅第一个 Tab 显示
        val tabPos = binding.tabMainNav.selectedTabPosition
        // selectedTabPosition is -1 when no tab is selected, so `<= 0` treats both "none" and the
        // Connect tab as the dashboard that keeps the bottom bar.
        showBottomBar(tabPos <= 0)
    }

    private fun setupToolbar() {
        // The toolbar from the layout becomes the action bar, so the options menu below inflates
        // into it.
        setSupportActionBar(binding.toolbar)
    }

    // ==================== 主底部Tab ====================

    private fun setupMainTabs() {
        // The pairs list the six fixed tabs in order. Index i of this list decorates tab i, which
        // is expected to exist already in the layout.
        val tabDefs = listOf(
            R.drawable.tab_connect    to "连接",
            R.drawable.tab_survey     to "测量",
            R.drawable.tab_satellite  to "卫星信息",
            R.drawable.tab_accuracy   to "定位精度",
            R.drawable.tab_ntrip      to "ntrip差分",
            R.drawable.tab_photogrammetry to "摄影测量"
        )
        // The safe call on getTabAt skips positions that do not exist, so a layout with fewer tabs
        // just leaves the extra pairs unused.
        tabDefs.forEachIndexed { i, (iconRes, label) ->
            binding.tabMainNav.getTabAt(i)?.customView = buildTabView(iconRes, label)
        }

        // 若已解锁易联，则追加易联 Tab
        if (isYilianReleased()) {
            // The hidden tab is restored on every launch once the unlock flag has been saved.
            addYilianTab()
        }

        // The listener is attached after every tab is built and decorated. It drives both the
        // label color and the page switch.
        binding.tabMainNav.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The label color is set before the page switch, so the highlight follows the tap
                // even for positions that handleMainTab ignores.
                setTabLabelColor(tab, true)
                handleMainTab(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
                setTabLabelColor(tab, false)
            }
            // After returning from SurveyActivity the Survey tab is still selected, so tapping it
            // again arrives here and reopens that activity.
            override fun onTabReselected(tab: TabLayout.Tab) {
                // Re-selecting current tab: handle it again
                handleMainTab(tab.position)
            }
        })
        // Set Tab1 initial selection colors
        binding.tabMainNav.getTabAt(0)?.let { setTabLabelColor(it, true) }
    }

    /**
     * Selected labels are opaque white. Unselected ones use alpha 0xB3, that is 179 of 255, or
     * about 70% white.
     */
    private fun setTabLabelColor(tab: TabLayout.Tab, selected: Boolean) {
        tab.customView?.findViewById<TextView>(R.id.tab_label)?.apply {
            setTextColor(if (selected) 0xFFFFFFFF.toInt() else 0xB3FFFFFF.toInt())
        }
    }

    /**
     * Inflating with a null parent leaves the view without layout params; TabLayout assigns them
     * when the view becomes a tab's custom view.
     */
    private fun buildTabView(iconRes: Int, label: String): View =
        layoutInflater.inflate(R.layout.view_tab_item, null).apply {
            findViewById<ImageView>(R.id.tab_icon).setImageResource(iconRes)
            findViewById<TextView>(R.id.tab_label).text = label
        }

    // ==================== 易联 Tab（动态加减，隐藏特性）====================

    private fun isYilianReleased(): Boolean {
        // A missing key reads as false, so the hidden tab stays off until releaseYilian saves
        // true.
        return getSharedPreferences(YILIAN_PREFS, MODE_PRIVATE)
            .getBoolean(YILIAN_RELEASED_KEY, false)
    }

    /** 追加"易联" tab（若已存在则跳过） */
    private fun addYilianTab() {
        // Any tab already sitting at index 6 counts as the hidden tab. This makes repeated unlock
        // calls, from the About taps or from the device name, add it only once.
        if (binding.tabMainNav.getTabAt(YILIAN_TAB_INDEX) != null) return
        val tab = binding.tabMainNav.newTab()
            .setCustomView(buildTabView(R.drawable.tab_yilian, "易联"))
        binding.tabMainNav.addTab(tab)
    }

    /**
     * Positions 0 and 1 both show the dashboard and 2 to 6 show fragment pages; any other position
     * matches no branch and changes nothing.
     */
    private fun handleMainTab(position: Int) {
        when (position) {
            0 -> {                                           // 连接 = 主仪表盘
                // Clears focus inside the fragment container before hiding it, so a focused field
                // on a hidden page does not keep focus.
                binding.containerMainFragment.findFocus()?.clearFocus()
                showDashboard()
                showBottomBar(true)
            }
            1 -> {                                           // 测量 = 直接打开独立 SurveyActivity
                binding.containerMainFragment.findFocus()?.clearFocus()
                showDashboard()
                showBottomBar(false)
                // The dashboard is shown under SurveyActivity, so returning lands on it; onResume
                // then hides the bottom bar because tab 1 is still selected.
                openSurveyActivity()
            }
            2 -> showMainFragment(2)                         // 卫星信息 Fragment
            3 -> showMainFragment(3)                         // 定位精度 Fragment
            4 -> showMainFragment(4)                         // ntrip差分 Fragment
            5 -> showMainFragment(5)                         // 摄影测量 Fragment
            YILIAN_TAB_INDEX -> showMainFragment(YILIAN_TAB_INDEX)  // 易联 Fragment
        }
    }

    /** 仅在"连接"Tab（Tab1）时显示底部蓝牙操作栏 */
    private fun showBottomBar(visible: Boolean) {
        // When the bar is visible the dashboard and the fragment container get a bottom margin so
        // they are not covered; when it is hidden the margin is zero.
        binding.layoutBottomActions.visibility = if (visible) View.VISIBLE else View.GONE
        // 底栏显示时给 content 区留出 72dp 底部空间，隐藏时归零
        val bottomPx = if (visible) (72 * resources.displayMetrics.density).toInt() else 0
        // main_content（仪表盘区域）
        binding.mainContent.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = bottomPx
        }
        // fragment 容器
        binding.containerMainFragment.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            bottomMargin = bottomPx
        }
    }

    /**
     * Only flips visibility. Fragment pages stay added but hidden, so their state survives a
     * switch back to the dashboard.
     */
    private fun showDashboard() {
        binding.containerMainFragment.visibility = View.GONE
        binding.mainContent.visibility = View.VISIBLE
    }

    /**
     * Maps each tab position to its fragment so later switches reuse the same instance instead of
     * building a new one.
     */
    private val mainFragments = mutableMapOf<Int, Fragment>()

    /**
     * Every page switch is one transaction: hide every other page, then show or add the target
     * one. Pages are never removed, so each keeps its state while hidden.
     */
    private fun showMainFragment(position: Int) {
        binding.mainContent.visibility = View.GONE
        binding.containerMainFragment.visibility = View.VISIBLE
        showBottomBar(false)

        // The tag "main_tab_<position>" lets a fragment be found again by findFragmentByTag after
        // the map has been rebuilt.
        val tag = "main_tab_$position"
        val fm = supportFragmentManager
        val txn = fm.beginTransaction()

        // Hide all other main tab fragments
        for (i in 2..YILIAN_TAB_INDEX) {
            if (i != position) {
                // A fragment that was never opened has no tag in the manager and is skipped.
                fm.findFragmentByTag("main_tab_$i")?.let {
                    if (it.isAdded) {
                        it.view?.findFocus()?.clearFocus()
                        txn.hide(it)
                    }
                }
            }
        }

        // Reuse cached reference, otherwise look it up in the FragmentManager by tag
        val existing = mainFragments[position] ?: fm.findFragmentByTag(tag)
        // A cache miss falls back to the FragmentManager, which still holds fragments the system
        // restored after recreation even though the map starts empty.
        if (existing == null) {
            val frag = when (position) {
                2 -> SatelliteInfoFragment()
                3 -> PositionAccuracyFragment()
                4 -> NtripFragment()
                // A position outside 2..6 returns from the method here, before commit, so the hide
                // operations queued above are never applied.
                5 -> PhotogrammetryFragment()
                YILIAN_TAB_INDEX -> YilianFragment()
                else -> return
            }
            mainFragments[position] = frag
            txn.add(R.id.container_main_fragment, frag, tag)
        } else {
            mainFragments[position] = existing
            // A known fragment that is no longer attached is added again under the same tag
            // instead of being shown.
            if (existing.isAdded) txn.show(existing)
            else txn.add(R.id.container_main_fragment, existing, tag)
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, accepting that such a change may be lost on restore.
        txn.commitAllowingStateLoss()
    }

    private fun setupButtons() {
        binding.btnScan.setOnClickListener {
            // Scanning always passes through the permission and Bluetooth checks in
            // startScanWithPermissionCheck.
            startScanWithPermissionCheck()
        }

        binding.btnConnect.setOnClickListener {
            // Reconnects using the device and mode last picked in the scan dialog; without a pick
            // only the toast appears.
            selectedDevice?.let { device ->
                viewModel.connect(device, selectedMode)
            } ?: run {
                Toast.makeText(this, "请先扫描并选择设备", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnDisconnect.setOnClickListener {
            // Disconnecting is left entirely to the view model; the UI catches up through the
            // rtkState collector.
            viewModel.disconnect()
        }

        binding.btnDtuPower.setOnClickListener {
            showDtuPowerDialog()
        }

        // NMEA日志暂停/继续
        binding.btnNmeaPause.setOnClickListener {
            // Pausing freezes the text. After resuming, the view only repaints when nmeaLog emits
            // again, because updateNmeaLogDisplay returns early while paused.
            isNmeaLogPaused = !isNmeaLogPaused
            binding.btnNmeaPause.text = getString(
                if (isNmeaLogPaused) R.string.nmea_log_resume else R.string.nmea_log_pause
            )
        }

        // NMEA日志清除
        binding.btnNmeaClear.setOnClickListener {
            // Clearing goes through the view model, so the cleared list arrives through the
            // nmeaLog collector like any other update.
            viewModel.clearNmeaLog()
        }

        // NMEA日志复制
        binding.btnNmeaCopy.setOnClickListener {
            copyNmeaLog()
        }

        // 坐标格式切换
        binding.btnCoordinateFormat.setOnClickListener {
            // The position is redrawn right away from the current rtkState value, without waiting
            // for the next emission.
            isDecimalFormat = !isDecimalFormat
            binding.btnCoordinateFormat.text = if (isDecimalFormat) "十进制度" else "度分秒"
            updateCoordinateDisplay()
        }

        // ESP 状态卡片点击：打开 SatelliteActivity 并定位到第 2 个 Tab
        binding.cardEspStatus.setOnClickListener {
            // The extra is a zero-based tab index, so 1 selects SatelliteActivity's second tab.
            startActivity(
                Intent(this, SatelliteActivity::class.java)
                    .putExtra("extra_initial_tab", 1)
            )
        }
    }

    /**
     * Each collector runs in lifecycleScope without repeatOnLifecycle, so it keeps running while
     * the activity is stopped and is only cancelled on destroy. collectLatest drops an unfinished
     * handler when a newer value arrives.
     */
    private fun observeViewModel() {
        // 观察RTK状态
        lifecycleScope.launch {
            // Each new RtkState goes to onRtkStateChanged, which is not in this listing.
            viewModel.rtkState.collectLatest { state -> onRtkStateChanged(state) }
        }

        // 观察NMEA日志
        lifecycleScope.launch {
            viewModel.nmeaLog.collectLatest { log ->
                updateNmeaLogDisplay(log)
            }
        }

        // 观察 RTCM 观测摘要，刷新卫星数显示
        lifecycleScope.launch {
            viewModel.rtcmObs.collectLatest {
                // The satellite count depends on both rtkState and rtcmObs, so a fresh RTCM
                // summary recomputes the whole status block from the current rtkState value.
                updateRtkStatus(viewModel.rtkState.value)
            }
        }

        // 观察扫描状态
        lifecycleScope.launch {
            // The safe call means the progress bar is only updated while a scan dialog binding
            // exists; the Scan button is disabled for as long as a scan runs.
            viewModel.isScanning.collectLatest { isScanning ->
                binding.btnScan.isEnabled = !isScanning
                scanDialogBinding?.progressScanning?.visibility = if (isScanning) View.VISIBLE else View.GONE
            }
        }

        // 观察设备列表
        lifecycleScope.launch {
            // The list goes to the adapter even while no dialog is open, so a newly opened dialog
            // starts with the latest results.
            viewModel.scannedDevices.collectLatest { devices ->
                deviceAdapter.setDevices(devices)
            }
        }

        // 观察Toast消息
        lifecycleScope.launch {
            // Uses plain collect, not collectLatest, so every message gets its own toast and none
            // is skipped.
            viewModel.toastMessage.collect { message ->
                Toast.makeText(this@MainActivity, message, Toast.LENGTH_SHORT).show()
            }
        }

        // 观察差分链路切换
        lifecycleScope.launch {
            // Called on every channel change; the ESP card reads the channel value directly and
            // only catches up on the next combined emission.
            viewModel.differentialChannel.collectLatest { channel ->
                updateDifferentialChannelBadge(channel)
            }
        }

        // 观察 ESP 设备心跳状态，驱动"连接"Tab 的设备状态卡片
        // 定时触发一次刷新，使过期判定能及时生效
        lifecycleScope.launch {
            // Emits once at start and then every 5 s forever, while the scope is alive. This gives
            // combine something to react to even when the ESP state stops changing.
            val tickFlow = flow {
                while (true) { emit(Unit); delay(5_000) }
            }
            // combine waits for a first value from each input; tickFlow provides one at once.
            // Staleness is judged as more than 10 s, checked on 5 s ticks. With an update at t=0
            // and ticks at 5, 10 and 15 s, the card turns red at the 15 s tick.
            combine(viewModel.isEspDevice, viewModel.espDeviceState, tickFlow) { isEsp, espState, _ ->
                isEsp to espState
            }.collectLatest { (isEsp, espState) ->
                updateEspStatusCard(isEsp, espState)
            }
        }
    }

    /**
     * The connection enum is matched exhaustively, so adding a new state forces a new branch here.
     */
    internal fun updateConnectionStatus(state: RtkState) {
        // connectionMode null gives an empty tag; BLE gives " (BLE)", which is appended after the
        // status text.
        val modeTag = state.connectionMode?.let { " (${it.name})" } ?: ""
        val (text, colorRes) = when (state.connectionState) {
            ConnectionState.DISCONNECTED -> "未连接" to R.color.status_disconnected
            ConnectionState.CONNECTING   -> "连接中…$modeTag" to R.color.status_connecting
            ConnectionState.CONNECTED    -> "已连接$modeTag" to R.color.status_connected
            ConnectionState.RECONNECTING -> "重连中…$modeTag" to R.color.status_connecting
        }
        binding.tvBluetoothStatus.text = text
        binding.tvBluetoothStatus.setTextColor(ContextCompat.getColor(this, colorRes))
        // Empty device name or address strings are shown as "--".
        binding.tvDeviceName.text = state.deviceName.ifEmpty { "--" }
        binding.tvDeviceAddress.text = state.deviceAddress.ifEmpty { "--" }

        // WiFi/4G DTU 电源按钮：仅已连接设备名以 "RTK_X" 开头时显示
        val isRtkXDevice = state.connectionState == ConnectionState.CONNECTED &&
            state.deviceName.startsWith(RTK_X_DEVICE_PREFIX)
        binding.btnDtuPower.visibility = if (isRtkXDevice) View.VISIBLE else View.GONE

        // 信号强度图标
        val rssi = state.rssi
        // An RSSI of 0 counts as no reading. Otherwise -45 gives four bars, -60 three, -80 two and
        // -90 one.
        if (state.connectionState == ConnectionState.CONNECTED && rssi != 0) {
            val iconRes = when {
                rssi >= -50 -> R.drawable.ic_signal_4
                rssi >= -70 -> R.drawable.ic_signal_3
                rssi >= -85 -> R.drawable.ic_signal_2
                else        -> R.drawable.ic_signal_1
            }
            binding.ivSignalIcon.setImageResource(iconRes)
            binding.ivSignalIcon.visibility = View.VISIBLE
        } else {
            binding.ivSignalIcon.visibility = View.GONE
        }
    }

    /**
     * The badge is only visible for the DEVICE channel. The phone text is still assigned, but the
     * view is GONE at that moment.
     */
    internal fun updateDifferentialChannelBadge(channel: RtkViewModel.DifferentialChannel) {
        binding.tvDifferentialChannel.visibility =
            if (channel == RtkViewModel.DifferentialChannel.DEVICE) View.VISIBLE else View.GONE
        binding.tvDifferentialChannel.text =
            if (channel == RtkViewModel.DifferentialChannel.DEVICE) "差分:设备" else "差分:手机"
    }

    /**
     * 根据当前连接设备和 ESP 心跳状态更新"连接"Tab 的 ESP 设备状态卡片。
     * 仅当同时满足：已连接 + 当前为 ESP 设备 + 差分链路为设备 时才展示。
     * 超过 ESP_STATUS_STALE_MS 未更新时，顶部以红字提示"状态获取失败"。
     */
    internal fun updateEspStatusCard(isEspDevice: Boolean, s: RtkViewModel.EspDeviceState) {
        // Connection and channel are read from the view model at call time, not passed in. A
        // channel change therefore shows up on the next tick or ESP update.
        val connected = viewModel.rtkState.value.connectionState == ConnectionState.CONNECTED
        val deviceMode = viewModel.differentialChannel.value == RtkViewModel.DifferentialChannel.DEVICE
        val visible = connected && isEspDevice && deviceMode
        binding.cardEspStatus.visibility = if (visible) View.VISIBLE else View.GONE
        // Nothing below runs while the card is hidden, so its rows keep their last text until it
        // is shown again.
        if (!visible) return

        val now = System.currentTimeMillis()
        // A lastUpdatedMs of 0 means no heartbeat has been recorded yet, and that counts as stale
        // as well.
        val isStale = s.lastUpdatedMs == 0L || (now - s.lastUpdatedMs) > ESP_STATUS_STALE_MS
        // 顶部状态行：NORMAL / STALE
        if (isStale) {
            binding.tvEspHeaderStatus.text = "状态获取失败"
            binding.tvEspHeaderStatus.setTextColor(
                ContextCompat.getColor(this, R.color.status_disconnected)
            )
        } else {
            binding.tvEspHeaderStatus.text = "状态正常"
            binding.tvEspHeaderStatus.setTextColor(
                ContextCompat.getColor(this, R.color.status_connected)
            )
        }

        // WiFi 行
        binding.tvEspWifi.text = when {
            // A connected link with an empty SSID shows only "已连接"; wifiConnected alone decides
            // the color.
            s.wifiConnected && s.wifiSsid.isNotEmpty() -> "已连接 ${s.wifiSsid}"
            s.wifiConnected -> "已连接"
            else -> "未连接"
        }
        binding.tvEspWifi.setTextColor(ContextCompat.getColor(this,
            if (s.wifiConnected) R.color.status_connected else R.color.status_disconnected))

        // AP 热点行：开·客户端N IP
        binding.tvEspAp.text = if (s.apOn) {
            // With the AP on, 2 clients and no IP, this gives "开·客户端2". Zero clients are left out,
            // and an empty IP adds nothing.
            buildString {
                append("开")
                if (s.apClients > 0) append("·客户端${s.apClients}")
                if (s.apIp.isNotEmpty()) append(" ${s.apIp}")
            }
        } else "关"
        binding.tvEspAp.setTextColor(ContextCompat.getColor(this,
            if (s.apOn) R.color.status_connected else R.color.status_disconnected))

        // NTRIP 行：解析状态字符串
        val (ntripText, ntripColor) = when {
            // The checks are substring matches tried in order. A detail containing both "client"
            // and "connected" is a rover. "ntrip:client:connecting" skips the first two branches,
            // because "connecting" does not contain "connected", and lands on the connecting
            // branch.
            s.ntripDetail.contains("client") && s.ntripDetail.contains("connected") ->
                "流动站已连接" to R.color.status_connected
            s.ntripDetail.contains("server") && s.ntripDetail.contains("connected") ->
                "基准站已连接" to R.color.status_connected
            s.ntripDetail.contains("caster") ->
                "局域网广播中" to R.color.status_connected
            s.ntripDetail.contains("connecting") ->
                "连接中…" to R.color.status_connecting
            // "ntrip:off" and an empty detail both mean off. Any text no branch recognizes is
            // shown as it is, in the neutral color.
            s.ntripDetail == "ntrip:off" || s.ntripDetail.isEmpty() ->
                "未启用" to R.color.text_secondary
            else -> s.ntripDetail to R.color.text_secondary
        }
        binding.tvEspNtrip.text = ntripText
        binding.tvEspNtrip.setTextColor(ContextCompat.getColor(this, ntripColor))

        // GPS 行
        binding.tvEspGps.text = if (s.gpsOk) "数据正常" else "无数据"
        binding.tvEspGps.setTextColor(ContextCompat.getColor(this,
            if (s.gpsOk) R.color.status_connected else R.color.status_disconnected))

        // 固件版本 + 运行时长 + 内存（一行）
        binding.tvEspFirmware.text = buildString {
            // With an empty version the text starts at " · 运行…", leading space included. Free
            // memory is only appended when it is positive.
            if (s.version.isNotEmpty()) append("固件 v${s.version}")
            append(" · 运行 ${formatUptime(s.uptimeSec)}")
            if (s.freeMemKb > 0) append(" · 内存 ${s.freeMemKb}KB")
        }
    }

    /** 把秒数格式化为秒/分/时/天的可读文本 */
    private fun formatUptime(seconds: Long): String = when {
        seconds < 60      -> "${seconds}秒"
        seconds < 3600    -> "${seconds / 60}分"
        seconds < 86400   -> "${seconds / 3600}时${(seconds % 3600) / 60}分"
        else              -> "${seconds / 86400}天${(seconds % 86400) / 3600}时"
    }

    /**
     * Fills the fix type, satellite count, accuracy, HDOP and differential age from rtkStatus. A
     * null status falls back to placeholders, while fresh RTCM data can still supply a satellite
     * count.
     */
    internal fun updateRtkStatus(state: RtkState) {
        val status = state.rtkStatus
        // 观测超过 10 秒即视为过期，避免断流后仍显示旧的卫星数。
        val obs = viewModel.rtcmObs.value
        // Fresh means the summary has a timestamp and is under 10 000 ms old; a lastUpdateMs of 0
        // means it was never set and counts as not fresh.
        val obsFresh = obs.lastUpdateMs > 0L &&
            System.currentTimeMillis() - obs.lastUpdateMs < 10_000L
        if (status != null) {
            binding.tvFixType.text = status.fixType.displayName
            // The color string is handed to Color.parseColor, which throws
            // IllegalArgumentException for text it cannot parse.
            binding.tvFixType.setTextColor(Color.parseColor(status.fixType.color))

            // 卫星数优先级：使用数/可见数 → 新鲜 RTCM 观测 → 使用数
            val satUsed = status.satellitesUsed
            val satInView = status.satellitesInView.size
            // With 12 used and 20 in view this shows "12/20". With nothing in view and a fresh
            // summary of 18 it shows "18 (RTCM)". Otherwise it shows the used count, or "--" when
            // that is zero.
            binding.tvSatelliteCount.text = when {
                satInView > 0 -> "$satUsed/$satInView"
                obsFresh && obs.satCount > 0 -> "${obs.satCount} (RTCM)"
                satUsed > 0 -> "$satUsed"
                else -> "--"
            }

            // Zero or negative values count as "not available" for accuracy, HDOP and the
            // differential age alike.
            binding.tvAccuracy.text = if (status.accuracy > 0)
                "%.2f m".format(status.accuracy) else "--"
            binding.tvHdop.text = if (status.hdop > 0)
                "%.1f".format(status.hdop) else "--"

            binding.tvAgeOfDiff.text = if (status.ageOfDiff > 0)
                "%.1f s".format(status.ageOfDiff) else "--"
        } else {
            binding.tvFixType.text = "无定位"
            binding.tvFixType.setTextColor(ContextCompat.getColor(this, R.color.rtk_none))

            // Without a status the only live field is the RTCM satellite count, and only while
            // that summary is fresh.
            binding.tvSatelliteCount.text =
                if (obsFresh && obs.satCount > 0) "${obs.satCount} (RTCM)" else "--"
            binding.tvAccuracy.text = "--"
            binding.tvHdop.text = "--"
            binding.tvAgeOfDiff.text = "--"
        }
    }

    /**
     * With no argument it draws from the view model's current state, so the format button can
     * redraw without a new emission.
     */
    internal fun updateCoordinateDisplay(state: RtkState? = null) {
        val currentState = state ?: viewModel.rtkState.value
        val pos = currentState.position
        // A position of exactly 0.0, 0.0 is treated as no fix and shown as dashes.
        if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
            if (isDecimalFormat) {
                // 十进制度数格式
                binding.tvLatitude.text = "%.8f°".format(pos.latitude)
                binding.tvLongitude.text = "%.8f°".format(pos.longitude)
            } else {
                // 度分秒格式
                binding.tvLatitude.text = decimalToDms(pos.latitude, isLatitude = true)
                binding.tvLongitude.text = decimalToDms(pos.longitude, isLatitude = false)
            }
            binding.tvAltitude.text = "%.3f m".format(pos.altitude)
        } else {
            binding.tvLatitude.text = "--"
            binding.tvLongitude.text = "--"
            binding.tvAltitude.text = "--"
        }
    }

    /**
     * Only the last 20 lines are rendered, so a long log costs the same to draw; copying still
     * takes the whole log.
     */
    internal fun updateNmeaLogDisplay(log: List<String>) {
        // 如果暂停，不更新显示
        if (isNmeaLogPaused) return

        if (log.isNotEmpty()) {
            val displayLog = log.takeLast(20) // 显示最近 20 条
            binding.tvNmeaLog.text = displayLog.joinToString("\n")
            // 自动滚动到底部
            val scrollView = binding.tvNmeaLog.parent as? ScrollView
            // The scroll is posted so it runs after the TextView has been laid out with the new
            // text and height.
            scrollView?.post {
                scrollView.scrollTo(0, binding.tvNmeaLog.height)
            }
        } else {
            // An empty log clears the view, which is how the clear button's result shows up.
            binding.tvNmeaLog.text = ""
        }
    }

    /**
     * Connect needs a remembered device and a DISCONNECTED state. During CONNECTING or
     * RECONNECTING both buttons are disabled.
     */
    internal fun updateButtonStates(state: RtkState) {
        val isConnected = state.connectionState == ConnectionState.CONNECTED
        val isDisconnected = state.connectionState == ConnectionState.DISCONNECTED

        binding.btnConnect.isEnabled = selectedDevice != null && isDisconnected
        binding.btnDisconnect.isEnabled = isConnected
    }

    /**
     * The order matters: permissions first, then Bluetooth availability, then the dialog and scan.
     * Each earlier step returns, and its launcher callback continues the chain.
     */
    private fun startScanWithPermissionCheck() {
        if (!viewModel.checkPermissions()) {
            permissionLauncher.launch(viewModel.getRequiredPermissions())
            return
        }

        if (!viewModel.isBluetoothAvailable()) {
            try {
                // Launching ACTION_REQUEST_ENABLE can throw SecurityException on Android 12+ when
                // BLUETOOTH_CONNECT is missing, hence the catch.
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                enableBtLauncher.launch(enableBtIntent)
            } catch (e: SecurityException) {
                Toast.makeText(this, "无法请求启用蓝牙", Toast.LENGTH_SHORT).show()
            }
            return
        }

        showScanDialog()
        viewModel.startScan()
    }

    /**
     * A new binding is inflated on every open. The shared deviceAdapter is attached to the new
     * list, so rows already found appear at once.
     */
    private fun showScanDialog() {
        // Create a fresh binding so we always have the dialog's views
        val dialogBinding = DialogBluetoothScanBinding.inflate(LayoutInflater.from(this))
        scanDialogBinding = dialogBinding

        dialogBinding.rvDeviceList?.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = deviceAdapter
        }

        dialogBinding.btnStopScan?.setOnClickListener {
            viewModel.stopScan()
        }

        // An older dialog that is still showing is closed before the new one replaces the
        // reference.
        scanDialog?.dismiss()
        // The negative button and the dismiss listener both stop the scan, so any way of closing
        // the dialog ends scanning.
        scanDialog = AlertDialog.Builder(this)
            .setTitle("蓝牙设备列表")
            .setView(scanDialogBinding?.root)
            .setNegativeButton("取消") { dialog, _ ->
                viewModel.stopScan()
                dialog.dismiss()
            }
            .setOnDismissListener {
                viewModel.stopScan()
                scanDialogBinding = null
            }
            .create()

        scanDialog?.show()
    }

    /**
     * An open dialog is dismissed with the activity, so its window does not outlive it and
     * scanning is stopped through the dismiss listener.
     */
    override fun onDestroy() {
        super.onDestroy()
        scanDialog?.dismiss()
    }

    // ==================== 菜单 ====================

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu show in the toolbar set in setupToolbar.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * The checkbox is re-read from VoiceManager each time the menu is prepared, so a change made
     * elsewhere is shown correctly.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // 同步语音播报勾选态到菜单
        menu.findItem(R.id.action_voice_tip)?.isChecked =
            VoiceManager.isEnabled(this)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_map -> {
                openMapActivity()
                true
            }
            R.id.action_voice_tip -> {
                // The new state is computed from the stored flag, not from the item's checkbox,
                // and then written back to both.
                val newState = !VoiceManager.isEnabled(this)
                VoiceManager.setEnabled(this, newState)
                item.isChecked = newState
                Toast.makeText(
                    this,
                    if (newState) "语音播报已开启" else "语音播报已关闭",
                    Toast.LENGTH_SHORT
                ).show()
                true
            }
            R.id.action_settings -> {
                showSettingsDialog()
                true
            }
            R.id.action_theme -> {
                showThemeDialog()
                true
            }
            R.id.action_console -> {
                openConsoleActivity()
                true
            }
            R.id.action_mock_location -> {
                showMockLocationDialog()
                true
            }
            R.id.action_keep_alive -> {
                // 用户主动查看保活引导
                KeepAliveGuide.showGuide(this, true)
                true
            }
            R.id.action_about -> {
                showAboutDialog()
                true
            }
            R.id.action_dtu_config -> {
                startActivity(Intent(this, DtuConfigActivity::class.java))
                true
            }
            R.id.action_check_update -> {
                // The menu entry calls checkManually, while startup calls checkForUpdate; both
                // take this activity twice, as context and as host.
                AppUpdateChecker.checkManually(this, this)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /** 启动时应用已保存的主题模式（必须在 setContentView 之前调用） */
    private fun restoreThemeMode() {
        val mode = getSharedPreferences(THEME_PREFS, MODE_PRIVATE)
            .getInt(THEME_MODE_KEY, DEFAULT_THEME_MODE)
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /** 切换并持久化主题 */
    private fun applyThemeMode(mode: Int) {
        getSharedPreferences(THEME_PREFS, MODE_PRIVATE)
            .edit().putInt(THEME_MODE_KEY, mode).apply()
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /** 显示主题选择弹窗 */
    private fun showThemeDialog() {
        // The three entries map to MODE_NIGHT_NO, MODE_NIGHT_YES and MODE_NIGHT_FOLLOW_SYSTEM by
        // their index.
        val items = arrayOf("经典浅色（清晰易读）", "科技深色（酷炫）", "跟随系统")
        val current = getSharedPreferences(THEME_PREFS, MODE_PRIVATE)
            .getInt(THEME_MODE_KEY, DEFAULT_THEME_MODE)
        // Any stored value other than NO or YES, such as MODE_NIGHT_FOLLOW_SYSTEM, marks the third
        // entry.
        val checkedIndex = when (current) {
            AppCompatDelegate.MODE_NIGHT_NO -> 0
            AppCompatDelegate.MODE_NIGHT_YES -> 1
            else -> 2
        }
        AlertDialog.Builder(this)
            .setTitle("选择主题")
            .setSingleChoiceItems(items, checkedIndex) { dialog, which ->
                val mode = when (which) {
                    0 -> AppCompatDelegate.MODE_NIGHT_NO
                    1 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                applyThemeMode(mode) // 自动触发 Activity 重建，实时生效
                dialog.dismiss()
                Toast.makeText(this, "主题已切换", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun openSurveyActivity() {
        val intent = Intent(this, SurveyActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only values that exist are put into the intent. With no position or no status those extras
     * are absent, and MapActivity has to handle their absence.
     */
    private fun openMapActivity() {
        val state = viewModel.rtkState.value
        val intent = Intent(this, MapActivity::class.java)

        // 传递当前位置信息
        state.position?.let { pos ->
            intent.putExtra("latitude", pos.latitude)
            intent.putExtra("longitude", pos.longitude)
            intent.putExtra("altitude", pos.altitude)
        }

        // 传递RTK状态信息
        state.rtkStatus?.let { status ->
            intent.putExtra("fixType", status.fixType.name)
            intent.putExtra("accuracy", status.accuracy)
            intent.putExtra("hdop", status.hdop)
        }

        startActivity(intent)
    }

    private fun openConsoleActivity() {
        val intent = Intent(this, ConsoleActivity::class.java)
        startActivity(intent)
    }

    /**
     * The counter is reset before showing, and taps on both the message text and the window's
     * decor view are counted toward the unlock.
     */
    private fun showAboutDialog() {
        aboutClickCount = 0
        val dialog = AlertDialog.Builder(this)
            .setTitle("关于")
            .setMessage(
                "DIYRTK v2.0.6\n\n" +
                "基于STM32F401的RTK定位系统\n" +
                "通过蓝牙SPP/BLE双模连接RTK接收机\n" +
                "实时显示定位状态和NMEA数据\n\n" +
                "署名：示例作者"
            )
            .setPositiveButton("确定", null)
            .create()
        dialog.show()

        // 复刻 Android "开发者选项"：连续点击"关于"对话框 5 次以上，动态添加"易联"tab
        // 同时监听消息文本区域 (@android:id/message) 和对话框根视图的点击
        dialog.findViewById<TextView>(android.R.id.message)?.setOnClickListener {
            onAboutClickForYilian(dialog)
        }
        // The decor view listener catches taps outside the message view; taps on the dialog's
        // buttons are handled by the buttons themselves.
        dialog.window?.decorView?.setOnClickListener {
            onAboutClickForYilian(dialog)
        }
    }

    /**
     * Once the flag is saved, further taps do nothing. The fifth tap saves the flag, adds the tab
     * and closes the dialog.
     */
    private fun onAboutClickForYilian(dlg: AlertDialog) {
        if (isYilianReleased()) return
        aboutClickCount++
        if (aboutClickCount >= YILIAN_UNLOCK_CLICKS) {
            releaseYilian()
            dlg.dismiss()
        }
    }

    /**
     * The flag is saved before the tab is added, so the next launch also restores the tab in
     * setupMainTabs.
     */
    private fun releaseYilian() {
        getSharedPreferences(YILIAN_PREFS, MODE_PRIVATE)
            .edit()
            .putBoolean(YILIAN_RELEASED_KEY, true)
            .apply()
        addYilianTab()
        Toast.makeText(this, "已解锁「易联」功能", Toast.LENGTH_SHORT).show()
    }

    /**
     * 设备名以 RTK_X 开头时释放易联（已释放则跳过）。
     */
    fun releaseYilianIfMatched(deviceName: String) {
        if (isYilianReleased()) return
        if (!deviceName.startsWith(RTK_X_DEVICE_PREFIX)) return
        releaseYilian()
    }

    /**
     * 模拟位置设置弹窗（专用入口，不受设备连接状态限制）
     */
    private fun showMockLocationDialog() {
        val isMockApp   = MockLocationService.isMockLocationApp(this)
        val isRunning   = MockLocationService.isRunning()

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 20)
        }

        // 状态说明
        val statusText = TextView(this).apply {
            text = if (isMockApp) "✓ 本应用已设为模拟位置应用"
                   else "✗ 未设为模拟位置应用\n\n请按以下步骤设置：\n" +
                        "1. 开启手机「开发者选项」\n" +
                        "2. 进入「选择模拟位置信息应用」\n" +
                        "3. 选择 DIYRTK"
            setPadding(0, 0, 0, 24)
            textSize = 14f
        }
        layout.addView(statusText)

        // 开关
        val switch = SwitchCompat(this).apply {
            text = "启用模拟位置（将RTK位置发送给其他应用）"
            isChecked = isRunning
            isEnabled = isMockApp
            // The switch is disabled while this app is not the mock location app, and half alpha
            // shows it greyed out.
            if (!isMockApp) alpha = 0.5f
        }
        layout.addView(switch)

        // ── 丢星保持子开关（仅在模拟位置开启后才显示）──
        val holdEnabled = MockLocationService.isHoldLastPositionEnabled(this)
        val holdLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // The hold option starts visible only if the service is running and allowed; after
            // that, the main switch toggles it.
            visibility  = if (isRunning && isMockApp) View.VISIBLE else View.GONE
            setPadding(40, 12, 0, 0)
        }
        val holdSwitch = SwitchCompat(this).apply {
            text         = "丢星后保持最后有效经纬度"
            isChecked    = holdEnabled
            textSize     = 14f
        }
        holdLayout.addView(holdSwitch)

        val holdDescText = TextView(this).apply {
            text     = "GNSS/RTK断星、NMEA断开、无定位数据时，坐标不跳空、不变NaN，继续沿用上一次有效的经纬度，直到收到新有效定位。部分第三方APP，当收到空/无效GGA数据，位置会跳变到异常遥远坐标；开启此选项用来规避该跳变问题。\n\n不知用途请勿开启！！！（专为客户定制）"
            textSize = 12f
            setPadding(0, 8, 0, 0)
            setTextColor(0xFF888888.toInt())
        }
        holdLayout.addView(holdDescText)
        layout.addView(holdLayout)

        // 说明
        val descText = TextView(this).apply {
            text = "\n提示：需先连接RTK设备并获取定位后，模拟位置才会生效。" +
                   "其他应用（如地图、导航）将获取到RTK厘米级定位。"
            textSize = 12f
            setPadding(0, 16, 0, 0)
            setTextColor(0xFF888888.toInt())
        }
        layout.addView(descText)

        // 开关显示/隐藏子开关
        switch.setOnCheckedChangeListener { _, checked ->
            holdLayout.visibility = if (checked) View.VISIBLE else View.GONE
        }

        AlertDialog.Builder(this)
            .setTitle("模拟位置")
            .setView(layout)
            .setNegativeButton("关闭", null)
            .apply {
                // Without mock permission the positive button only leads to developer settings, so
                // nothing can be saved from this dialog.
                if (!isMockApp) {
                    setPositiveButton("去开发者选项") { _, _ ->
                        try {
                            // Some devices may not resolve
                            // ACTION_APPLICATION_DEVELOPMENT_SETTINGS, so any exception from
                            // startActivity falls back to a toast.
                            startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                            Toast.makeText(this@MainActivity,
                                "请在开发者选项中设置模拟位置应用为DIYRTK", Toast.LENGTH_LONG).show()
                        } catch (e: Exception) {
                            Toast.makeText(this@MainActivity,
                                "无法打开开发者选项，请手动进入设置", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    setPositiveButton("确定") { _, _ ->
                        // 保存保持位置开关
                        val newHold = holdSwitch.isChecked
                        MockLocationService.setHoldLastPositionEnabled(this@MainActivity, newHold)

                        // 控制模拟位置服务
                        if (switch.isChecked && !isRunning) {
                            // start returns false when it cannot start, and the toast then points
                            // the user back to developer settings.
                            val canStart = MockLocationService.start(this@MainActivity)
                            if (canStart) {
                                Toast.makeText(this@MainActivity, "模拟位置已启用", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@MainActivity,
                                    "启动失败，请检查开发者选项设置", Toast.LENGTH_LONG).show()
                            }
                        } else if (!switch.isChecked && isRunning) {
                            MockLocationService.stop(this@MainActivity)
                            Toast.makeText(this@MainActivity, "模拟位置已关闭", Toast.LENGTH_SHORT).show()
                        } else {
                            // 模拟位置未切换：通知 Service 刷新"丢星保持"设置
                            sendBroadcast(Intent("com.fenritor.bluetooth.location.REFRESH_HOLD_SETTING")
                                .setPackage(packageName))
                            // The refresh broadcast goes out even when the hold value did not
                            // change; the toast only appears when it did.
                            if (newHold != holdEnabled) {
                                Toast.makeText(this@MainActivity,
                                    if (newHold) "丢星保持已开启" else "丢星保持已关闭",
                                    Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
            .show()
    }

    /**
     * Changing the output rate needs a live connection because the commands go straight to the
     * receiver.
     */
    private fun showSettingsDialog() {
        val state = viewModel.rtkState.value
        if (state.connectionState != ConnectionState.CONNECTED) {
            Toast.makeText(this, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show()
            return
        }
        val dialogView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_frequency_settings, null)
        val spinner = dialogView.findViewById<Spinner>(R.id.spinner_frequency)
        AlertDialog.Builder(this)
            .setTitle("定位频率设置")
            .setView(dialogView)
            .setPositiveButton("发送") { _, _ ->
                val gpggaCommand = when (spinner.selectedItemPosition) {
                    0 -> "GPGGA 1"
                    1 -> "GPGGA 0.5"
                    2 -> "GPGGA 0.2"
                    3 -> "GPGGA 0.1"
                    4 -> "GPGGA 0.05"
                    5 -> "GPGGA 0.02"
                    else -> return@setPositiveButton
                }
                sendFrequencyCommands(gpggaCommand)
            }
            .setNegativeButton("取消", null)
            .create()
            .show()
    }

    /**
     * The coroutine runs the steps in sequence: send the rate command and wait for OK, pause 200
     * ms, then send SAVECONFIG and wait for OK. Failure at the first step skips the save entirely.
     */
    private fun sendFrequencyCommands(gpggaCommand: String) {
        lifecycleScope.launch {
            Toast.makeText(this@MainActivity, "正在发送设置…", Toast.LENGTH_SHORT).show()

            // 发送频率指令，等待OK
            val firstOk = viewModel.sendCommandAndWaitForOk("$gpggaCommand\r\n")
            if (!firstOk) {
                Toast.makeText(this@MainActivity, "设置失败", Toast.LENGTH_SHORT).show()
                return@launch
            }

            // 延时200ms
            delay(200)

            // 发送 SAVECONFIG，等待OK
            val saveOk = viewModel.sendCommandAndWaitForOk("SAVECONFIG\r\n")
            if (saveOk) {
                Toast.makeText(this@MainActivity, "设置成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@MainActivity, "设置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ==================== WiFi/4G DTU 电源控制 ====================

    private fun showDtuPowerDialog() {
        // Item 0 sends "UNLOG COM1" to switch the DTU output off; any other item sends "GPGGA COM1
        // 1".
        AlertDialog.Builder(this)
            .setTitle("WiFi/4G DTU 设备")
            .setItems(arrayOf("关闭功能（节省电量）", "开启功能")) { _, which ->
                val cmd = if (which == 0) "UNLOG COM1"
                          else            "GPGGA COM1 1"
                sendDtuPowerCommand(cmd)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The command and SAVECONFIG are joined into one write with CRLF separators. The toast appears
     * no matter what the receiver does with them.
     */
    private fun sendDtuPowerCommand(command: String) {
        // 单次发送指令并立即执行保存命令，无需等待响应
        viewModel.sendCommand("$command\r\nSAVECONFIG\r\n")
        Toast.makeText(this, "已下发并保存：$command", Toast.LENGTH_SHORT).show()
    }

    // ==================== 启动时权限请求 ====================

    /**
     * 启动时请求必要权限：通知、位置、蓝牙
     */
    private fun requestStartupPermissions() {
        // Only permissions that are still missing are collected, so a device that has granted
        // everything skips the system dialog entirely.
        val needed = mutableListOf<String>()

        // 位置权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED) {
            // Coarse location is requested together with fine; on Android 12+ the system asks that
            // both be requested together.
            needed.add(Manifest.permission.ACCESS_FINE_LOCATION)
            needed.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // 通知权限（Android 13+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                needed.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // 蓝牙权限（Android 12+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
                needed.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
                needed.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }

        // With nothing missing, the background check and the reconnect run directly; otherwise
        // they run from the launcher callback.
        if (needed.isNotEmpty()) {
            startupPermissionLauncher.launch(needed.toTypedArray())
        } else {
            // 所有权限已授予：检查后台定位 + 尝试自动重连
            checkAndRequestBackgroundLocation()
            tryRestoreSavedConnection()
        }
    }

    /**
     * 尝试自动恢复上次连接的设备
     * 条件：有上次设备记录 + 蓝牙权限已授予 + 蓝牙已开启
     */
    private fun tryRestoreSavedConnection() {
        // Each guard returns without any message: no saved device, permissions missing, or
        // Bluetooth not available.
        val saved = viewModel.getSavedBtDevice() ?: return

        if (!viewModel.checkPermissions()) return
        if (!viewModel.isBluetoothAvailable()) return

        Toast.makeText(this, "正在自动重连上次设备：${saved.name}", Toast.LENGTH_SHORT).show()
        // The toast uses the saved device's name; the reconnect itself is left to
        // restoreSavedConnection in the view model.
        viewModel.restoreSavedConnection()
    }

    /**
     * 检查并请求后台定位权限（Android 10+）
     *
     * 息屏/后台时模拟位置、RTK定位需要后台定位权限持续运行。
     * 注意：此权限必须在前台定位已授予后单独请求。
     */
    private fun checkAndRequestBackgroundLocation() {
        // Before Android 10 there is no separate background location permission, so nothing is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // 前台定位还没给，不弹后台权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        // 已授予
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) return

        // 只询问一次，避免重复弹窗
        val prefs = getSharedPreferences("perm_prefs", MODE_PRIVATE)
        // The flag is saved before anything is shown, so even tapping "稍后" means this prompt never
        // appears on its own again.
        if (prefs.getBoolean("bg_loc_asked", false)) return
        prefs.edit().putBoolean("bg_loc_asked", true).apply()

        // Android 11+ 先弹说明对话框，再发起请求
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AlertDialog.Builder(this)
                .setTitle("后台定位权限")
                .setMessage(
                    "为保证息屏和后台时RTK定位、蓝牙收发、网络差分持续运行不被中断，" +
                    "需要授予「始终允许」的位置权限。\n\n" +
                    "接下来请在系统弹窗中选择「始终允许」。"
                )
                .setPositiveButton("去授权") { _, _ ->
                    backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
                .setNegativeButton("稍后", null)
                .show()
        } else {
            backgroundLocationLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
    }

    /**
     * 处理被拒绝的权限（包括永久拒绝"不再询问"的情况）
     */
    private fun handlePermanentlyDeniedPermissions(permissions: Map<String, Boolean>) {
        // Fine and coarse both map to "位置". If both are denied, the message lists "位置、位置". Unknown
        // permissions show the text after their last dot.
        val denied = permissions.filter { !it.value }.keys
        val deniedNames = denied.map { perm ->
            when (perm) {
                Manifest.permission.POST_NOTIFICATIONS -> "通知"
                Manifest.permission.ACCESS_FINE_LOCATION -> "位置"
                Manifest.permission.ACCESS_COARSE_LOCATION -> "位置"
                Manifest.permission.BLUETOOTH_SCAN -> "蓝牙扫描"
                Manifest.permission.BLUETOOTH_CONNECT -> "蓝牙连接"
                else -> perm.substringAfterLast(".")
            }
        }

        // An all-granted result returns here, which lets startupPermissionLauncher call this
        // method unconditionally.
        if (deniedNames.isEmpty()) return

        // 检查是否有永久拒绝的权限（用户选了"不再询问"）
        val permanentlyDenied = denied.any { perm ->
            !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
        }

        if (permanentlyDenied) {
            showPermissionSettingsDialog(
                "以下权限被拒绝：${deniedNames.joinToString("、")}\n\n" +
                "请手动开启，否则应用功能将受限。"
            )
        } else {
            Toast.makeText(this, "需要权限：${deniedNames.joinToString("、")}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * 显示权限设置引导对话框，跳转到应用详情页
     */
    private fun showPermissionSettingsDialog(message: String) {
        AlertDialog.Builder(this)
            .setTitle("权限设置")
            .setMessage(message)
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== NMEA日志复制 ====================

    private fun copyNmeaLog() {
        // Copies the whole log value, not just the 20 lines on screen, and ignores the pause flag.
        val logText = viewModel.nmeaLog.value.joinToString("\n")
        if (logText.isEmpty()) {
            Toast.makeText(this, "暂无NMEA日志", Toast.LENGTH_SHORT).show()
            return
        }

        // The text is placed on the primary clip under the label "NMEA Log", replacing whatever
        // the clipboard held before.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("NMEA Log", logText)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, "NMEA日志已复制到剪贴板", Toast.LENGTH_SHORT).show()
    }

    /**
     * 将十进制度数转换为度分秒格式
     * @param decimal 十进制度数
     * @param isLatitude true表示纬度，false表示经度
     * @return 度分秒格式字符串
     */
    private fun decimalToDms(decimal: Double, isLatitude: Boolean): String {
        // Seconds are rounded to four decimals first, so 59.99995" carries into the minute, and the
        // sign becomes the hemisphere letter. Example: 31.2345 gives 31°14'4.2000"N, and -121.5
        // gives 121°30'0.0000"W. Zero counts as N or E.
        val totalSec = Math.round(Math.abs(decimal) * 3600.0 * 10000.0) / 10000.0
        val degrees = (totalSec / 3600).toInt()
        // Minutes come from the seconds left after removing whole degrees, and the remaining
        // seconds keep the four-decimal rounding.
        val minutes = ((totalSec - degrees * 3600) / 60).toInt()
        val seconds = totalSec - degrees * 3600 - minutes * 60

        // The hemisphere letter is taken from the original signed value, because the math above
        // uses its absolute value.
        val direction = when {
            isLatitude && decimal >= 0 -> "N"
            isLatitude -> "S"
            decimal >= 0 -> "E"
            else -> "W"
        }

        // String.format uses the default locale, so the seconds' decimal separator can be a comma
        // on some devices.
        return String.format("%d°%d'%.4f\"%s", degrees, minutes, seconds, direction)
    }
}
