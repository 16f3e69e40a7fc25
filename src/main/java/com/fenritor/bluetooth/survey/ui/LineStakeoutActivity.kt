/*
 * Guides a surveyor onto a straight design line. Each RTK position is turned into plane
 * coordinates and compared with the line itself, with a chosen chainage on it, or with one of its
 * two end nodes. The line can come from intent extras, a saved StakeoutLine, two saved points or
 * typed coordinates, and every route ends in setLine, which stores the end points that all display
 * methods read. Each state emitted by the view model passes through updateOffsetDisplay into one
 * mode-specific method, then into updateCompassAndMap and checkLineArrived, which drive the views,
 * sounds and speech. A rotation-vector listener keeps the device heading used by the compasses, an
 * optional camera preview runs in AR mode, and excavation mode adds cross-line alarms and
 * remaining-depth readouts.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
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
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityLineStakeoutBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Implements SensorEventListener so the activity itself receives the rotation-vector updates that
 * onResume registers and onPause removes.
 */
class LineStakeoutActivity : AppCompatActivity(), SensorEventListener {

    private lateinit var binding: ActivityLineStakeoutBinding
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    internal val surveyPointDao by lazy { SurveyDatabase.getInstance(this).surveyPointDao() }
    internal val stakeoutLineDao by lazy { SurveyDatabase.getInstance(this).stakeoutLineDao() }
    /**
     * Null until the async load in reloadTransformConfig finishes; while null, positions fall back
     * to the rough degree-to-metre conversion in currentPositionToPlane.
     */
    private var transformConfig: TransformConfig? = null
    private val coordinateTransformer = CoordinateTransformer

    /**
     * Both ends stay null until setLine runs; updateOffsetDisplay and the chainage dialog return
     * early while either is null.
     */
    private var startPoint: SurveyPoint? = null
    private var endPoint: SurveyPoint? = null
    /**
     * Distance in metres along the line from the start point, used only in CHAINAGE mode; values
     * outside 0 to the line length are clamped when the design point is computed.
     */
    private var targetChainage: Double = 0.0
    /**
     * In NODE mode, 0 selects the start point and any other value selects the end point.
     */
    private var targetNodeIndex: Int = 0
    private var speakEnabled = true
    /**
     * Records whether the last update was inside the arrival tolerance, so arrive feedback fires
     * once on entry and not on every update.
     */
    private var hasArrived = false
    private var compassMode = false
    private var stakeoutMode = LineStakeoutMode.LINE
    /**
     * Device heading in degrees, from 0 up to below 360, written by onSensorChanged and read on
     * each position update.
     */
    private var deviceAzimuth: Float = 0f
    private var excavationMode = false
    private var excavationDepth = 0.0
    /**
     * NaN means no design bottom is known, and the excavation depth readout is then skipped;
     * setLine may derive a value from the start elevation and excavationDepth.
     */
    private var designBottomElevation = Double.NaN
    /**
     * Wall-clock time in milliseconds of the last cross-line alarm, used to keep alarms at least
     * two seconds apart.
     */
    private var lastCrossAlarmTime = 0L
    /**
     * Side of the line last seen beyond the 5 mm dead band; true means a positive perpendicular
     * offset.
     */
    private var wasOutsideLine = false
    private var arMode = false
    private var cameraDevice: CameraDevice? = null
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var cameraId: String? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * True between the texture view's available and destroyed callbacks; the camera preview can
     * only be created while it holds.
     */
    private var textureViewAvailable = false
    private lateinit var sensorManager: SensorManager
    /**
     * Lazy so that sensorManager is assigned in onCreate before first use; null on devices without
     * this sensor, in which case the heading stays at 0.
     */
    private val rotationVectorSensor: Sensor? by lazy {
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    }

    /**
     * The three targets are the line itself, a point at a given chainage, and one of the two end
     * nodes; displayName is shown in the menu and in the mode dialog.
     */
    enum class LineStakeoutMode(val displayName: String) {
        LINE("到线"),
        CHAINAGE("到桩"),
        NODE("到节点")
    }

    /**
     * Intent keys read by parseIntent and loadExcavationConfig.
     */
    companion object {
        const val EXTRA_LINE_ID = "line_id"
        const val EXTRA_LINE_NAME = "line_name"
        const val EXTRA_LINE_START_N = "line_start_n"
        const val EXTRA_LINE_START_E = "line_start_e"
        const val EXTRA_LINE_START_H = "line_start_h"
        const val EXTRA_LINE_END_N = "line_end_n"
        const val EXTRA_LINE_END_E = "line_end_e"
        const val EXTRA_LINE_END_H = "line_end_h"
        const val EXTRA_EXCAVATION_DEPTH = "excavation_depth"
        const val EXTRA_DESIGN_BOTTOM_ELEV = "design_bottom_elev"
        const val EXTRA_EXCAVATION_MODE = "excavation_mode"

        /**
         * Distances in metres: an offset under ARRIVE_THRESHOLD with an RTK fixed solution counts
         * as arrived, and getOffsetColor uses GOOD and WARNING as its colour bands.
         */
        private const val ARRIVE_THRESHOLD = 0.02
        private const val GOOD_THRESHOLD = 0.02
        private const val WARNING_THRESHOLD = 0.05
        /**
         * Request code matched in onRequestPermissionsResult so that enabling AR mode can resume.
         */
        private const val REQUEST_CAMERA_PERMISSION = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLineStakeoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        SoundManager.init(applicationContext)
        TtsManager.init(applicationContext)

        binding.btnBack.setOnClickListener {
            finish()
        }

        binding.btnMenu.setOnClickListener {
            showPopupMenu()
        }

        // Only speech is toggled; the SoundManager tones still play.
        binding.btnSpeak.setOnClickListener {
            speakEnabled = !speakEnabled
            Toast.makeText(this, if (speakEnabled) "语音开启" else "语音关闭", Toast.LENGTH_SHORT).show()
        }

        binding.btnSelectLine.setOnClickListener {
            showLineSelectionDialog()
        }

        binding.btnAr.setOnClickListener {
            toggleArMode()
        }

        binding.btnCompassToggle.setOnClickListener {
            toggleCompassMode()
        }

        // The survey button and the save button open the same save dialog.
        binding.btnSurvey.setOnClickListener {
            saveCurrentPosition()
        }

        binding.btnSavePosition.setOnClickListener {
            saveCurrentPosition()
        }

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

        // Ties the camera to the preview surface. The camera opens when the surface appears while
        // AR mode is on, and closes when the surface goes away, because the capture session
        // targets that surface.
        binding.textureCamera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                textureViewAvailable = true
                if (arMode) openCamera()
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                textureViewAvailable = false
                closeCamera()
                // Returning true lets the texture view release the SurfaceTexture itself.
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

        // Excavation settings must load before parseIntent, because setLine can run from it
        // synchronously and derives the design bottom from them. The transform load is
        // asynchronous and may finish after the first positions arrive.
        loadTransformConfig()
        loadExcavationConfig()
        parseIntent()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the active config id from preferences on every resume, so a selection changed
        // while away applies on return.
        reloadTransformConfig()
        // Nothing is registered when the device lacks a rotation vector sensor.
        rotationVectorSensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        // If the surface is not ready yet, onSurfaceTextureAvailable opens the camera later.
        if (arMode && textureViewAvailable) {
            openCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
        // closeCamera also stops the background thread; onResume reopens the camera if AR mode is
        // still on.
        if (arMode) {
            closeCamera()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs whatever the mode; every step in closeCamera tolerates nothing being open.
        closeCamera()
    }

    private fun showPopupMenu() {
        // The inflated items are joined by two items added in code, whose ids 1001 and 1002 are
        // matched below.
        val popupMenu = PopupMenu(this, binding.btnMenu)
        popupMenu.menuInflater.inflate(R.menu.menu_line_stakeout, popupMenu.menu)

        // The title shows the mode that is active when the menu opens.
        popupMenu.menu.add(0, 1001, 0, "放样模式: ${stakeoutMode.displayName}")
        popupMenu.menu.add(0, 1002, 0, "添加线(一点+方位角+距离)")

        popupMenu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_select_line -> {
                    showLineSelectionDialog()
                    true
                }
                R.id.action_manual_input_line -> {
                    showManualLineInputDialog()
                    true
                }
                R.id.action_ar_stakeout -> {
                    toggleArMode()
                    true
                }
                1001 -> {
                    showStakeoutModeDialog()
                    true
                }
                1002 -> {
                    showCreateLineByAzimuthDialog()
                    true
                }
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
        popupMenu.show()
    }

    private fun showStakeoutModeDialog() {
        val modes = LineStakeoutMode.values()
        val names = modes.map { it.displayName }.toTypedArray()
        val currentIndex = modes.indexOf(stakeoutMode)

        AlertDialog.Builder(this)
            .setTitle("选择放样模式")
            .setSingleChoiceItems(names, currentIndex) { dialog, which ->
                stakeoutMode = modes[which]
                // Choosing any mode, even the current one, clears the arrival state and the graded
                // feedback, so the levels restart for the new target.
                hasArrived = false
                SoundManager.resetGradedFeedback()
                // CHAINAGE and NODE need a target, so their input dialog opens at once; LINE needs
                // none.
                when (stakeoutMode) {
                    LineStakeoutMode.CHAINAGE -> showChainageInputDialog()
                    LineStakeoutMode.NODE -> showNodeSelectDialog()
                    else -> {}
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showChainageInputDialog() {
        // Does nothing until a line is set, since the hint needs the line length.
        val sp = startPoint ?: return
        val ep = endPoint ?: return
        // Horizontal length only; elevation does not add to chainage. Example: ends at (0, 0) and
        // (30, 40) give 50 m.
        val lineLen = sqrt((ep.north - sp.north).pow(2) + (ep.east - sp.east).pow(2))

        val input = EditText(this).apply {
            hint = "桩号 (m)，范围 0~${String.format("%.2f", lineLen)}"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            setText(String.format("%.2f", targetChainage))
        }

        AlertDialog.Builder(this)
            .setTitle("输入放样桩号")
            .setView(input)
            .setPositiveButton("确定") { _, _ ->
                targetChainage = input.text.toString().toDoubleOrNull() ?: 0.0
                Toast.makeText(this, "到桩模式：桩号 ${String.format("%.3f", targetChainage)}m", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showNodeSelectDialog() {
        val sp = startPoint
        val ep = endPoint
        // Runs even without a line, in which case each entry shows an empty name.
        val names = arrayOf(
            "起点（${sp?.name ?: ""}）",
            "终点（${ep?.name ?: ""}）"
        )
        AlertDialog.Builder(this)
            .setTitle("选择放样节点")
            .setSingleChoiceItems(names, targetNodeIndex) { dialog, which ->
                targetNodeIndex = which
                val nodeName = if (which == 0) startPoint?.name else endPoint?.name
                Toast.makeText(this, "到节点模式：${nodeName}", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Builds the end point from a start point, an azimuth clockwise from north and a horizontal
     * distance.
     */
    private fun showCreateLineByAzimuthDialog() {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }
        val etStartN = EditText(this).apply { hint = "起点北坐标 N" }
        val etStartE = EditText(this).apply { hint = "起点东坐标 E" }
        val etStartH = EditText(this).apply { hint = "起点高程 H" }
        val etAzimuth = EditText(this).apply { hint = "方位角 (度，从北顺时针)" }
        val etDistance = EditText(this).apply { hint = "距离 (m)" }
        val etEndH = EditText(this).apply { hint = "终点高程 H（可选）" }

        listOf(etStartN, etStartE, etStartH, etAzimuth, etDistance, etEndH).forEach { et ->
            et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            layout.addView(et)
        }

        AlertDialog.Builder(this)
            .setTitle("一点+方位角+距离 创建线段")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val sn = etStartN.text.toString().toDoubleOrNull()
                val se = etStartE.text.toString().toDoubleOrNull()
                // Start elevation defaults to 0.0, while start N, start E, azimuth and distance
                // are required.
                val sh = etStartH.text.toString().toDoubleOrNull() ?: 0.0
                val azDeg = etAzimuth.text.toString().toDoubleOrNull()
                val dist = etDistance.text.toString().toDoubleOrNull()

                if (sn != null && se != null && azDeg != null && dist != null) {
                    val azRad = Math.toRadians(azDeg)
                    // Northing takes the cosine and easting the sine, because the azimuth is
                    // measured from north. Example: start (1000, 2000), azimuth 90° and distance
                    // 50 give an end of about (1000, 2050).
                    val en = sn + dist * cos(azRad)
                    val ee = se + dist * sin(azRad)
                    // A blank end elevation reuses the start elevation, which gives a level line.
                    val eh = etEndH.text.toString().toDoubleOrNull() ?: sh

                    val start = SurveyPoint(
                        name = "起点", north = sn, east = se, elevation = sh
                    )
                    val end = SurveyPoint(
                        name = "终点", north = en, east = ee, elevation = eh
                    )
                    setLine(start, end)
                    binding.tvLineName.text = String.format("方位角线(%.1f°,%.1fm)", azDeg, dist)
                } else {
                    Toast.makeText(this, "请输入有效的参数", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * A positive line id loads the saved line on IO and falls back to the raw coordinates if no
     * row is found. Without an id the raw coordinates are used, and with neither the selection
     * dialog opens. Only start N and end N are checked against NaN, so missing E or H extras reach
     * the points as NaN.
     */
    private fun parseIntent() {
        val lineId = intent.getLongExtra(EXTRA_LINE_ID, -1L)
        val lineName = intent.getStringExtra(EXTRA_LINE_NAME)
        val startN = intent.getDoubleExtra(EXTRA_LINE_START_N, Double.NaN)
        val startE = intent.getDoubleExtra(EXTRA_LINE_START_E, Double.NaN)
        val startH = intent.getDoubleExtra(EXTRA_LINE_START_H, Double.NaN)
        val endN = intent.getDoubleExtra(EXTRA_LINE_END_N, Double.NaN)
        val endE = intent.getDoubleExtra(EXTRA_LINE_END_E, Double.NaN)
        val endH = intent.getDoubleExtra(EXTRA_LINE_END_H, Double.NaN)

        if (lineId > 0L) {
            // The line is applied only after the database read, so the first position updates can
            // arrive before any line is set; updateOffsetDisplay skips them.
            lifecycleScope.launch {
                val line = withContext(Dispatchers.IO) {
                    stakeoutLineDao.getById(lineId)
                }
                if (line != null) {
                    applyLine(line)
                } else if (!startN.isNaN() && !endN.isNaN()) {
                    applyRawLine(lineName ?: "线段", startN, startE, startH, endN, endE, endH)
                }
            }
        } else if (!startN.isNaN() && !endN.isNaN()) {
            applyRawLine(lineName ?: "线段", startN, startE, startH, endN, endE, endH)
        } else {
            showLineSelectionDialog()
        }
    }

    /**
     * The end points are named after the line with suffixes; those names show in the point labels
     * and in the default name of a saved point.
     */
    private fun applyLine(line: StakeoutLine) {
        val startPt = SurveyPoint(
            name = line.name + "-起点",
            north = line.startNorth, east = line.startEast, elevation = line.startElevation
        )
        val endPt = SurveyPoint(
            name = line.name + "-终点",
            north = line.endNorth, east = line.endEast, elevation = line.endElevation
        )
        setLine(startPt, endPt)
        binding.tvLineName.text = line.name
    }

    private fun applyRawLine(name: String, startN: Double, startE: Double, startH: Double,
                             endN: Double, endE: Double, endH: Double) {
        val startPt = SurveyPoint(
            name = name + "-起点",
            north = startN, east = startE, elevation = startH
        )
        val endPt = SurveyPoint(
            name = name + "-终点",
            north = endN, east = endE, elevation = endH
        )
        setLine(startPt, endPt)
        binding.tvLineName.text = name
    }

    /**
     * Intent extras win when they switch excavation on. Otherwise mode and depth come from the
     * "excavation" preferences, and the design bottom comes from preferences only when the intent
     * gave none. Preferences hold floats, which are widened here to Double.
     */
    private fun loadExcavationConfig() {
        excavationMode = intent.getBooleanExtra(EXTRA_EXCAVATION_MODE, false)
        excavationDepth = intent.getDoubleExtra(EXTRA_EXCAVATION_DEPTH, 0.0)
        designBottomElevation = intent.getDoubleExtra(EXTRA_DESIGN_BOTTOM_ELEV, Double.NaN)

        if (!excavationMode) {
            val prefs = getSharedPreferences("excavation", MODE_PRIVATE)
            excavationMode = prefs.getBoolean("excavation_mode", false)
            excavationDepth = prefs.getFloat("excavation_depth", 0f).toDouble()
            if (designBottomElevation.isNaN()) {
                designBottomElevation = prefs.getFloat("design_bottom_elev", Float.NaN).toDouble()
            }
        }
    }

    private fun loadTransformConfig() {
        reloadTransformConfig()
    }

    /**
     * Reads the active config id from the "transform_config" preferences, or -1 when none is
     * stored, and loads that row on the IO dispatcher.
     */
    private fun reloadTransformConfig() {
        lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(this@LineStakeoutActivity).transformConfigDao().getById(getSharedPreferences("transform_config", android.content.Context.MODE_PRIVATE).getLong("active_config_id", -1L))
            }
            // A config that is found replaces the current one, and a missing one clears any config
            // loaded earlier.
            if (config != null || transformConfig != null) {
                transformConfig = config
            }
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collection runs only while the activity is at least STARTED, so views are not
            // updated while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    updateCurrentPosition(state)
                    updateOffsetDisplay(state)
                }
            }
        }
    }

    /**
     * Returns north, east and height in that order. With a config, the view model's shifted plane
     * projection is used.
     */
    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        val config = transformConfig
        return if (config != null) {
            viewModel.getShiftedPlanePosition(lat, lon, alt, config)
        } else {
            // Rough metres-per-degree approximation when no transform config is loaded
            val n = lat * 111320.0
            // Easting shrinks with the cosine of latitude. Example: latitude 30° and longitude
            // 120° give n ≈ 3 339 600 and e ≈ 11 568 000.
            val e = lon * 111320.0 * cos(Math.toRadians(lat))
            doubleArrayOf(n, e, alt)
        }
    }

    internal fun updateCurrentPosition(state: RtkState) {
        val pos = state.position
        // A latitude and longitude of exactly 0 are both treated as no position.
        if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
            val planeCoords = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
            val decimals = if (transformConfig != null) "%.4f" else "%.8f"
            binding.tvCurrentNorth.text = "N: ${String.format(decimals, planeCoords[0])}"
            binding.tvCurrentEast.text = "E: ${String.format(decimals, planeCoords[1])}"
            binding.tvCurrentHeight.text = "H: ${String.format("%.3f", planeCoords[2])}"
        } else {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
        }
    }

    /**
     * Called for every emitted state. It returns without touching the offset views when there is
     * no line, no position, a 0,0 position, or a conversion that throws, so the previous readings
     * stay on screen.
     */
    internal fun updateOffsetDisplay(state: RtkState) {
        val sp = startPoint ?: return
        val ep = endPoint ?: return
        val pos = state.position ?: return

        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        val currentPlane = try {
            currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        } catch (_: Exception) { return }

        when (stakeoutMode) {
            LineStakeoutMode.LINE -> updateLineModeDisplay(sp, ep, currentPlane, pos.fixType)
            LineStakeoutMode.CHAINAGE -> updateChainageModeDisplay(sp, ep, currentPlane, pos.fixType)
            LineStakeoutMode.NODE -> updateNodeModeDisplay(sp, ep, currentPlane, pos.fixType)
        }
    }

    /**
     * Offsets come from CoordinateTransformer against a StakeoutLine built from the two end
     * points; this is the only mode that shows a signed side and runs the excavation checks.
     */
    private fun updateLineModeDisplay(sp: SurveyPoint, ep: SurveyPoint, currentPlane: DoubleArray, fixType: FixType) {
        val line = StakeoutLine(
            startNorth = sp.north, startEast = sp.east, startElevation = sp.elevation,
            endNorth = ep.north, endEast = ep.east, endElevation = ep.elevation
        )
        val offsetResult = coordinateTransformer.calculateLineStakeoutOffset(
            currentPlane[0], currentPlane[1], currentPlane[2], line
        )

        val absOffset = abs(offsetResult.perpOffset)
        binding.tvDist.text = String.format("偏距: %.3f m", absOffset)
        binding.tvDist.setTextColor(getOffsetColor(absOffset))

        // Shows the along-line distance from the result, with fewer decimals as it grows.
        binding.tvChainage.text = formatDistance(offsetResult.alongDist)

        // A single right-pointing image is mirrored with scaleX for the left side; zero or
        // positive offsets read as right.
        binding.ivLr.setImageResource(R.drawable.navigation_right_mark)
        binding.ivLr.scaleX = if (offsetResult.perpOffset >= 0) 1f else -1f
        binding.tvLrLabel.text = if (offsetResult.perpOffset >= 0) "右" else "左"

        // The level that SoundManager returns picks the suffix shown after the offset.
        val feedbackLevel = SoundManager.triggerGradedFeedback(absOffset)
        val levelIndicator = when (feedbackLevel) {
            SoundManager.FeedbackLevel.ARRIVED -> "  \u2713 已在线上"
            SoundManager.FeedbackLevel.CRITICAL -> "  \u26a0 临界"
            SoundManager.FeedbackLevel.NEAR -> "  \u25d0 近距"
            SoundManager.FeedbackLevel.APPROACHING -> "  \u25cb 接近"
            SoundManager.FeedbackLevel.FAR -> "  \u00b7 远距"
        }
        binding.tvOffset.text = String.format("%.3f m", absOffset) + levelIndicator
        binding.tvOffset.setTextColor(getOffsetColor(absOffset))

        // elevationOffset is current − design; dh is design − current, so dh ≥ 0 is labelled fill
        // and dh < 0 cut, as in the chainage mode.
        val dh = -offsetResult.elevationOffset
        binding.tvFillCutLabel.text = if (dh >= 0) "填" else "挖"
        binding.tvFillCut.text = String.format("%.3f m", abs(dh))
        binding.tvFillCut.setTextColor(getOffsetColor(abs(dh)))
        binding.ivFillCut.setImageResource(if (dh >= 0) R.drawable.nav_mark_fill else R.drawable.nav_mark_cut)

        binding.tvDesignElev.text = String.format("%.3f m", offsetResult.designElevation)

        // atan2 of the east difference over the north difference gives an azimuth clockwise from
        // north. Example: a line running due east gives π/2.
        val lineAzRad = atan2(line.endEast - line.startEast, line.endNorth - line.startNorth)
        // Unit vector (−sin θ, cos θ) points 90° clockwise from the line's azimuth θ, the side
        // where perpOffset is positive, so the vector to the line is −perpOffset times it. Example:
        // a due-north line (θ = 0) with perpOffset 0.3 (0.3 m east of it) gives targetN = 0,
        // targetE = −0.3.
        val targetN = offsetResult.perpOffset * sin(lineAzRad)
        val targetE = -offsetResult.perpOffset * cos(lineAzRad)
        // Bearing from the current position back to the line, handed to the compasses.
        val targetAzRad = atan2(targetE, targetN)

        // perpOffset is passed with its sign, and absOffset as its magnitude.
        updateCompassAndMap(sp, ep, currentPlane, targetN, targetE, targetAzRad, offsetResult.alongDist, offsetResult.perpOffset, dh, absOffset)

        // The excavation check needs the signed offset to know the side of the line.
        if (excavationMode) {
            updateExcavationDisplay(offsetResult.perpOffset, currentPlane[2])
        }

        checkLineArrived(absOffset, fixType)
    }

    /**
     * Places a design point on the line by linear interpolation of north, east and elevation at
     * the clamped chainage.
     */
    private fun updateChainageModeDisplay(sp: SurveyPoint, ep: SurveyPoint, currentPlane: DoubleArray, fixType: FixType) {
        val lineLen = sqrt((ep.north - sp.north).pow(2) + (ep.east - sp.east).pow(2))
        // Coincident end points would make the ratio divide by zero, so nothing is updated.
        if (lineLen < 1e-9) return

        val chainage = targetChainage.coerceIn(0.0, lineLen)
        // Example: start (0, 0, 10), end (0, 100, 12) and chainage 25 give a ratio of 0.25 and a
        // design point of (0, 25, 10.5); a chainage of 120 is clamped to 100, the end point.
        val ratio = chainage / lineLen
        val designN = sp.north + (ep.north - sp.north) * ratio
        val designE = sp.east + (ep.east - sp.east) * ratio
        val designH = sp.elevation + (ep.elevation - sp.elevation) * ratio

        // The label uses the entered chainage in a K0+ form.
        val chainageLabel = String.format("K0+%.3f", targetChainage)
        updatePointStakeoutOnLineCard(sp, ep, currentPlane, designN, designE, designH, chainageLabel, targetChainage, fixType)
    }

    private fun updateNodeModeDisplay(sp: SurveyPoint, ep: SurveyPoint, currentPlane: DoubleArray, fixType: FixType) {
        val targetPoint = if (targetNodeIndex == 0) sp else ep
        val designN = targetPoint.north
        val designE = targetPoint.east
        val designH = targetPoint.elevation
        // Falls back to a fixed label when the point has no name; the chainage passed on is 0.0.
        val nodeName = targetPoint.name ?: (if (targetNodeIndex == 0) "起点" else "终点")

        updatePointStakeoutOnLineCard(sp, ep, currentPlane, designN, designE, designH, nodeName, 0.0, fixType)
    }

    /**
     * Shared by the CHAINAGE and NODE modes. Deltas are design minus current, so they point from
     * the user towards the design point.
     */
    private fun updatePointStakeoutOnLineCard(sp: SurveyPoint, ep: SurveyPoint,
                                               currentPlane: DoubleArray,
                                               designN: Double, designE: Double, designH: Double,
                                               label: String, chainage: Double, fixType: FixType) {
        val deltaN = designN - currentPlane[0]
        val deltaE = designE - currentPlane[1]
        val deltaH = designH - currentPlane[2]
        // Horizontal distance only; deltaH is reported separately as fill or cut.
        val dist = sqrt(deltaN * deltaN + deltaE * deltaE)

        binding.tvDist.text = String.format("距离: %.3f m", dist)
        binding.tvDist.setTextColor(getOffsetColor(dist))
        binding.tvChainage.text = label

        // An up arrow is flipped with scaleY to point south, and only north or south is labelled.
        // Example: design N 100.0 and current N 99.7 give a deltaN of 0.3, shown as north.
        binding.ivLr.setImageResource(R.drawable.navigation_up_mark)
        binding.ivLr.scaleY = if (deltaN >= 0) 1f else -1f
        binding.tvLrLabel.text = if (deltaN >= 0) "北" else "南"

        val feedbackLevel = SoundManager.triggerGradedFeedback(dist)
        val levelIndicator = when (feedbackLevel) {
            SoundManager.FeedbackLevel.ARRIVED -> "  \u2713 已到位"
            SoundManager.FeedbackLevel.CRITICAL -> "  \u26a0 临界"
            SoundManager.FeedbackLevel.NEAR -> "  \u25d0 近距"
            SoundManager.FeedbackLevel.APPROACHING -> "  \u25cb 接近"
            SoundManager.FeedbackLevel.FAR -> "  \u00b7 远距"
        }
        // The text shows only the north component, while the colour follows the full horizontal
        // distance.
        binding.tvOffset.text = String.format("N偏:%.3f m", abs(deltaN)) + levelIndicator
        binding.tvOffset.setTextColor(getOffsetColor(dist))

        // Positive deltaH means the design lies above the current height, and it is labelled fill.
        binding.tvFillCutLabel.text = if (deltaH >= 0) "填" else "挖"
        binding.tvFillCut.text = String.format("%.3f m", abs(deltaH))
        binding.tvFillCut.setTextColor(getOffsetColor(abs(deltaH)))
        binding.ivFillCut.setImageResource(if (deltaH >= 0) R.drawable.nav_mark_fill else R.drawable.nav_mark_cut)

        binding.tvDesignElev.text = String.format("%.3f m", designH)

        // Bearing from the user to the design point, clockwise from north.
        val targetAzRad = atan2(deltaE, deltaN)

        // The distance fills both the offset and the magnitude arguments, so speech and arrival
        // use it in place of a perpendicular offset.
        updateCompassAndMap(sp, ep, currentPlane, deltaN, deltaE, targetAzRad, chainage, dist, deltaH, dist)
        checkLineArrived(dist, fixType)
    }

    /**
     * Drives the small compass, the plan view and, in compass mode, the large compass, then speaks
     * if speech is on. targetN and targetE form the vector from the current position to the
     * target.
     */
    private fun updateCompassAndMap(sp: SurveyPoint, ep: SurveyPoint, currentPlane: DoubleArray,
                                     targetN: Double, targetE: Double, targetAzRad: Double,
                                     chainage: Double, perpOffset: Double, elevationDelta: Double,
                                     absOffset: Double) {
        val refDirRad = Math.toRadians(deviceAzimuth.toDouble())
        // Target bearing relative to the heading. Example: a target at 90° with the device facing
        // 30° gives 60°, to the right.
        val angleStartRad = targetAzRad - refDirRad
        binding.navCompass.updateAngle(refDirRad, angleStartRad)

        // The current position plus the target vector gives the foot of the perpendicular in LINE
        // mode and the design point in the other modes.
        val nearestN = currentPlane[0] + targetN
        val nearestE = currentPlane[1] + targetE
        binding.navView.setLineData(
            currentPlane[0], currentPlane[1],
            sp.north, sp.east,
            ep.north, ep.east,
            nearestN, nearestE,
            deviceAzimuth
        )

        if (compassMode) {
            // Normalised to 0–360 degrees before conversion back to radians. Example: −π/2 becomes
            // 270°.
            var targetAzDeg = Math.toDegrees(targetAzRad)
            if (targetAzDeg < 0) targetAzDeg += 360.0
            binding.bigCompass.updateDir(
                Math.toRadians(targetAzDeg),
                Math.toRadians(deviceAzimuth.toDouble())
            )
        }

        // Called on every position update while speech is on.
        if (speakEnabled) {
            TtsManager.speakStakeout(this, chainage, perpOffset, elevationDelta, absOffset)
        }
    }

    /**
     * Arrival needs both an offset under ARRIVE_THRESHOLD and an RTK fixed solution. Example:
     * 0.015 m with a float solution does not count as arrived.
     */
    private fun checkLineArrived(absOffset: Double, fixType: FixType) {
        val isArrived = absOffset < ARRIVE_THRESHOLD && fixType == FixType.RTK_FIXED
        binding.navView.setArrived(isArrived)

        // Edge-triggered: feedback plays once on entering, and leaving resets the flag so that the
        // next entry plays again.
        if (isArrived && !hasArrived) {
            hasArrived = true
            SoundManager.triggerArriveFeedback(absOffset)
        } else if (!isArrived && hasArrived) {
            hasArrived = false
        }
    }

    /**
     * Tracks line crossings in LINE mode. When a design bottom is known, it replaces the design
     * elevation text with the remaining or excess depth.
     */
    private fun updateExcavationDisplay(perpOffset: Double, currentH: Double) {
        val nowOutside = perpOffset > 0
        // A side change counts only beyond 5 mm. Example: offsets of 0.01 then −0.01 flip the side
        // and count as a crossing, but −0.003 after 0.01 does not.
        val crossDetected = nowOutside != wasOutsideLine && abs(perpOffset) > 0.005

        if (crossDetected) {
            val now = System.currentTimeMillis()
            // At most one alarm every two seconds, however often the line is crossed.
            if (now - lastCrossAlarmTime > 2000) {
                SoundManager.triggerCrossLineAlarm()
                lastCrossAlarmTime = now
            }
        }
        // Offsets within 5 mm leave the stored side unchanged, so jitter right on the line cannot
        // flip it.
        if (abs(perpOffset) > 0.005) wasOutsideLine = nowOutside

        if (!designBottomElevation.isNaN()) {
            // Positive means material is still above the bottom. Example: with a bottom of 11.0, a
            // current height of 12.5 gives 1.5 remaining, and 10.8 gives 0.2 over-dug.
            val remaining = currentH - designBottomElevation
            if (remaining > 0) {
                binding.tvDesignElev.text = String.format("剩余开挖: %.3f m", remaining)
            } else {
                binding.tvDesignElev.text = String.format("已超挖: %.3f m", -remaining)
            }
        }
    }

    /**
     * Three colour bands: under 0.02 m, under 0.05 m, and the rest. Example: 0.03 m gets the
     * middle colour.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")
            offset < WARNING_THRESHOLD -> Color.parseColor("#FFC107")
            else -> Color.parseColor("#F44336")
        }
    }

    /**
     * Fewer decimals as the value grows: 0.5 gives 0.500 m, 12.34 gives 12.3 m and 150 gives 150
     * m; any negative value falls into the first branch.
     */
    private fun formatDistance(meters: Double): String {
        return when {
            meters < 1.0 -> String.format("%.3f m", meters)
            meters < 10.0 -> String.format("%.2f m", meters)
            meters < 100.0 -> String.format("%.1f m", meters)
            else -> String.format("%.0f m", meters)
        }
    }

    /**
     * Swaps the plan view and the large compass; the large compass is updated in
     * updateCompassAndMap only while this mode is on.
     */
    private fun toggleCompassMode() {
        compassMode = !compassMode
        if (compassMode) {
            binding.navView.visibility = View.GONE
            binding.bigCompass.visibility = View.VISIBLE
            Toast.makeText(this, "大罗盘模式", Toast.LENGTH_SHORT).show()
        } else {
            binding.bigCompass.visibility = View.GONE
            binding.navView.visibility = View.VISIBLE
            Toast.makeText(this, "地图导航模式", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every way of choosing a line ends here: it stores the ends, resets the arrival state and
     * graded feedback, and shows the end points.
     */
    private fun setLine(start: SurveyPoint, end: SurveyPoint) {
        startPoint = start
        endPoint = end
        hasArrived = false
        SoundManager.resetGradedFeedback()
        binding.tvStartPoint.text = String.format("起点: %s N=%.4f E=%.4f", start.name, start.north, start.east)
        binding.tvEndPoint.text = String.format("终点: %s N=%.4f E=%.4f", end.name, end.north, end.east)

        // Derives the design bottom only when excavation is on, no bottom is known and a depth is
        // set. Example: a start elevation of 20.0 and a depth of 1.5 give 18.5; later lines keep
        // that value because it is no longer NaN.
        if (excavationMode && designBottomElevation.isNaN() && excavationDepth > 0) {
            designBottomElevation = start.elevation - excavationDepth
        }
    }

    /**
     * Lines and points are both read on IO before the dialog opens, so the two-point option
     * receives a list that is already loaded.
     */
    private fun showLineSelectionDialog() {
        lifecycleScope.launch {
            val db = SurveyDatabase.getInstance(this@LineStakeoutActivity)
            val lines = withContext(Dispatchers.IO) { db.stakeoutLineDao().getAllList() }
            val allPoints = withContext(Dispatchers.IO) { db.surveyPointDao().getAllList() }

            val names = mutableListOf<CharSequence>()
            lines.forEach { line ->
                names.add(String.format("[线段] %s  起(%.4f,%.4f)→终(%.4f,%.4f)", line.name,
                    line.startNorth, line.startEast, line.endNorth, line.endEast))
            }
            names.add("从两点创建线段")
            names.add("手动输入坐标")

            AlertDialog.Builder(this@LineStakeoutActivity)
                .setTitle("选择放样线段")
                .setItems(names.toTypedArray()) { _, which ->
                    if (which < lines.size) {
                        applyLine(lines[which])
                    } else if (which == lines.size) {
                        showSelectTwoPointsDialog(allPoints)
                    } else if (which == lines.size + 1) {
                        showManualLineInputDialog()
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun showSelectTwoPointsDialog(availablePoints: List<SurveyPoint>) {
        // A line needs two separate entries from the list.
        if (availablePoints.size < 2) {
            Toast.makeText(this, "至少需要2个测量点才能创建线段", Toast.LENGTH_SHORT).show()
            return
        }

        val pointNames = availablePoints.map {
            String.format("%s  N=%.4f E=%.4f H=%.3f", it.name, it.north, it.east, it.elevation)
        }.toTypedArray()

        AlertDialog.Builder(this)
            .setTitle("选择起点")
            .setItems(pointNames) { _, startIdx ->
                val startPt = availablePoints[startIdx]
                // The chosen start is removed by index, so endIdx indexes endCandidates, not
                // availablePoints. Example: with points A, B and C and B as the start, A and C
                // remain, and endIdx 1 picks C.
                val endCandidates = availablePoints.filterIndexed { i, _ -> i != startIdx }
                val endNames = endCandidates.map {
                    String.format("%s  N=%.4f E=%.4f H=%.3f", it.name, it.north, it.east, it.elevation)
                }.toTypedArray()

                AlertDialog.Builder(this)
                    .setTitle("选择终点")
                    .setItems(endNames) { _, endIdx ->
                        val endPt = endCandidates[endIdx]
                        setLine(startPt, endPt)
                        binding.tvLineName.text = "${startPt.name}→${endPt.name}"
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * N and E are required for both ends, and blank elevations default to 0.0.
     */
    private fun showManualLineInputDialog() {
        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }

        val etStartN = EditText(this).apply { hint = "起点北坐标 N" }
        val etStartE = EditText(this).apply { hint = "起点东坐标 E" }
        val etStartH = EditText(this).apply { hint = "起点高程 H" }
        val etEndN = EditText(this).apply { hint = "终点北坐标 N" }
        val etEndE = EditText(this).apply { hint = "终点东坐标 E" }
        val etEndH = EditText(this).apply { hint = "终点高程 H" }

        listOf(etStartN, etStartE, etStartH, etEndN, etEndE, etEndH).forEach { et ->
            et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            layout.addView(et)
        }

        AlertDialog.Builder(this)
            .setTitle("手动输入线段坐标")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val startN = etStartN.text.toString().toDoubleOrNull()
                val startE = etStartE.text.toString().toDoubleOrNull()
                val endN = etEndN.text.toString().toDoubleOrNull()
                val endE = etEndE.text.toString().toDoubleOrNull()
                if (startN != null && startE != null && endN != null && endE != null) {
                    val start = SurveyPoint(
                        name = "手动起点", north = startN, east = startE,
                        elevation = etStartH.text.toString().toDoubleOrNull() ?: 0.0
                    )
                    val end = SurveyPoint(
                        name = "手动终点", north = endN, east = endE,
                        elevation = etEndH.text.toString().toDoubleOrNull() ?: 0.0
                    )
                    setLine(start, end)
                    binding.tvLineName.text = "手动线段"
                } else {
                    Toast.makeText(this, "请输入有效的起点和终点坐标", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Reads the latest state once. That position is what gets saved even if confirmation comes
     * later, while the plane conversion uses whatever config is loaded at confirmation.
     */
    private fun saveCurrentPosition() {
        val state = viewModel.rtkState.value
        val pos = state.position
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show()
            return
        }

        // Uses the start point's name when there is one, otherwise the current time modulo 100000.
        val defaultName = "STKLINE_${startPoint?.name ?: System.currentTimeMillis() % 100000}"
        val etName = EditText(this).apply { hint = "点名"; setText(defaultName) }
        val etCode = EditText(this).apply { hint = "编码（可选）" }

        val layout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(etName)
            addView(etCode)
        }

        AlertDialog.Builder(this)
            .setTitle(R.string.stakeout_save_current)
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val pName = etName.text.toString().ifEmpty { defaultName }
                val pCode = etCode.text.toString()
                val planeCoords = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
                val config = transformConfig
                val point = SurveyPoint(
                    name = pName, code = pCode,
                    latitude = pos.latitude, longitude = pos.longitude, altitude = pos.altitude,
                    north = planeCoords[0], east = planeCoords[1], elevation = planeCoords[2],
                    coordSystem = config?.targetSystem ?: CoordSystem.WGS84,
                    fixType = pos.fixType.displayName,
                    satellites = pos.satellitesUsed,
                    hdop = pos.hdop,
                    accuracy = pos.latError,
                    timestamp = System.currentTimeMillis()
                )
                // The insert runs on IO, and the toast appears back on the main thread once it
                // completes.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) { surveyPointDao.insert(point) }
                    Toast.makeText(this@LineStakeoutActivity, "已保存: $pName", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Turning AR mode on needs camera permission; without it, a request is made, and
     * onRequestPermissionsResult calls back in here once permission is granted.
     */
    private fun toggleArMode() {
        if (!arMode) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION
                )
                return
            }
            arMode = true
            binding.textureCamera.visibility = View.VISIBLE
            // Otherwise onSurfaceTextureAvailable opens the camera when the surface appears.
            if (textureViewAvailable) {
                openCamera()
            }
        } else {
            arMode = false
            closeCamera()
            binding.textureCamera.visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant re-enters toggleArMode, which now passes the permission check because arMode is
        // still false.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleArMode()
        } else {
            Toast.makeText(this, "需要相机权限才能使用AR放样", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The repeating preview request and the session callbacks run on this thread's handler.
     */
    private fun startBackgroundThread() {
        backgroundThread = HandlerThread("CameraBackground").apply { start() }
        backgroundHandler = Handler(backgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        // quitSafely lets queued messages finish; join waits for the thread to end, and the fields
        // are cleared only if it does.
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
            backgroundThread = null
            backgroundHandler = null
        } catch (_: InterruptedException) {}
    }

    /**
     * Prefers the first back-facing lens and otherwise the first camera listed. cameraId keeps its
     * value across calls, so a camera found once is reused.
     */
    private fun openCamera() {
        val manager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            val cameraIdList = manager.cameraIdList
            for (id in cameraIdList) {
                val chars = manager.getCameraCharacteristics(id)
                val facing = chars.get(CameraCharacteristics.LENS_FACING)
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id
                    break
                }
            }
            if (cameraId == null && manager.cameraIdList.isNotEmpty()) {
                cameraId = manager.cameraIdList[0]
            }
            if (cameraId == null) {
                Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show()
                return
            }
            // The background thread must exist before the camera opens, because onOpened rejects
            // the camera while the thread is null.
            startBackgroundThread()
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // With a null handler the state callbacks arrive on the calling thread's looper, here
            // the main thread.
            manager.openCamera(cameraId!!, stateCallback, null)
        } catch (e: Exception) {
            Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Keeps the camera only if AR mode is still on and the background thread still exists, since
     * closeCamera may run between the open request and this callback.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            if (!arMode || backgroundThread == null) {
                camera.close()
                return
            }
            cameraDevice = camera
            createCameraPreviewSession()
        }
        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
            cameraDevice = null
        }
        override fun onError(camera: CameraDevice, error: Int) {
            camera.close()
            cameraDevice = null
            runOnUiThread {
                Toast.makeText(this@LineStakeoutActivity, "相机错误: $error", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Needs an open device and an available surface; without either it returns and creates no
     * session.
     */
    private fun createCameraPreviewSession() {
        try {
            val device = cameraDevice ?: return
            if (!textureViewAvailable) return
            val surfaceTexture = binding.textureCamera.surfaceTexture ?: return
            val surface = Surface(surfaceTexture)

            val previewRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(surface)
            }

            // Any previous session is closed before the new one is requested.
            cameraCaptureSession?.close()
            cameraCaptureSession = null

            device.createCaptureSession(
                listOf(surface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigured(session: CameraCaptureSession) {
                        // The device may have been closed while the session was being configured.
                        if (cameraDevice == null) return
                        cameraCaptureSession = session
                        // Continuous-picture autofocus is set just before the repeating request
                        // starts.
                        previewRequestBuilder.set(
                            CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                        )
                        try {
                            session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler)
                        } catch (_: Exception) {}
                    }
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        runOnUiThread {
                            Toast.makeText(this@LineStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                backgroundHandler
            )
        } catch (_: Exception) {
            runOnUiThread {
                Toast.makeText(this@LineStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Closes the session before the device, then stops the background thread; each step tolerates
     * a null field.
     */
    private fun closeCamera() {
        cameraCaptureSession?.close()
        cameraCaptureSession = null
        cameraDevice?.close()
        cameraDevice = null
        stopBackgroundThread()
    }

    /**
     * Turns the rotation vector into a compass heading adjusted for the screen rotation.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        val remappedMatrix = FloatArray(9)

        // Remapping swaps axes so that the azimuth follows the screen's up direction in each
        // orientation; an unknown rotation uses the matrix unchanged.
        val rotation = windowManager.defaultDisplay.rotation
        when (rotation) {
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

        val orientation = FloatArray(3)
        SensorManager.getOrientation(remappedMatrix, orientation)
        // getOrientation gives an azimuth in radians from −π to π, which is wrapped below to 0–360
        // degrees. Example: −30° becomes 330°.
        val azimuthRad = orientation[0]
        var azimuthDeg = Math.toDegrees(azimuthRad.toDouble()).toFloat()
        if (azimuthDeg < 0f) azimuthDeg += 360f
        // The views see the new heading only on the next position update, since
        // updateCompassAndMap is its only reader.
        deviceAzimuth = azimuthDeg
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
