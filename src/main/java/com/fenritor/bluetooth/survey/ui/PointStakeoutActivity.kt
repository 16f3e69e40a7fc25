/*
 * Runs a point stakeout screen that guides the user from the current RTK fix to one chosen target.
 * A target can come from intent extras, the stakeout database, a picker over stakeout targets and
 * survey points, or manual NEH/BLH input. Each RTK state collected from the view model is turned
 * into north, east and height offsets to that target, which drive the text panels, navigation and
 * compass views, graded beeps, optional speech and the arrival check. When a TransformConfig is
 * loaded, both points are compared in the projection plane; without one, latitude and longitude
 * degree differences are scaled to metres. A rotation-vector sensor keeps deviceAzimuth current,
 * and an optional AR mode streams the back camera into a TextureView beneath the overlays, opened
 * and closed in step with the lifecycle.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.InputType
import android.view.KeyEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityPointStakeoutBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.StakeoutTargetDao
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.data.SurveyPointDao
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.StakeoutOffset
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.view.RefDir
import com.fenritor.bluetooth.survey.util.ShortcutManager
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.survey.util.showVoiceKeySettings
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * As a SensorEventListener it receives rotation-vector readings for the device heading, and as a
 * ShortcutListener it receives collect, next, previous and speech-toggle actions, but only between
 * onResume and onPause, where the listener is set and cleared.
 */
class PointStakeoutActivity : AppCompatActivity(), SensorEventListener, ShortcutManager.ShortcutListener {

    private lateinit var binding: ActivityPointStakeoutBinding
    private lateinit var sensorManager: SensorManager
    /**
     * Obtained lazily through RtkViewModel.getInstance with the application, not through an
     * activity-scoped provider.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(application)
    }
    /**
     * Both DAOs come from the SurveyDatabase instance on first access, which here happens inside
     * Dispatchers.IO blocks.
     */
    internal val stakeoutDao by lazy { SurveyDatabase.getInstance(this).stakeoutTargetDao() }
    internal val surveyPointDao by lazy { SurveyDatabase.getInstance(this).surveyPointDao() }

    // 放样目标列表
    internal var targetList: List<StakeoutTarget> = emptyList()
    /**
     * -1 means the current target is not an element of targetList, as after manual input or
     * picking a survey point; switchTarget then counts from index 0.
     */
    internal var currentIndex: Int = -1

    /**
     * Null until a target is chosen; updateOffsetDisplay and updateTargetCoordDisplay return early
     * while it is null, so no offsets are drawn.
     */
    private var targetPoint: SurveyPoint? = null
    /**
     * Heading in degrees in 0..360, written only by onSensorChanged; it stays 0 if the device has
     * no rotation-vector sensor.
     */
    private var deviceAzimuth: Float = 0f
    /**
     * Null means no projection: current positions stay in degrees, coordinates print with 8
     * decimals, and offsets use the degree-to-metre approximation.
     */
    private var transformConfig: TransformConfig? = null
    /**
     * Latch that makes the arrival dialog appear once per entry into tolerance; every target
     * change resets it to false.
     */
    private var hasArrived: Boolean = false
    private var speakEnabled: Boolean = true  // 语音播报开关
    private var refDir: RefDir = RefDir.NORTH  // 参考方向
    private var compassMode = false            // true=大指南针模式, false=NavigationView模式

    // AR放样相关
    private var arMode: Boolean = false
    /**
     * Camera handles live from openCamera to closeCamera; cameraDevice is also cleared by the
     * disconnect and error callbacks.
     */
    private var cameraDevice: CameraDevice? = null
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var cameraId: String? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * Set by the TextureView listener; the camera is opened only while the surface exists, either
     * here on resume or when the surface arrives.
     */
    private var textureViewAvailable = false
    /**
     * Guarded by the activity monitor; closeCamera clears it so a device that opens after the
     * close is shut again in onOpened.
     */
    private var cameraRequested = false

    /**
     * Thresholds are in metres: offsets below 0.02 get the first color, below 0.05 the second,
     * otherwise the third, and arrival needs each axis below 0.02.
     */
    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 1001
        private const val GOOD_THRESHOLD = 0.02
        private const val WARNING_THRESHOLD = 0.05
        private const val ARRIVE_THRESHOLD = 0.02

        /**
         * Callers pass either an id list with an optional selected id, or a single name with
         * north, east and optional elevation.
         */
        const val EXTRA_TARGET_NAME = "target_name"
        const val EXTRA_TARGET_NORTH = "target_north"
        const val EXTRA_TARGET_EAST = "target_east"
        const val EXTRA_TARGET_ELEVATION = "target_elevation"
        const val EXTRA_TARGET_LIST_IDS = "target_list_ids"
        const val EXTRA_TARGET_ID = "target_id"
    }

    /**
     * Setup order matters: sensorManager and the sound managers exist before any state update uses
     * them, and parseIntent runs last; its coroutine and the config load race, so whichever
     * finishes later refreshes the target display.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPointStakeoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        // Initialised with the application context before observeViewModel starts feeding
        // triggerGradedFeedback and speakStakeout.
        SoundManager.init(applicationContext)
        TtsManager.init(applicationContext)

        // 返回按钮
        binding.btnBack.setOnClickListener { finish() }

        // 右上角菜单
        binding.btnMenu.setOnClickListener {
            showPopupMenu()
        }

        // 语音开关
        binding.btnSpeak.setOnClickListener {
            // Only gates the TtsManager call in updateOffsetDisplay; the speech-toggle shortcut
            // goes through performClick, so both paths flip the same flag.
            speakEnabled = !speakEnabled
            Toast.makeText(this, if (speakEnabled) "语音开启" else "语音关闭", Toast.LENGTH_SHORT).show()
        }

        // 设置按钮（同菜单）
        binding.btnSetting.setOnClickListener {
            showPopupMenu()
        }

        // AR切换
        binding.btnAr.setOnClickListener {
            toggleArMode()
        }

        // 指南针/地图导航模式切换
        binding.btnCompassToggle.setOnClickListener {
            toggleCompassMode()
        }

        // 采集按钮
        binding.btnSurvey.setOnClickListener {
            saveCurrentPosition()
        }

        // 设置TextureView监听
        binding.textureCamera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // Opens the camera when AR mode was turned on before the surface existed, since
            // toggleArMode only opens it if the surface is already available.
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                textureViewAvailable = true
                if (arMode) openCamera()
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // The camera is closed before the surface goes away; returning true lets the view
            // release the SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                textureViewAvailable = false
                closeCamera()
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

        // Launches an asynchronous read; transformConfig is still null when parseIntent first
        // draws the target.
        loadTransformConfig()
        setupButtons()
        observeViewModel()
        parseIntent()
    }

    /**
     * The first start also reloads here, so onCreate and onResume each launch a read; later
     * resumes pick up any config changed on other screens.
     */
    override fun onResume() {
        super.onResume()
        // 每次 Resume 重新读取转换配置
        reloadTransformConfig()
        ShortcutManager.setListener(this)
        // Registered without a handler, so sensor callbacks arrive on the main thread alongside
        // the UI reads of deviceAzimuth.
        rotationVectorSensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        // Reopens the camera dropped in onPause, but only when AR mode is still on and the preview
        // surface exists.
        if (arMode && textureViewAvailable) {
            openCamera()
        }
    }

    /**
     * Unregistering sensor and shortcut listeners stops heading updates and key actions while the
     * screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        ShortcutManager.setListener(null)
        sensorManager.unregisterListener(this)
        // Outside AR mode there is no open camera, so only the AR case closes here; onDestroy
        // closes unconditionally.
        if (arMode) {
            closeCamera()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // closeCamera tolerates null handles and a stopped thread, so calling it again after
        // onPause is harmless.
        closeCamera()
    }

    // 音量键/蓝牙按键 → 快捷操作
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean =
        ShortcutManager.handleKeyEvent(this, keyCode) || super.onKeyDown(keyCode, event)

    /**
     * Next and previous use the same wrapping as the on-screen arrows; unknown action codes are
     * ignored.
     */
    override fun onShortcutAction(action: Int) {
        when (action) {
            ShortcutManager.ACTION_COLLECT -> saveCurrentPosition()
            ShortcutManager.ACTION_NEXT_POINT -> switchTarget(1)
            ShortcutManager.ACTION_PREV_POINT -> switchTarget(-1)
            ShortcutManager.ACTION_TOGGLE_TTS -> binding.btnSpeak.performClick()
        }
    }

    // ==================== 右上角菜单 ====================

    private fun showPopupMenu() {
        // Rebuilt on every open so the AR check mark and the reference-direction label show the
        // current values.
        val popup = PopupMenu(this, binding.btnMenu)
        popup.menuInflater.inflate(R.menu.menu_point_stakeout, popup.menu)
        popup.menu.findItem(R.id.action_ar_stakeout)?.isChecked = arMode
        // 动态添加参考方向菜单项
        val refDirName = when (refDir) {
            RefDir.NORTH -> "北"
            RefDir.POINT -> "目标点"
            RefDir.SUN -> "太阳"
        }
        // Items 2001 and 2002 are added at runtime and matched by these raw values below, so they
        // must stay distinct from the inflated menu resource ids.
        popup.menu.add(0, 2001, 0, "参考方向: $refDirName")
        popup.menu.add(0, 2002, 0, "语音与快捷键")
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_switch_target -> {
                    showPointSelectionDialog()
                    true
                }
                R.id.action_manual_input -> {
                    showManualInputDialog()
                    true
                }
                R.id.action_ar_stakeout -> {
                    toggleArMode()
                    true
                }
                2001 -> {
                    showRefDirDialog()
                    true
                }
                2002 -> {
                    showVoiceKeySettings(this)
                    true
                }
                // Same confirm flow as btnStakeoutDone in setupButtons.
                R.id.action_stakeout_done -> {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.stakeout_arrived_title)
                        .setMessage(R.string.stakeout_arrived_message)
                        .setPositiveButton("保存并完成") { _, _ ->
                            saveCurrentPosition()
                            finish()
                        }
                        .setNegativeButton("取消", null)
                        .show()
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /**
     * Labels are matched to RefDir.values() by position, so their order must follow the enum's
     * declaration order for checkedIndex and the selected value to agree.
     */
    private fun showRefDirDialog() {
        val dirs = arrayOf("北（真北方向）", "目标点（目标方位角）", "太阳（太阳方位角）")
        val checkedIndex = RefDir.values().indexOf(refDir)
        AlertDialog.Builder(this)
            .setTitle("选择参考方向")
            .setSingleChoiceItems(dirs, checkedIndex) { dialog, which ->
                refDir = RefDir.values()[which]
                Toast.makeText(this, "参考方向: ${dirs[which]}", Toast.LENGTH_SHORT).show()
                // The new direction takes effect on the next RTK update, when updateOffsetDisplay
                // recomputes refAzimuth.
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 太阳方位角计算（简化版） ====================

    private fun calculateSunAzimuth(lat: Double, lon: Double): Double {
        // 简化算法：返回一个随时间变化的估算值
        val calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"))
        // Reads the current UTC time on each call, returning degrees clockwise from north for the
        // given latitude and longitude in degrees.
        val dayOfYear = calendar.get(java.util.Calendar.DAY_OF_YEAR)
        // Fractional UTC hour, for example 06:30:00 gives 6.5.
        val hourUTC = calendar.get(java.util.Calendar.HOUR_OF_DAY) +
                calendar.get(java.util.Calendar.MINUTE) / 60.0 +
                calendar.get(java.util.Calendar.SECOND) / 3600.0

        // 太阳赤纬（简化）
        val declination = 23.45 * Math.sin(Math.toRadians(360.0 * (dayOfYear + 284) / 365.0))

        // 太阳时角
        val localTime = (hourUTC + lon / 15.0 + 24.0) % 24.0
        // 15° per hour from local solar noon. Example: 15:00 local gives +45°, and morning hours give negative
        // angles.
        val hourAngle = (localTime - 12.0) * 15.0

        // Everything below uses radians; only the final azimuth is converted back to degrees.
        val latRad = Math.toRadians(lat)
        val decRad = Math.toRadians(declination)
        val haRad = Math.toRadians(hourAngle)

        // 太阳高度角
        val sinAlt = Math.sin(latRad) * Math.sin(decRad) +
                Math.cos(latRad) * Math.cos(decRad) * Math.cos(haRad)
        // Altitude angle from the spherical-triangle relation; only its cosine and sine are used
        // in the azimuth formula below.
        val alt = Math.asin(sinAlt)

        // 方位角
        val cosAz = (Math.sin(decRad) - Math.sin(latRad) * sinAlt) /
                (Math.cos(alt) * Math.cos(latRad))
        // Clamping keeps rounding that pushes the ratio slightly beyond ±1 from turning acos into
        // NaN.
        val az = Math.acos(cosAz.coerceIn(-1.0, 1.0))

        // 修正象限
        val azimuth = if (hourAngle > 0) {
            // az is 0..π, so positive hour angles give 180..360° and non-positive ones 0..180°.
            Math.toDegrees(2 * Math.PI - az)
        } else {
            Math.toDegrees(az)
        }

        // 归一化 0-360
        var result = azimuth
        // Both branches already land in 0..360; the second check maps exactly 360, reached when az
        // is 0 with a positive hour angle, back to 0.
        if (result < 0) result += 360.0
        if (result >= 360.0) result -= 360.0
        return result
    }

    // ==================== Intent 参数解析 ====================

    private fun parseIntent() {
        // -1 and NaN stand for absent extras, and each path below checks for them.
        val targetId = intent.getLongExtra(EXTRA_TARGET_ID, -1L)
        val targetName = intent.getStringExtra(EXTRA_TARGET_NAME)
        val targetNorth = intent.getDoubleExtra(EXTRA_TARGET_NORTH, Double.NaN)
        val targetEast = intent.getDoubleExtra(EXTRA_TARGET_EAST, Double.NaN)
        val targetElevation = intent.getDoubleExtra(EXTRA_TARGET_ELEVATION, Double.NaN)

        // 优先检查是否有目标点ID列表传入
        val targetIds = intent.getLongArrayExtra(EXTRA_TARGET_LIST_IDS)

        lifecycleScope.launch {
            // The id list wins over single coordinates; with neither present the empty-target
            // dialog is shown.
            if (targetIds != null && targetIds.isNotEmpty()) {
                val targets = withContext(Dispatchers.IO) {
                    // filter walks getAllList(), so targetList follows database order rather than the
                    // order of the id array, and repeated ids appear once.
                    stakeoutDao.getAllList().filter { it.id in targetIds }
                }
                // Ids that match no stored target are dropped, so an all-stale list ends here as
                // if none was passed.
                if (targets.isEmpty()) {
                    showEmptyTargetDialog()
                    return@launch
                }
                targetList = targets
                // A missing or unmatched selected id gives -1 from indexOfFirst, which becomes 0
                // so the first listed target loads.
                currentIndex = targets.indexOfFirst { it.id == targetId }.coerceAtLeast(0)
                loadTargetFromStakeoutTarget(targets[currentIndex])
            } else if (!targetNorth.isNaN() && !targetEast.isNaN()) {
                // 单个目标点坐标
                targetPoint = SurveyPoint(
                    name = targetName ?: "",
                    north = targetNorth,
                    east = targetEast,
                    elevation = if (targetElevation.isNaN()) 0.0 else targetElevation
                )
                // The single-target path leaves targetList empty, so next and previous only show
                // the no-list toast; missing elevation becomes 0.0.
                hasArrived = false
                updateTargetCoordDisplay()
            } else {
                showEmptyTargetDialog()
            }
        }
    }

    /**
     * Cancelling leaves the screen open with no target, so only the current position and status
     * bar update.
     */
    internal fun showEmptyTargetDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.title_point_stakeout)
            .setMessage("当前待放样点列表为空。\n请选择操作：")
            .setPositiveButton("手动输入坐标") { _, _ ->
                showManualInputDialog()
            }
            .setNegativeButton("去点库添加") { _, _ ->
                // 跳转到点库页面添加待放样点
                startActivity(Intent(this, PointLibraryActivity::class.java))
            }
            .setNeutralButton("取消", null)
            .show()
    }

    // ==================== 按钮设置 ====================

    private fun setupButtons() {
        // 上一个目标
        binding.btnPrevTarget.setOnClickListener {
            // Both arrows go through switchTarget, which wraps at the ends of the list.
            switchTarget(-1)
        }

        // 下一个目标
        binding.btnNextTarget.setOnClickListener {
            switchTarget(1)
        }

        // 保存当前位置（底部按钮）
        binding.btnSavePosition.setOnClickListener {
            saveCurrentPosition()
        }

        // 放样完成按钮
        binding.btnStakeoutDone.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(R.string.stakeout_arrived_title)
                .setMessage(R.string.stakeout_arrived_message)
                .setPositiveButton("保存并完成") { _, _ ->
                    saveCurrentPosition()
                    finish()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Wraps around the list: with 3 targets, index 0 and delta -1 gives 2, and index 2 and delta
     * +1 gives 0; after manual input (index -1) counting starts from 0.
     */
    private fun switchTarget(delta: Int) {
        if (targetList.isEmpty()) {
            Toast.makeText(this, R.string.stakeout_no_target_list, Toast.LENGTH_SHORT).show()
            return
        }

        val base = if (currentIndex < 0) 0 else currentIndex
        val newIndex = when {
            targetList.isEmpty() -> 0
            else -> {
                val next = base + delta
                when {
                    next < 0 -> targetList.lastIndex // 循环到末尾
                    next > targetList.lastIndex -> 0 // 循环到开头
                    else -> next
                }
            }
        }

        currentIndex = newIndex
        val target = targetList[newIndex]
        // Loading also clears arrival state and graded feedback, so each target starts fresh.
        loadTargetFromStakeoutTarget(target)

    }

    /**
     * Only name, design code and north/east/elevation are copied; the other SurveyPoint fields
     * keep their defaults, and those decide which branch ensureTargetInPlaneCoords takes.
     */
    internal fun loadTargetFromStakeoutTarget(target: StakeoutTarget) {
        targetPoint = SurveyPoint(
            name = target.name,
            code = target.designCode,
            north = target.north,
            east = target.east,
            elevation = target.elevation
        )
        hasArrived = false
        // Clears the navigation view's arrived look and restarts the beep grading so the previous
        // target's state does not carry over.
        updateArrivedState(false)
        SoundManager.resetGradedFeedback()
        updateTargetCoordDisplay()
    }

    // ==================== ViewModel 观察 ====================

    private fun observeViewModel() {
        // repeatOnLifecycle stops collecting when the activity drops below STARTED and starts a
        // new collection on return, so hidden screens do no offset work.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    updateCurrentPosition(state)
                    updateStatusBar(state)
                    updateOffsetDisplay(state)
                }
            }
        }
    }

    // ==================== 坐标转换 ====================

    private fun loadTransformConfig() {
        // Kept as a separate entry point for onCreate; it does the same read as onResume.
        reloadTransformConfig()
    }

    /**
     * 重新从数据库读取坐标转换配置。
     */
    private fun reloadTransformConfig() {
        // The read runs on Dispatchers.IO and the result is applied back on the main dispatcher of
        // lifecycleScope.
        lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) {
                loadActiveTransformConfig()
            }

            // 新旧配置均为空时不更新
            if (config != null || transformConfig != null) {
                transformConfig = config
                // Redraws the target in the new plane; the offset panels catch up on the next RTK
                // state.
                if (targetPoint != null) {
                    updateTargetCoordDisplay()
                }
            }
        }
    }

    /**
     * Without a config the input comes back unchanged, so index 0 is latitude and index 1
     * longitude, which is why callers switch to 8-decimal formats.
     */
    private fun currentPositionToPlane(lat: Double, lon: Double, altitude: Double): DoubleArray {
        val config = transformConfig
        return if (config != null) {
            viewModel.getShiftedPlanePosition(lat, lon, altitude, config)
        } else {
            doubleArrayOf(lat, lon, altitude)
        }
    }

    // ==================== 数据更新 ====================

    internal fun updateCurrentPosition(state: RtkState) {
        // A missing position and exactly 0,0 latitude/longitude are both treated as no fix.
        val pos = state.position
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
            return
        }

        val coords = currentPositionToPlane(
            pos.latitude, pos.longitude, pos.altitude
        )
        val hasConfig = transformConfig != null
        // 4 decimals for projected metres, 8 for degrees; the same format is used for east.
        val northFmt = if (hasConfig) "%.4f" else "%.8f"
        binding.tvCurrentNorth.text = "N: ${String.format(northFmt, coords[0])}"
        binding.tvCurrentEast.text = "E: ${String.format(northFmt, coords[1])}"
        binding.tvCurrentHeight.text = String.format("H: %.3f", coords[2])
    }

    /**
     * The label and background come from the fix type, with NO_FIX when there is no position;
     * color strings are parsed on every update.
     */
    internal fun updateStatusBar(state: RtkState) {
        val pos = state.position
        val fixType = pos?.fixType ?: FixType.NO_FIX

        binding.tvFixType.text = fixType.displayName
        binding.tvFixType.setBackgroundColor(android.graphics.Color.parseColor(fixType.color))

        if (pos != null) {
            binding.tvSats.text = "卫星:${pos.satellitesUsed}"
            // A latError of zero or below shows as unknown.
            binding.tvAcc.text = if (pos.latError > 0) {
                String.format("精度:%.3fm", pos.latError)
            } else "精度:--"
        } else {
            binding.tvSats.text = "卫星:--"
            binding.tvAcc.text = "精度:--"
        }
    }

    /**
     * Runs on every collected RTK state: it converts both points to a common frame, computes the
     * offset, updates every guidance view, then the feedback and arrival check, returning early
     * without a target or a non-zero fix.
     */
    internal fun updateOffsetDisplay(state: RtkState) {
        val target = targetPoint ?: return
        val pos = state.position ?: return

        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        val config = transformConfig

        // 将目标点坐标统一转换为投影平面坐标（与 currentPosition 一致）
        val targetNEH = ensureTargetInPlaneCoords(target, config)
        val targetN = targetNEH[0]
        val targetE = targetNEH[1]
        val targetH = targetNEH[2]

        val offset: StakeoutOffset
        // With a config both points are plane coordinates in metres, so the offset is a plain
        // difference.
        if (config != null) {
            // 有转换配置：当前位置转到投影平面 + 目标点已是投影平面坐标
            val currentPlane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
            offset = CoordinateTransformer.calculateStakeoutOffset(
                currentN = currentPlane[0],
                currentE = currentPlane[1],
                currentElev = currentPlane[2],
                targetN = targetN,
                targetE = targetE,
                targetElev = targetH
            )
        } else {
            // 无转换配置：都用 WGS84 经纬度（近似计算）
            val dN = targetN - pos.latitude
            val dE = targetE - pos.longitude
            val dH = targetH - pos.altitude
            // The current point is passed as the origin and the metre differences as the target,
            // so the result equals the scaled differences.
            offset = CoordinateTransformer.calculateStakeoutOffset(
                currentN = 0.0,
                currentE = 0.0,
                currentElev = 0.0,
                targetN = dN * 111320.0,  // 度 → 米（近似）
                targetE = dE * 111320.0 * Math.cos(Math.toRadians(pos.latitude)),
                targetElev = dH
            )
        }

        // 更新水平距离
        binding.tvDist.text = "距离: ${String.format("%.3f", offset.horizontalDist)} m"
        // Distance color uses the same good and warning thresholds as the per-axis values.
        binding.tvDist.setTextColor(getOffsetColor(offset.horizontalDist))

        // 更新第一导航块：N方向（前后）
        val dN = offset.deltaNorth
        binding.ivNav1.setImageResource(R.drawable.navigation_up_mark)
        // The up arrow is mirrored vertically for negative deltaNorth; zero counts as north.
        binding.ivNav1.scaleY = if (dN >= 0) 1f else -1f
        binding.tvNavLabel1.text = if (dN >= 0) "向北" else "向南"
        binding.tvNavValue1.text = "${String.format("%.3f", abs(dN))} m"
        binding.tvNavValue1.setTextColor(getOffsetColor(abs(dN)))

        // 更新第二导航块：E方向（左右）
        val dE = offset.deltaEast
        binding.ivNav2.setImageResource(R.drawable.navigation_right_mark)
        // The right arrow is mirrored horizontally for negative deltaEast, labelled west; zero
        // counts as east.
        binding.ivNav2.scaleX = if (dE >= 0) 1f else -1f
        binding.tvNavLabel2.text = if (dE >= 0) "向东" else "向西"
        binding.tvNavValue2.text = "${String.format("%.3f", abs(dE))} m"
        binding.tvNavValue2.setTextColor(getOffsetColor(abs(dE)))

        // 更新第三导航块：H方向（填/挖）
        val dHeight = offset.deltaElevation
        // Non-negative deltaElevation is labelled fill and negative cut, with the magnitude shown
        // unsigned.
        binding.tvFillCutLabel.text = if (dHeight >= 0) "填" else "挖"
        binding.tvFillCut.text = "${String.format("%.3f", abs(dHeight))} m"
        binding.tvFillCut.setTextColor(getOffsetColor(abs(dHeight)))
        binding.ivFillCut.setImageResource(if (dHeight >= 0) R.drawable.nav_mark_fill else R.drawable.nav_mark_cut)
        // 底部设计高 = 目标点投影平面高程
        binding.tvDesignElev.text = "${String.format("%.3f", targetH)} m"

        // 计算参考方向角
        val refAzimuth = when (refDir) {
            // NORTH follows the phone's heading, POINT uses the target bearing so the difference
            // below is 0, and SUN recomputes the sun azimuth on every update.
            RefDir.NORTH -> deviceAzimuth.toDouble()
            RefDir.POINT -> offset.azimuth
            RefDir.SUN -> calculateSunAzimuth(pos.latitude, pos.longitude)
        }

        // 更新 AzimuthCompass：refAngle=参考方向角，targetAngle=目标方位角相对参考方向的差值
        val refAngleRad = Math.toRadians(refAzimuth)
        // Difference normalised into 0..360 for bearings in that range: target 10° with reference
        // 350° gives (10 - 350 + 360) % 360 = 20°.
        val targetAngleDiff = (offset.azimuth - refAzimuth + 360.0) % 360.0
        val targetAngleRad = Math.toRadians(targetAngleDiff)
        // Both angles go in as radians: the reference itself and the target relative to it.
        binding.navCompass.updateAngle(refAngleRad, targetAngleRad)

        // Shown in the navigation view with 3 decimals, whatever the frame of targetN and targetE.
        val targetCoordText = String.format("N:%.3f E:%.3f", targetN, targetE)

        // 更新导航视图
        binding.navView.setOffset(
            deltaNorth = offset.deltaNorth,
            deltaEast = offset.deltaEast,
            deltaHeight = offset.deltaElevation,
            azimuth = offset.azimuth,
            deviceAzimuth = deviceAzimuth,
            targetCoord = targetCoordText
        )

        // 大指南针模式：更新方向箭头
        if (compassMode) {
            // The big compass is only fed while visible, so after switching modes it shows stale
            // angles until the next RTK state.
            val dirRad = Math.toRadians(offset.azimuth)
            val refRad = Math.toRadians(refAzimuth)
            binding.bigCompass.updateDir(dirRad, refRad)
        }

        // 分级蜂鸣反馈
        SoundManager.triggerGradedFeedback(offset.horizontalDist)

        // TTS语音引导（如果启用）
        if (speakEnabled) {
            // Chainage is fixed at 0, and the horizontal distance is passed both as offset and as
            // distance; spoken on every update while speech is on.
            TtsManager.speakStakeout(
                this,
                chainage = 0.0,  // 不区分南北，用带符号的差值在面板显示
                offset = offset.horizontalDist,
                fillCut = offset.deltaElevation,
                distance = offset.horizontalDist
            )
        }

        // 检查是否完成
        checkStakeoutComplete(offset, pos.fixType)
    }

    /**
     * Comparisons are strict: 0.015 takes the first color, 0.03 the second, and exactly 0.05 the
     * third.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < GOOD_THRESHOLD -> android.graphics.Color.parseColor("#4CAF50")
            offset < WARNING_THRESHOLD -> android.graphics.Color.parseColor("#FFC107")
            else -> android.graphics.Color.parseColor("#F44336")
        }
    }

    /**
     * Called on every update by checkStakeoutComplete and on each target load.
     */
    private fun updateArrivedState(arrived: Boolean) {
        // arrived 变化时不做额外 UI 操作，导航视图内部处理
        binding.navView.setArrived(arrived)
    }

    // ==================== 大指南针模式切换 ====================

    private fun toggleCompassMode() {
        // Only the visibility of the two views is swapped; both keep their state.
        compassMode = !compassMode
        if (compassMode) {
            // 切换到大指南针模式：隐藏导航视图，显示大指南针
            binding.navView.visibility = View.GONE
            binding.bigCompass.visibility = View.VISIBLE
            Toast.makeText(this, "大罗盘模式", Toast.LENGTH_SHORT).show()
        } else {
            // 切换到地图导航模式：隐藏大指南针，显示导航视图
            binding.bigCompass.visibility = View.GONE
            binding.navView.visibility = View.VISIBLE
            Toast.makeText(this, "地图导航模式", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Arrival needs every axis under 0.02 m and an RTK_FIXED solution: dN 0.01, dE 0.015, dH 0.03
     * fails on height, and any other fix type fails regardless of offset.
     */
    private fun checkStakeoutComplete(offset: StakeoutOffset, fixType: FixType?) {
        val isArrived = abs(offset.deltaNorth) < ARRIVE_THRESHOLD &&
                abs(offset.deltaEast) < ARRIVE_THRESHOLD &&
                abs(offset.deltaElevation) < ARRIVE_THRESHOLD &&
                fixType == FixType.RTK_FIXED

        updateArrivedState(isArrived)

        // Edge-triggered: the dialog and arrival sound fire once on entering tolerance; leaving
        // resets the latch, so coming back in shows them again.
        if (isArrived && !hasArrived) {
            hasArrived = true

            // 计算水平距离用于到达反馈
            val horizontalDist = Math.sqrt(
                offset.deltaNorth * offset.deltaNorth + offset.deltaEast * offset.deltaEast
            )
            SoundManager.triggerArriveFeedback(horizontalDist)

            // 弹出提示
            AlertDialog.Builder(this)
                .setTitle(R.string.stakeout_arrived_title)
                .setMessage(R.string.stakeout_arrived_message)
                .setPositiveButton("保存并继续") { _, _ ->
                    saveCurrentPosition()
                }
                .setNegativeButton("取消", null)
                .setNeutralButton("完成放样") { _, _ ->
                    saveCurrentPosition()
                    finish()
                }
                .show()
        } else if (!isArrived && hasArrived) {
            // Reset so a later re-entry counts as a new arrival.
            hasArrived = false
        }
    }

    /**
     * Shows the target in the same frame as the current position, so the two panels can be
     * compared directly.
     */
    private fun updateTargetCoordDisplay() {
        val target = targetPoint ?: return
        val config = transformConfig

        // 将目标点坐标统一转换为投影平面坐标（与 currentPosition 一致）
        val displayNEH = ensureTargetInPlaneCoords(target, config)
        val displayN = displayNEH[0]
        val displayE = displayNEH[1]
        val displayH = displayNEH[2]

        binding.tvTargetName.text = "目标: ${target.name}"
        val hasConfig = config != null
        // Same precision rule as updateCurrentPosition: 4 decimals with a config, 8 without.
        val displayNFmt = if (hasConfig) "%.4f" else "%.8f"
        binding.tvTargetNorth.text = "N: ${String.format(displayNFmt, displayN)}"
        binding.tvTargetEast.text = "E: ${String.format(displayNFmt, displayE)}"
        binding.tvTargetHeight.text = "H: ${String.format("%.3f", displayH)}"
    }

    /**
     * True only for points tagged WGS84 whose north/east fall in latitude and longitude ranges,
     * meaning they hold degrees rather than metres.
     */
    private fun isWgs84Point(point: SurveyPoint): Boolean {
        if (point.coordSystem != CoordSystem.WGS84) return false
        val lat = point.north
        val lon = point.east
        return lat in -90.0..90.0 && lon in -180.0..180.0
    }

    /**
     * 确保目标点坐标是投影平面坐标。
     *
     * 优先使用经纬度尝试正向投影，其次在 north/east 为 WGS84 经纬度时投影，
     * 否则直接使用 north/east（假定已是投影坐标）。
     */
    private fun ensureTargetInPlaneCoords(
        target: SurveyPoint,
        config: TransformConfig?
    ): DoubleArray {
        // 优先使用经纬度做最准确的坐标转换
        if ((target.latitude != 0.0 || target.longitude != 0.0) && config != null) {
            // First choice is the stored latitude/longitude with a config; conversion errors are
            // swallowed and the next rule is tried.
            try {
                return viewModel.getShiftedPlanePosition(
                    target.latitude, target.longitude, target.altitude, config
                )
            } catch (_: Exception) {
                // 转换失败，继续
            }
        }
        // 若经纬度无效或无配置，检查 north/east 是否看起来像 WGS84 坐标
        if (isWgs84Point(target) && config != null) {
            // Second choice projects north/east as latitude/longitude when the point is tagged
            // WGS84 and in range, as manual BLH input without a config stores it.
            try {
                return viewModel.getShiftedPlanePosition(
                    target.north, target.east, target.elevation, config
                )
            } catch (_: Exception) {
                // 继续
            }
        }
        // 无效转换或无配置 -> 假定 north/east/elevation 已是平面坐标
        return doubleArrayOf(target.north, target.east, target.elevation)
    }

    // ==================== 工具方法 ====================

    private fun saveCurrentPosition() {
        // Reads the latest RTK state once; the dialog closure keeps this pos, so the saved
        // coordinates are from when the dialog opened, not when Save is pressed.
        val state = viewModel.rtkState.value
        val pos = state.position
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show()
            return
        }

        // Defaults to STK_ plus the target name, or the last five digits of the clock in
        // milliseconds without a target, for example ...1234567 gives STK_34567.
        val defaultName = "STK_${targetPoint?.name ?: System.currentTimeMillis() % 100000}"

        val etName = EditText(this).apply { hint = "点名"; setText(defaultName) }
        val etCode = EditText(this).apply { hint = "编码（可选）" }

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(etName)
            addView(etCode)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.stakeout_save_current)
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val pointName = etName.text.toString().ifEmpty { defaultName }
                // An empty code is stored as an empty string.
                val designCode = etCode.text.toString()

                // Converted only when Save is pressed, with whatever config is active at that
                // moment.
                val coords = currentPositionToPlane(
                    pos.latitude, pos.longitude, pos.altitude
                )
                // Stores both the raw geodetic fix and the plane values; without a config
                // north/east hold degrees and the point is tagged WGS84.
                val point = SurveyPoint(
                    name = pointName,
                    code = designCode,
                    latitude = pos.latitude,
                    longitude = pos.longitude,
                    altitude = pos.altitude,
                    north = coords[0],
                    east = coords[1],
                    elevation = coords[2],
                    coordSystem = transformConfig?.targetSystem ?: CoordSystem.WGS84,
                    fixType = pos.fixType?.displayName ?: "",
                    satellites = pos.satellitesUsed,
                    hdop = pos.hdop,
                    accuracy = pos.latError,
                    timestamp = System.currentTimeMillis()
                )

                // The insert runs on IO, and the toast appears only after it returns.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { surveyPointDao.insert(point) }
                    Toast.makeText(this@PointStakeoutActivity, "已保存: $pointName", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 手动输入坐标 ====================

    private fun showManualInputDialog() {
        // Builds the form in code: type spinner, config label, name and three numeric fields; the
        // target is only replaced after validation passes.
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }

        // 坐标类型选择 Spinner
        val coordTypeSpinner = Spinner(this).apply {
            // Index 0 means NEH and 1 means BLH; the confirm handler treats every index other than
            // 1 as NEH.
            val types = arrayOf("NEH（平面坐标）", "BLH（经纬度）")
            adapter = ArrayAdapter(this@PointStakeoutActivity, android.R.layout.simple_spinner_item, types).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        }

        // 点名
        val etName = EditText(this).apply { hint = "点名" }

        // 坐标输入框（两行坐标 + 一行高程）
        val etInput1 = EditText(this).apply { hint = "N 北坐标 (m)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etInput2 = EditText(this).apply { hint = "E 东坐标 (m)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        val etHeight = EditText(this).apply { hint = "H 高程 (m)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }

        // 显示当前坐标系配置信息
        val configLabel = TextView(this).apply {
            // Describes the config active when the dialog opens; changes made later are not shown
            // here.
            val cfg = transformConfig
            text = if (cfg != null) {
                "工程坐标系: ${cfg.targetSystem.displayName} L0=${AngleUtils.decimalToDmsString(cfg.centralMeridian)}°"
            } else {
                "未配置工程参数，使用WGS84经纬度"
            }
            setPadding(0, 8, 0, 8)
            textSize = 12f
            setTextColor(0xFF666666.toInt())
        }

        layout.addView(createLabel("坐标类型"))
        layout.addView(coordTypeSpinner)
        layout.addView(configLabel)
        layout.addView(createLabel("点名"))
        layout.addView(etName)

        // 当选择变化时更新提示
        coordTypeSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            // Only the hints change; the fields are read according to the spinner position at
            // confirm time.
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: android.view.View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        etInput1.hint = "N 北坐标 (m)"
                        etInput2.hint = "E 东坐标 (m)"
                    }
                    1 -> {
                        etInput1.hint = "BLH 纬度 (°)"
                        etInput2.hint = "BLH 经度 (°)"
                    }
                }
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        layout.addView(createLabel("坐标值"))
        layout.addView(etInput1)
        layout.addView(etInput2)
        layout.addView(etHeight)

        AlertDialog.Builder(this)
            .setTitle("手动输入放样坐标")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val name = etName.text.toString().ifEmpty { "手动点" }
                // Read at confirm time, so switching the spinner after typing changes how the
                // values are parsed.
                val isNEH = coordTypeSpinner.selectedItemPosition != 1

                // BLH fields accept DMS strings; NEH fields are plain decimals. Blank or
                // unparsable input yields null and aborts below.
                val v1 = if (isNEH) etInput1.text.toString().trim().toDoubleOrNull() else parseDmsOrDecimal(etInput1.text.toString())
                val v2 = if (isNEH) etInput2.text.toString().trim().toDoubleOrNull() else parseDmsOrDecimal(etInput2.text.toString())
                // A blank or unparsable height gives null, which becomes 0.0 in every branch
                // below.
                val h = etHeight.text.toString().toDoubleOrNull()

                if (v1 == null || v2 == null) {
                    Toast.makeText(this, "请输入有效的坐标值", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                val cfg = transformConfig

                // 构建目标点
                val target: SurveyPoint
                // Three cases: plane input is stored as is, BLH without a config is stored as
                // WGS84 degrees, and BLH with a config is projected now.
                when {
                    // Latitude and longitude are zeroed, so ensureTargetInPlaneCoords falls
                    // through to the raw north/east/elevation.
                    isNEH -> {
                        // 用户输入平面坐标 → 直接存入 NEH 字段
                        target = SurveyPoint(
                            name = name,
                            latitude = 0.0,
                            longitude = 0.0,
                            altitude = 0.0,
                            north = v1,
                            east = v2,
                            elevation = h ?: 0.0,
                            coordSystem = cfg?.targetSystem ?: CoordSystem.LOCAL
                        )
                    }
                    // Degrees go into both the geodetic fields and north/east, so the point can
                    // still be projected if a config is loaded later.
                    cfg == null -> {
                        // 无转换配置：视为 WGS84 经纬度
                        target = SurveyPoint(
                            name = name,
                            latitude = v1,
                            longitude = v2,
                            altitude = h ?: 0.0,
                            north = v1,
                            east = v2,
                            elevation = h ?: 0.0,
                            coordSystem = CoordSystem.WGS84
                        )
                    }
                    else -> {
                        // 有转换配置，从经纬度转换为投影平面坐标
                        try {
                            // A projection error aborts with a toast and leaves the previous
                            // target in place.
                            val plane = viewModel.getShiftedPlanePosition(
                                v1, v2, h ?: 0.0, cfg
                            )
                            target = SurveyPoint(
                                name = name,
                                latitude = v1,
                                longitude = v2,
                                altitude = h ?: 0.0,
                                north = plane[0],
                                east = plane[1],
                                elevation = plane[2],
                                coordSystem = cfg.targetSystem
                            )
                        } catch (e: Exception) {
                            Toast.makeText(this, "坐标转换失败: ${e.message}", Toast.LENGTH_SHORT).show()
                            return@setPositiveButton
                        }
                    }
                }

                // The manual target replaces the current one but targetList is kept; with index -1
                // the next arrow moves to index 1 and the previous arrow to the last entry.
                targetPoint = target
                hasArrived = false
                currentIndex = -1
                updateTargetCoordDisplay()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Small caption placed above each group of fields in the manual input form.
     */
    private fun createLabel(text: String): TextView {
        return TextView(this).apply {
            this.text = text
            setPadding(0, 12, 0, 4)
            setTextColor(0xFF999999.toInt())
            textSize = 12f
        }
    }

    /** 尝试解析 DMS 或十进制度字符串 */
    private fun parseDmsOrDecimal(text: String): Double? {
        // DMS parsing is tried before plain decimal degrees; blank text gives null, which the
        // caller turns into an invalid-input toast.
        if (text.isBlank()) return null
        // 优先尝试 DMS 格式
        val dms = AngleUtils.dmsStringToDecimal(text)
        if (dms != null) return dms
        // 其次尝试纯十进制度
        return text.toDoubleOrNull()
    }

    /**
     * Lists all stored stakeout targets followed by all survey points; both reads finish before
     * the dialog is built.
     */
    private fun showPointSelectionDialog() {
        lifecycleScope.launch {
            val db = SurveyDatabase.getInstance(this@PointStakeoutActivity)
            val targets = withContext(Dispatchers.IO) { db.stakeoutTargetDao().getAllList() }
            val surveyPoints = withContext(Dispatchers.IO) { db.surveyPointDao().getAllList() }

            // 合并选项列表
            val items = mutableListOf<String>()
            // Kept parallel to items, so the clicked index picks the matching source object.
            val targetSources = mutableListOf<Any>()

            targets.forEach { t ->
                items.add("[放样] %s  N=%.4f E=%.4f H=%.3f".format(t.name, t.north, t.east, t.elevation))
                targetSources.add(t)
            }
            surveyPoints.forEach { s ->
                items.add("[测量] %s  N=%.4f E=%.4f H=%.3f".format(s.name, s.north, s.east, s.elevation))
                targetSources.add(s)
            }

            // With both tables empty only a toast is shown and the current target stays.
            if (items.isEmpty()) {
                Toast.makeText(this@PointStakeoutActivity, "暂无可选点", Toast.LENGTH_SHORT).show()
                return@launch
            }

            AlertDialog.Builder(this@PointStakeoutActivity)
                .setTitle("选择放样目标点")
                .setItems(items.toTypedArray()) { _, which ->
                    val source = targetSources[which]
                    // Each source type sets up the target differently; stakeout targets join the
                    // navigation list.
                    when (source) {
                        is StakeoutTarget -> {
                            // 切换到对应目标
                            val newList = targetList.toMutableList()
                            newList.add(source)
                            targetList = newList
                            currentIndex = targetList.lastIndex
                            loadTargetFromStakeoutTarget(source)
                        }
                        is SurveyPoint -> {
                            // The survey point is used as is, keeping its latitude/longitude, so
                            // ensureTargetInPlaneCoords can project it when a config exists.
                            targetPoint = source
                            hasArrived = false
                            currentIndex = -1
                            updateTargetCoordDisplay()
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    // ==================== AR 放样（摄像头叠加层） ====================

    private fun toggleArMode() {
        // Without camera permission this only requests it and returns; the permission callback
        // calls this method again, and arMode is still false then, so AR turns on.
        if (!arMode) {
            // 检查相机权限
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                return
            }
            arMode = true
            // Making the view visible lets its surface get created, and the surface listener then
            // opens the camera if it was not opened here.
            binding.textureCamera.visibility = View.VISIBLE
            if (textureViewAvailable) {
                openCamera()
            }
            // 地图图层保持显示，叠加在相机画面上
        } else {
            // The camera closes before the view is hidden so the session does not outlive its
            // surface.
            arMode = false
            closeCamera()
            binding.textureCamera.visibility = View.GONE
            // 地图图层不变动
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a granted camera request re-enters toggleArMode; every other result shows the
        // permission toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleArMode()
        } else {
            Toast.makeText(this, "需要相机权限才能使用AR放样", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The handler runs capture-session callbacks and the repeating preview request off the main
     * thread.
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground")
        backgroundThread?.start()
        // The looper is ready once start() returns, so building the Handler right away is valid.
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    /**
     * quitSafely lets pending messages finish; the fields are cleared only if join completes
     * without interruption.
     */
    private fun stopBackgroundThread() {
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (e: InterruptedException) {
            // ignore
        }
    }

    /**
     * Prefers the first back-facing lens and otherwise takes the first camera listed; cameraId
     * keeps its value across calls, so a later call skips the search result if one was already
     * stored.
     */
    private fun openCamera() {
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val ids = cameraManager.cameraIdList
            for (id in ids) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id
                    break
                }
            }

            if (cameraId == null) {
                if (cameraManager.cameraIdList.isNotEmpty()) {
                    cameraId = cameraManager.cameraIdList[0]
                }
            }

            if (cameraId == null) {
                Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show()
                return
            }

            startBackgroundThread()

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return
            }

            // cameraId is non-null here because of the check above. Callbacks are delivered on
            // the main thread, which outlives the camera thread that closeCamera stops.
            synchronized(this) { cameraRequested = true }
            // The open completes asynchronously in stateCallback, which stores the device and
            // builds the preview.
            cameraManager.openCamera(cameraId!!, stateCallback, null)
        } catch (e: Exception) {
            // Camera access errors, including a missing permission, end here as a toast and leave
            // the camera closed.
            Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * These callbacks run on the main thread.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        // If closeCamera ran between the request and this callback, cameraRequested is false and
        // the new device is closed at once instead of being kept.
        override fun onOpened(cd: CameraDevice) {
            synchronized(this@PointStakeoutActivity) {
                if (!cameraRequested) {
                    cd.close()
                    return
                }
                cameraDevice = cd
            }
            // Called outside the lock; it checks again that the device and surface still exist.
            createCameraPreviewSession()
        }

        // The device is closed and dropped; AR mode stays on, so the next resume tries to open it
        // again.
        override fun onDisconnected(cd: CameraDevice) {
            cd.close()
            cameraDevice = null
        }

        // Error codes are shown as raw numbers from CameraDevice.StateCallback.
        override fun onError(cd: CameraDevice, error: Int) {
            cd.close()
            cameraDevice = null
            runOnUiThread {
                Toast.makeText(this@PointStakeoutActivity, "相机错误: $error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Needs an open device and an available surface, returning silently otherwise; it closes any
     * older session first so a reopened camera never has two sessions on one surface.
     */
    private fun createCameraPreviewSession() {
        try {
            val cd = cameraDevice ?: return
            if (!textureViewAvailable) return

            val texture = binding.textureCamera.surfaceTexture ?: return

            val surface = Surface(texture)
            val previewRequestBuilder = cd.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            previewRequestBuilder.addTarget(surface)

            // 关闭旧预览会话再创建新的
            cameraCaptureSession?.close()
            // Cleared now so closeCamera does not close the old session twice while the new one is
            // configuring.
            cameraCaptureSession = null

            cd.createCaptureSession(
                listOf(surface),
                object : CameraCaptureSession.StateCallback() {
                    // Runs on the background handler; a null cameraDevice means the camera was
                    // closed meanwhile, so the session is not kept.
                    override fun onConfigured(session: CameraCaptureSession) {
                        if (cameraDevice == null) return
                        cameraCaptureSession = session
                        previewRequestBuilder.set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                        try {
                            // Continuous-picture autofocus is set before build() because the built
                            // request is immutable.
                            session.setRepeatingRequest(
                                previewRequestBuilder.build(), null, backgroundHandler
                            )
                        } catch (e: Exception) {
                            // ignore
                        }
                    }

                    // Failure only shows a toast; the device stays open without a preview until
                    // the next reopen.
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        runOnUiThread {
                            Toast.makeText(this@PointStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                backgroundHandler
            )
        } catch (e: Exception) {
            runOnUiThread {
                Toast.makeText(this@PointStakeoutActivity, "相机预览启动失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Order: session first, then the device under the lock with cameraRequested cleared, then the
     * handler thread; every step tolerates values that are already null.
     */
    private fun closeCamera() {
        cameraCaptureSession?.close()
        cameraCaptureSession = null
        synchronized(this) {
            cameraRequested = false
            cameraDevice?.close()
            cameraDevice = null
        }
        stopBackgroundThread()
    }

    // ==================== 指南针传感器 ====================

    private val rotationVectorSensor: Sensor? by lazy {
        // Resolved lazily on first resume; null on devices without the sensor, and registration is
        // then skipped.
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    }

    /**
     * Turns each rotation vector into a heading: rotation matrix, remap for the current screen
     * rotation, then the azimuth from getOrientation.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return

        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        val remappedMatrix = FloatArray(9)
        // Remapping makes the heading follow the top of the screen in each display rotation
        // instead of the natural device axes.
        when (windowManager.defaultDisplay.rotation) {
            android.view.Surface.ROTATION_0 ->
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix)
            android.view.Surface.ROTATION_90 ->
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix)
            android.view.Surface.ROTATION_180 ->
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix)
            android.view.Surface.ROTATION_270 ->
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix)
            else ->
                System.arraycopy(rotationMatrix, 0, remappedMatrix, 0, 9)
        }

        val orientationAngles = FloatArray(3)
        SensorManager.getOrientation(remappedMatrix, orientationAngles)
        // getOrientation gives radians in -π..π; -0.5236 becomes -30°, and the next line makes it
        // 330°.
        var azimuth = Math.toDegrees(orientationAngles[0].toDouble()).toFloat()
        if (azimuth < 0) azimuth += 360f
        deviceAzimuth = azimuth
    }

    /**
     * Accuracy changes are ignored; headings are used whatever their reported accuracy.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
