/*
 * Drives on-site area stakeout. It holds a target polygon as three parallel north/east/height
 * vertex lists, loaded from an area record in the database, from SharedPreferences, or from a
 * manual input dialog, and keeps the polygon's area and perimeter in step with them. Each RTK
 * state from the view model is converted to plane coordinates and tested against the polygon. The
 * results become inside/outside status, distance and direction to the nearest boundary point,
 * fill/cut height, compass angles, and vibration and speech feedback. A rotation-vector sensor
 * supplies the device azimuth used by those updates. An optional camera preview runs on its own
 * handler thread, and lifecycle callbacks register and release the sensor and camera in pairs.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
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
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityAreaStakeoutBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.AreaMeasurementDao
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.data.SurveyPointDao
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 面放样Activity
 */
class AreaStakeoutActivity : AppCompatActivity(), SensorEventListener {

    /**
     * Set in onCreate before any listener or update touches a view; every UI change goes through
     * it.
     */
    private lateinit var binding: ActivityAreaStakeoutBinding
    /**
     * Taken from RtkViewModel.getInstance with the application rather than from a per-activity
     * provider; its rtkState flow drives observeViewModel and is read directly in
     * saveCurrentPosition.
     */
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    /**
     * Both DAOs are created on first use and are only called inside withContext(Dispatchers.IO).
     */
    internal val surveyPointDao: SurveyPointDao by lazy { SurveyDatabase.getInstance(this).surveyPointDao() }
    internal val areaMeasurementDao: AreaMeasurementDao by lazy { SurveyDatabase.getInstance(this).areaMeasurementDao() }
    /**
     * Only three calls are made on it: calculateArea, pointInPolygon and distanceToPolygon.
     */
    private val coordinateTransformer = CoordinateTransformer

    /** 面放样状态 */
    private val polyN = mutableListOf<Double>()
    /**
     * polyN, polyE and polyH are parallel vertex lists, so index i in each belongs to the same
     * vertex. Every loader therefore clears all three together and appends one value to each per
     * vertex. A polygon counts as usable only with at least 3 vertices.
     */
    private val polyE = mutableListOf<Double>()
    private val polyH = mutableListOf<Double>()
    private var polygonName = "放样面"
    /**
     * Both metrics are rewritten only by recalcPolygonMetrics, which runs whenever the vertices
     * change.
     */
    private var polygonArea = 0.0
    private var polygonPerimeter = 0.0
    /**
     * Null until an active config is read from the database; while it is null, positions go
     * through the fixed degree-scaling fallback in currentPositionToPlane.
     */
    private var transformConfig: TransformConfig? = null
    /**
     * Degrees in [0, 360), written by onSensorChanged and read by each stakeout update; it stays 0
     * without a sensor.
     */
    private var deviceAzimuth = 0f
    private var arMode = false
    private var compassMode = false
    /**
     * Millisecond timestamp of the last boundary-crossing vibration, used to keep those vibrations
     * more than 2000 ms apart.
     */
    private var lastCrossFeedbackTime = 0L
    /**
     * True once arrival feedback has fired for the current approach. It blocks repeated feedback
     * until the position leaves the arrival zone or crosses the boundary.
     */
    private var hasArrived = false
    /**
     * Null means there is no previous inside/outside result, so the next update cannot count as a
     * crossing. It is reset to null when a different area is picked from the list.
     */
    private var wasInside: Boolean? = null
    /**
     * Toggled by the speak button; it only gates the TTS call at the end of each stakeout update.
     */
    private var speakEnabled = true

    // Sensor
    private lateinit var sensorManager: SensorManager
    /**
     * Lazy because sensorManager is assigned in onCreate, and the first read happens in onResume.
     * Null when the device lacks a rotation-vector sensor; then no listener is registered.
     */
    private val rotationVectorSensor: Sensor? by lazy {
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    }

    // Camera
    private var cameraDevice: CameraDevice? = null
    /**
     * Non-null only between a successful open and closeCamera; the device callbacks also clear
     * cameraDevice on disconnect or error.
     */
    private var cameraCaptureSession: CameraCaptureSession? = null
    /**
     * Tracks whether the TextureView surface exists; camera opening and preview-session creation
     * both wait for it.
     */
    private var textureViewAvailable = false
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    /**
     * Kept across openCamera calls; the search loop overwrites it whenever a back-facing lens is
     * found.
     */
    private var cameraId: String? = null

    /**
     * Order matters here. The binding must exist before listeners are attached, and sensorManager
     * must be set before onResume reads the lazy sensor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAreaStakeoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        SoundManager.init(applicationContext)
        TtsManager.init(applicationContext)

        // 顶栏
        binding.btnBack.setOnClickListener { finish() }
        binding.btnMenu.setOnClickListener { showPopupMenu() }
        // Only flips the flag; the next state update reads it.
        binding.btnSpeak.setOnClickListener { speakEnabled = !speakEnabled; Toast.makeText(this, if (speakEnabled) "语音开启" else "语音关闭", Toast.LENGTH_SHORT).show() }

        // 信息栏
        binding.btnSelectArea.setOnClickListener { showAreaSelectionDialog() }

        // 底部按钮
        binding.btnAr.setOnClickListener { toggleArMode() }
        binding.btnCompassToggle.setOnClickListener { toggleCompassMode() }
        binding.btnSurvey.setOnClickListener { saveCurrentPosition() }
        binding.btnSavePosition.setOnClickListener { saveCurrentPosition() }

        binding.btnStakeoutDone.setOnClickListener {
            AlertDialog.Builder(this).setTitle(R.string.stakeout_arrived_title).setMessage(R.string.stakeout_arrived_message)
                .setPositiveButton("保存并完成") { _, _ -> saveCurrentPosition(); finish() }
                .setNegativeButton("取消", null).show()
        }

        // AR
        binding.textureCamera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // The camera opens only when the surface is ready and AR mode is on. Whichever becomes
            // true last triggers openCamera: here, in toggleArMode or in onResume.
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) { textureViewAvailable = true; if (arMode) openCamera() }
            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture itself once the
            // camera has been closed here.
            override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean { textureViewAvailable = false; closeCamera(); return true }
            override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
        }

        // Both calls start coroutines on lifecycleScope, so the config and any database area
        // arrive later. Until then, updates use the fallback conversion or find an empty polygon.
        loadTransformConfig()
        parseIntent()
        // Subscribes last. States that arrive before a polygon is loaded return early, because
        // polyN has fewer than 3 entries.
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so the active config in the database is picked up again after
        // returning to this screen.
        reloadTransformConfig()
        // Paired with unregisterListener in onPause, so sensor events only arrive while the
        // activity is resumed.
        rotationVectorSensor?.let { sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        // Reopens the preview dropped in onPause, but only if the surface still exists; otherwise
        // the surface listener opens it.
        if (arMode && textureViewAvailable) openCamera()
    }

    override fun onPause() { super.onPause(); sensorManager.unregisterListener(this); if (arMode) closeCamera() }
    /**
     * closeCamera handles a null session, device and thread, so it runs unconditionally here.
     */
    override fun onDestroy() { super.onDestroy(); closeCamera() }

    // ==================== 菜单 ====================

    private fun showPopupMenu() {
        // Anchored to the menu button; the menu resource is inflated afresh on each press.
        val popup = PopupMenu(this, binding.btnMenu)
        popup.menuInflater.inflate(R.menu.menu_area_stakeout, popup.menu)
        // 添加面放样特有项
        popup.menu.add(0, 3001, 0, "抬高/降低设置")
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_select_area -> { showAreaSelectionDialog(); true }
                R.id.action_manual_input_area -> { showManualAreaInputDialog(); true }
                R.id.action_ar_stakeout -> { toggleArMode(); true }
                // 3001 is the id of the lift item added at runtime above, not an id from the menu
                // resource.
                3001 -> { showLiftSettingDialog(); true }
                R.id.action_stakeout_done -> {
                    AlertDialog.Builder(this).setTitle(R.string.stakeout_arrived_title).setMessage(R.string.stakeout_arrived_message)
                        .setPositiveButton("保存并完成") { _, _ -> saveCurrentPosition(); finish() }
                        .setNegativeButton("取消", null).show()
                    true
                }
                else -> false
            }
        }
        popup.show()
    }

    /** 设置面的抬高/降低 */
    private fun showLiftSettingDialog() {
        // Lifting needs a loaded polygon; with fewer than 3 vertices only a toast is shown.
        if (polyN.size < 3) { Toast.makeText(this, "请先选择或输入放样面", Toast.LENGTH_SHORT).show(); return }
        val et = EditText(this).apply { hint = "抬高值 (m)，正数抬高，负数降低"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL }
        AlertDialog.Builder(this).setTitle("抬高/降低设置").setView(et)
            .setPositiveButton("确定") { _, _ ->
                val lift = et.text.toString().toDoubleOrNull() ?: run { Toast.makeText(this, "请输入有效的数值", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                // Adds the same offset to every vertex height; for example, a lift of -0.25 turns
                // heights 12.50 and 13.00 into 12.25 and 12.75. Non-numeric input returns from the
                // click handler before this loop, leaving the heights untouched.
                for (i in polyH.indices) polyH[i] += lift
                // Area and perimeter depend only on N and E, so they do not change; the refresh
                // shows the new H values in the vertex list.
                recalcPolygonMetrics(); updateAreaDisplay()
                // 同步到SharedPreferences
                savePolygonToPrefs()
                Toast.makeText(this, "已${if (lift >= 0) "抬高" else "降低"} ${String.format("%.3f", abs(lift))}m", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null).show()
    }

    /**
     * Writes all vertices as one string under polygon_points, with "N,E,H" per vertex joined by
     * ";", plus the polygon name, and also in the keyed point_count / point_i_n, point_i_e and
     * point_i_h layout that the loader reads. For example, two vertices give
     * "100.0,200.0,5.0;110.0,200.0,5.0".
     */
    private fun savePolygonToPrefs() {
        val prefs = getSharedPreferences("area_stakeout", Context.MODE_PRIVATE)
        val sb = StringBuilder()
        val ed = prefs.edit()
        for (i in polyN.indices) { if (i > 0) sb.append(";"); sb.append("${polyN[i]},${polyE[i]},${polyH[i]}"); ed.putString("point_${i}_n", polyN[i].toString()); ed.putString("point_${i}_e", polyE[i].toString()); ed.putString("point_${i}_h", polyH[i].toString()) }
        ed.putInt("point_count", polyN.size).putString("polygon_points", sb.toString()).putString("polygon_name", polygonName).apply()
    }

    // ==================== 数据加载 ====================

    private fun parseIntent() {
        // -1 is the default when no id extra is present. Any id not greater than 0 falls back to
        // the stored preferences polygon.
        val areaId = intent.getLongExtra(EXTRA_AREA_ID, -1L)
        if (areaId > 0) loadAreaFromDatabase(areaId) else loadPolygonFromPrefs()
    }

    private fun loadPolygonFromPrefs() {
        val prefs = getSharedPreferences("area_stakeout", Context.MODE_PRIVATE)
        // Reads the keyed layout: point_count plus point_i_n, point_i_e and point_i_h strings, as
        // written by the manual input dialog.
        val count = prefs.getInt("point_count", 0)
        polyN.clear(); polyE.clear(); polyH.clear()
        for (i in 0 until count) {
            // A vertex with a missing or unparsable N or E is dropped entirely, which keeps the
            // three lists the same length; a missing H defaults to 0.0.
            val n = prefs.getString("point_${i}_n", null)?.toDoubleOrNull() ?: continue
            val e = prefs.getString("point_${i}_e", null)?.toDoubleOrNull() ?: continue
            val h = prefs.getString("point_${i}_h", null)?.toDoubleOrNull() ?: 0.0
            polyN.add(n); polyE.add(e); polyH.add(h)
        }
        // With fewer than 3 usable vertices, metrics are not computed and a hint replaces the area
        // info.
        if (polyN.size >= 3) { recalcPolygonMetrics(); updateAreaDisplay() }
        else binding.tvAreaInfo.text = "未设置边界点（至少需要3个）\n请点击左侧「选面」按钮设置"
    }

    private fun loadAreaFromDatabase(areaId: Long) {
        lifecycleScope.launch {
            // The database read runs on IO; the rest resumes on the main thread, where views may
            // be touched.
            val area = withContext(Dispatchers.IO) { areaMeasurementDao.getById(areaId) }
            // An unknown id shows a toast and falls back to the preferences polygon.
            if (area != null) applyAreaMeasurement(area)
            else { Toast.makeText(this@AreaStakeoutActivity, "未找到面记录(id=$areaId)", Toast.LENGTH_SHORT).show(); loadPolygonFromPrefs() }
        }
    }

    private fun applyAreaMeasurement(area: AreaMeasurement) {
        polygonName = area.name; polyN.clear(); polyE.clear(); polyH.clear()
        // Replaces the whole polygon. The name is set even with fewer than 3 points, but metrics
        // and the name label update only with 3 or more.
        for (p in area.points) { polyN.add(p.north); polyE.add(p.east); polyH.add(p.elevation) }
        if (polyN.size >= 3) { recalcPolygonMetrics(); updateAreaDisplay(); binding.tvAreaName.text = area.name }
    }

    private fun recalcPolygonMetrics() {
        // Area comes from the transformer; the perimeter is summed here from the same N/E lists.
        polygonArea = coordinateTransformer.calculateArea(polyN, polyE)
        var p = 0.0
        for (i in polyN.indices) {
            // The modulo closes the ring by pairing the last vertex with the first. For a 10 m
            // square the four edges give 40 m; with a single vertex the only edge is to itself, so
            // the perimeter is 0.
            val j = (i + 1) % polyN.size
            val dn = polyN[j] - polyN[i]; val de = polyE[j] - polyE[i]
            p += sqrt(dn * dn + de * de)
        }
        polygonPerimeter = p
    }

    private fun updateAreaDisplay() {
        // Converts square metres to mu by dividing by 666.667 and to hectares by dividing by
        // 10000. For example, 1000 m² shows 1.5000 mu and 0.100000 ha.
        val mu = polygonArea / 666.667; val ha = polygonArea / 10000.0
        binding.tvAreaInfo.text = "%s | ${polyN.size}个顶点\n面积: %.2f m² (%.4f亩 / %.6f公顷)  周长: %.2f m".format(polygonName, polygonArea, mu, ha, polygonPerimeter)
        binding.tvAreaValue.text = "%.1f m²".format(polygonArea)
        val sb = StringBuilder()
        for (i in polyN.indices) {
            sb.append("P${i + 1}: N=%.4f E=%.4f".format(polyN[i], polyE[i]))
            // Height is appended only when non-zero, so vertices with the default 0.0 show just N
            // and E.
            if (polyH.isNotEmpty() && polyH[i] != 0.0) sb.append(" H=%.3f".format(polyH[i]))
            sb.append("\n")
        }
        binding.tvVertexList.text = sb.toString().trimEnd()
    }

    // ==================== 转换配置 ====================

    private fun loadTransformConfig() { reloadTransformConfig() }
    private fun reloadTransformConfig() {
        lifecycleScope.launch {
            // The lookup runs on IO and may find no active config.
            val config = withContext(Dispatchers.IO) { SurveyDatabase.getInstance(this@AreaStakeoutActivity).transformConfigDao().getById(getSharedPreferences("transform_config", Context.MODE_PRIVATE).getLong("active_config_id", -1L)) }
            // Assigns unless both values are null, so the result is always the loaded value. A
            // missing active config therefore clears a previously cached one.
            if (config != null || transformConfig != null) transformConfig = config
        }
    }

    // ==================== 观察 ViewModel ====================

    private fun observeViewModel() {
        // Collection runs only while the activity is started and starts again when it returns.
        // collectLatest only cancels at suspension points, and the handler body has none, so each
        // state is handled fully.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    updateCurrentPosition(state)
                    updateStakeoutStatus(state)
                }
            }
        }
    }

    /**
     * Returns [north, east, height]. With a config it uses the view model's shifted plane
     * conversion. Without one, latitude is scaled by 111320 and longitude by 111320·cos(lat); at
     * latitude 30° the east factor is about 96405. Altitude passes through unchanged.
     */
    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        return transformConfig?.let { viewModel.getShiftedPlanePosition(lat, lon, alt, it) }
            ?: doubleArrayOf(lat * 111320.0, lon * 111320.0 * cos(Math.toRadians(lat)), alt)
    }

    internal fun updateCurrentPosition(state: RtkState) {
        val pos = state.position ?: run {
            binding.tvCurrentNorth.text = "N: --"; binding.tvCurrentEast.text = "E: --"; binding.tvCurrentHeight.text = "H: --"; return
        }
        // A latitude and longitude of exactly 0/0 is treated as no fix, the same as a null
        // position.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) {
            binding.tvCurrentNorth.text = "N: --"; binding.tvCurrentEast.text = "E: --"; binding.tvCurrentHeight.text = "H: --"; return
        }
        val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        // Four decimals are shown with a config, eight without.
        val fmt = if (transformConfig != null) "%.4f" else "%.8f"
        binding.tvCurrentNorth.text = "N: " + fmt.format(plane[0])
        binding.tvCurrentEast.text = "E: " + fmt.format(plane[1])
        binding.tvCurrentHeight.text = "H: %.3f".format(plane[2])
    }

    /**
     * 更新放样状态
     */
    internal fun updateStakeoutStatus(state: RtkState) {
        // Nothing is computed until there is a polygon of at least 3 vertices and a fix other than
        // 0/0.
        if (polyN.size < 3) return
        val pos = state.position ?: return
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // Any exception from the conversion drops this update silently; the next state tries
        // again.
        val plane = try { currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude) } catch (e: Exception) { return }
        val currentN = plane[0]
        val currentE = plane[1]
        val currentH = plane[2]

        // 内外判断
        val isInside = coordinateTransformer.pointInPolygon(currentN, currentE, polyN, polyE)

        // 距离边界
        val distResult = coordinateTransformer.distanceToPolygon(currentN, currentE, polyN, polyE)

        // 状态标签
        binding.tvInOutStatus.text = if (isInside) "● 在面内" else "○ 在面外"
        binding.tvInOutStatus.setTextColor(Color.parseColor(if (isInside) "#4CAF50" else "#F44336"))

        // 中区距离
        binding.tvDist.text = "距边界: %.3f m".format(distResult.distance)
        // Colour comes from getDistanceColor, the same bands used below for the N/S and E/W
        // components.
        binding.tvDist.setTextColor(getDistanceColor(distResult.distance))

        // 南北
        val dn = distResult.nearestPointN - currentN
        // dn and de point from the current position to the nearest boundary point found by
        // distanceToPolygon. For example, dn = -0.8 means the boundary lies 0.8 m to the south.
        val de = distResult.nearestPointE - currentE
        binding.ivNs.setImageResource(R.drawable.navigation_up_mark)
        // One arrow drawable is mirrored with a negative scale instead of swapping images. A zero
        // component counts as north here and as east below.
        binding.ivNs.scaleY = if (dn >= 0) 1f else -1f
        binding.tvNsLabel.text = if (dn >= 0) "向北" else "向南"
        binding.tvNsValue.text = "%.3f m".format(kotlin.math.abs(dn))
        binding.tvNsValue.setTextColor(getDistanceColor(kotlin.math.abs(dn)))

        // 东西
        binding.ivEw.setImageResource(R.drawable.navigation_right_mark)
        binding.ivEw.scaleX = if (de >= 0) 1f else -1f
        binding.tvEwLabel.text = if (de >= 0) "向东" else "向西"
        binding.tvEwValue.text = "%.3f m".format(kotlin.math.abs(de))
        binding.tvEwValue.setTextColor(getDistanceColor(kotlin.math.abs(de)))

        // 填挖高
        val nearestIdx = polyN.indices.minByOrNull { i -> sqrt((polyN[i] - currentN) * (polyN[i] - currentN) + (polyE[i] - currentE) * (polyE[i] - currentE)) }
        // The target height comes from the nearest vertex, not from the nearest boundary point
        // used for direction. The size check covers polyH being shorter than polyN.
        val targetH = if (nearestIdx != null && nearestIdx < polyH.size) polyH[nearestIdx] else 0.0
        // Positive means the surface is below the target and must be filled. For example, target
        // 12.50 and current 12.20 give dh 0.30, shown as fill 0.300 m; a negative dh shows cut.
        val dh = targetH - currentH
        binding.tvFillCutLabel.text = if (dh >= 0) "填" else "挖"
        binding.tvFillCut.text = "%.3f m".format(kotlin.math.abs(dh))
        binding.ivFillCut.setImageResource(if (dh >= 0) R.drawable.nav_mark_fill else R.drawable.nav_mark_cut)

        // 小指南针
        val targetAzimuthRad = atan2(de, dn)
        // atan2(de, dn) gives the target bearing clockwise from north toward east; for example, de
        // = dn = 1 gives 45°. Subtracting the device azimuth gives the angle to draw relative to
        // where the device points.
        val deviceAzimuthRad = Math.toRadians(deviceAzimuth.toDouble())
        val distanceAngle = targetAzimuthRad - deviceAzimuthRad
        binding.navCompass.updateAngle(deviceAzimuthRad, distanceAngle)

        // 面放样视图
        binding.navView.setAreaData(currentN, currentE, polyN.toDoubleArray(), polyE.toDoubleArray(),
            distResult.nearestPointN, distResult.nearestPointE, isInside, deviceAzimuth)

        // 大罗盘模式
        if (compassMode) {
            // Normalizes the bearing to [0, 360) before converting back to radians, so -90°
            // becomes 270°. The big compass is only fed while its mode is on.
            var t = Math.toDegrees(targetAzimuthRad); if (t < 0) t += 360.0
            binding.bigCompass.updateDir(Math.toRadians(t), Math.toRadians(deviceAzimuth.toDouble()))
        }

        // 越界提示
        val now = System.currentTimeMillis()
        // Vibrates on an inside/outside change only if a previous result exists and more than 2000
        // ms have passed since the last crossing feedback. Crossings closer together go
        // unsignalled, but wasInside still updates. Clearing hasArrived lets arrival feedback fire
        // again after a crossing.
        val prevInside = wasInside
        if (prevInside != null && prevInside != isInside && now - lastCrossFeedbackTime > 2000) {
            lastCrossFeedbackTime = now; SoundManager.vibrate(400); hasArrived = false
        }
        wasInside = isInside

        // 到达检测
        val isArrived = distResult.distance < ARRIVE_THRESHOLD && pos.fixType == FixType.RTK_FIXED
        // Arrival needs a boundary distance under 0.02 m and an RTK fixed solution; a fix of any
        // other type never counts, however close.
        binding.navView.setArrived(isArrived)
        // Edge-triggered: feedback fires once when arrival begins, and hasArrived resets when it
        // ends.
        if (isArrived && !hasArrived) { hasArrived = true; SoundManager.triggerArriveFeedback(distResult.distance) }
        else if (!isArrived && hasArrived) hasArrived = false

        // TTS
        if (speakEnabled) TtsManager.speakStakeout(this, 0.0, distResult.distance, dh, distResult.distance)
    }

    /**
     * Three bands: below 0.02 m, below 0.10 m, and everything else. For example, 0.05 m gives
     * #FFC107, while exactly 0.10 m falls into the last band.
     */
    private fun getDistanceColor(dist: Double): Int = when {
        dist < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")
        dist < WARNING_THRESHOLD -> Color.parseColor("#FFC107")
        else -> Color.parseColor("#2196F3")
    }

    /**
     * Swaps which of the two navigation views is visible; the big compass receives angle updates
     * only while this mode is on.
     */
    private fun toggleCompassMode() {
        compassMode = !compassMode
        if (compassMode) { binding.navView.visibility = View.GONE; binding.bigCompass.visibility = View.VISIBLE; Toast.makeText(this, "大罗盘模式", Toast.LENGTH_SHORT).show() }
        else { binding.bigCompass.visibility = View.GONE; binding.navView.visibility = View.VISIBLE; Toast.makeText(this, "地图导航模式", Toast.LENGTH_SHORT).show() }
    }

    // ==================== 选面弹窗 ====================

    private fun showAreaSelectionDialog() {
        // Loads all stored areas on IO, then builds the dialog on the main thread.
        lifecycleScope.launch {
            val areas = withContext(Dispatchers.IO) { areaMeasurementDao.getAllList() }
            // An empty store opens the manual input dialog instead of a selection list.
            if (areas.isEmpty()) { Toast.makeText(this@AreaStakeoutActivity, "面库为空，请先在「面积测量」中采集面", Toast.LENGTH_SHORT).show(); showManualAreaInputDialog(); return@launch }
            val items = areas.map { "%s  ${it.points.size}点  %.1f m²".format(it.name, it.area) }.toTypedArray()
            // The clicked index selects from the same areas list that built the labels. Applying
            // an area also resets wasInside, so switching polygons does not count as a boundary
            // crossing.
            AlertDialog.Builder(this@AreaStakeoutActivity).setTitle("选择放样面").setItems(items) { _, which ->
                applyAreaMeasurement(areas[which]); wasInside = null
                Toast.makeText(this@AreaStakeoutActivity, "已加载: ${areas[which].name}", Toast.LENGTH_SHORT).show()
            }.setNegativeButton("取消", null).setNeutralButton("手动输入") { _, _ -> showManualAreaInputDialog() }.show()
        }
    }

    // ==================== 手动输入 ====================

    private fun showManualAreaInputDialog() {
        // Rows are built in code, and the ScrollView wraps them so added rows stay reachable.
        val scrollView = ScrollView(this)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8)) }
        val tip = TextView(this).apply { text = "请输入目标面的边界点坐标（至少3个点）"; textSize = 13f; setTextColor(ContextCompat.getColor(context, R.color.text_secondary)) }
        layout.addView(tip)
        // Each Triple holds one row's N, E and H fields in display order; the confirm handler
        // reads only this list.
        val pointInputs = mutableListOf<Triple<EditText, EditText, EditText>>()
        // Starts with the minimum of three rows.
        for (i in 1..3) addBoundaryPointInput(layout, this, i, pointInputs)
        // The new row is numbered one past the current row count. The scroll is posted so it runs
        // after the new row has been laid out.
        val addBtn = TextView(this).apply { text = "+ 添加边界点"; textSize = 14f; setTextColor(ContextCompat.getColor(context, R.color.text_blue)); setPadding(0, dpToPx(12), 0, dpToPx(4)); setOnClickListener { addBoundaryPointInput(layout, this@AreaStakeoutActivity, pointInputs.size + 1, pointInputs); scrollView.post { scrollView.fullScroll(ScrollView.FOCUS_DOWN) } } }
        layout.addView(addBtn); scrollView.addView(layout)
        AlertDialog.Builder(this).setTitle("手动输入面边界").setView(scrollView)
            .setPositiveButton("确定") { _, _ ->
                polyN.clear(); polyE.clear(); polyH.clear()
                // Rows with a blank or unparsable N or E are skipped, and a blank H becomes 0.0.
                // The old polygon is already cleared, so fewer than 3 valid rows leaves it empty.
                for ((etN, etE, etH) in pointInputs) { val n = etN.text.toString().toDoubleOrNull() ?: continue; val e = etE.text.toString().toDoubleOrNull() ?: continue; val h = etH.text.toString().toDoubleOrNull() ?: 0.0; polyN.add(n); polyE.add(e); polyH.add(h) }
                if (polyN.size < 3) { Toast.makeText(this, "面放样至少需要3个边界点", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                polygonName = "手动面"; recalcPolygonMetrics(); updateAreaDisplay(); binding.tvAreaName.text = polygonName
                // 同步到SharedPreferences，按连续序号保存有效点
                val prefs = getSharedPreferences("area_stakeout", Context.MODE_PRIVATE)
                // clear() removes every key in this preferences file before writing, including the
                // string form written by savePolygonToPrefs.
                val e = prefs.edit().clear()
                var savedIdx = 0
                // Applies the same N/E filter as the list fill above, numbering saved rows
                // consecutively so skipped rows leave no gap. H is written only when non-empty,
                // and the loader defaults it to 0.0.
                for (et in pointInputs) { val n = et.first.text?.toString() ?: ""; val ee = et.second.text?.toString() ?: ""; val h = et.third.text?.toString() ?: ""; if (n.toDoubleOrNull() != null && ee.toDoubleOrNull() != null) { e.putString("point_${savedIdx}_n", n); e.putString("point_${savedIdx}_e", ee); if (h.isNotEmpty()) e.putString("point_${savedIdx}_h", h); savedIdx++ } }
                // point_count equals savedIdx, because both count the rows that pass the same
                // filter.
                e.putInt("point_count", polyN.size); e.putBoolean("active", true); e.apply()
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Adds a label and a three-field row to layout and records the fields in list; index only
     * affects the label text.
     */
    private fun addBoundaryPointInput(layout: LinearLayout, ctx: android.content.Context, index: Int, list: MutableList<Triple<EditText, EditText, EditText>>) {
        TextView(ctx).apply { text = "边界点 $index"; textSize = 14f; setTextColor(ContextCompat.getColor(ctx, R.color.text_primary)); setPadding(0, dpToPx(8), 0, dpToPx(4)); layout.addView(this) }
        val row = LinearLayout(ctx).apply { orientation = LinearLayout.HORIZONTAL; layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        val etN = EditText(ctx).apply { hint = "N(北坐标)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL; layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }; row.addView(etN)
        val etE = EditText(ctx).apply { hint = "E(东坐标)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL; layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }; row.addView(etE)
        val etH = EditText(ctx).apply { hint = "H(高程)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL; layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f) }; row.addView(etH)
        layout.addView(row); list.add(Triple(etN, etE, etH))
    }

    /**
     * The result is truncated; for example, 20 dp at density 2.75 gives 55 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    // ==================== 保存 ====================

    private fun saveCurrentPosition() {
        // Reads the state once. The position captured here is what gets saved, even if the fix
        // changes while the dialog is open.
        val state = viewModel.rtkState.value
        val pos = state.position ?: run { Toast.makeText(this, "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show(); return }
        if (pos.latitude == 0.0 && pos.longitude == 0.0) { Toast.makeText(this, "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show(); return }
        // Millis modulo 100000 keeps the last five digits, so a clock ending in 123456789 gives
        // STKAREA_56789; names can repeat.
        val defaultName = "STKAREA_${System.currentTimeMillis() % 100000}"
        val etName = EditText(this).apply { hint = "点名"; setText(defaultName) }; val etCode = EditText(this).apply { hint = "编码（可选）" }
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 24); addView(etName); addView(etCode) }
        AlertDialog.Builder(this).setTitle(R.string.stakeout_save_current).setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().ifEmpty { defaultName }; val code = etCode.text.toString()
                // Conversion happens on confirm, so it uses whatever transformConfig is cached at
                // that moment.
                val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
                val config = transformConfig
                // The coordinate system falls back to WGS84 when no config is cached.
                val point = SurveyPoint(name = name, code = code, latitude = pos.latitude, longitude = pos.longitude, altitude = pos.altitude, north = plane[0], east = plane[1], elevation = plane[2], coordSystem = config?.targetSystem ?: CoordSystem.WGS84, fixType = pos.fixType.displayName, satellites = pos.satellitesUsed, hdop = pos.hdop, accuracy = pos.latError, timestamp = System.currentTimeMillis())
                // The insert runs on IO, and the toast follows once it returns, back on the main
                // thread.
                lifecycleScope.launch { withContext(Dispatchers.IO) { surveyPointDao.insert(point) }; Toast.makeText(this@AreaStakeoutActivity, "已保存: $name", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    // ==================== AR 相机 ====================

    @Suppress("DEPRECATION")
    private fun toggleArMode() {
        if (!arMode) {
            // Without permission it only requests it and returns. The result callback calls this
            // method again, and since arMode is still false, AR then turns on.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION); return }
            // The camera opens here only if the surface already exists; otherwise
            // onSurfaceTextureAvailable opens it.
            arMode = true; binding.textureCamera.visibility = View.VISIBLE; if (textureViewAvailable) openCamera()
        } else { arMode = false; closeCamera(); binding.textureCamera.visibility = View.GONE }
    }

    @Deprecated("Deprecated API but compatible with current project")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) { 
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, since only the camera permission is requested.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) toggleArMode()
        else Toast.makeText(this, "需要相机权限才能使用AR放样", Toast.LENGTH_LONG).show() 
    }

    /**
     * Camera callbacks and the repeating preview request run on this thread's looper, so it must
     * start before openCamera passes the handler.
     */
    private fun startBackgroundThread() { backgroundThread = HandlerThread("CameraBackground").also { it.start() }; backgroundHandler = Handler(backgroundThread!!.looper) }
    /**
     * quitSafely lets queued messages finish, then join waits for the thread to end. If the wait
     * is interrupted, the fields keep their values.
     */
    private fun stopBackgroundThread() { backgroundThread?.quitSafely(); try { backgroundThread?.join(); backgroundThread = null; backgroundHandler = null } catch (_: InterruptedException) {} }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        try {
            // Prefers the first back-facing lens; if there is none, the first camera id is used.
            for (id in cameraManager.cameraIdList) { if (cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) { cameraId = id; break } }
            if (cameraId == null) cameraId = cameraManager.cameraIdList.firstOrNull()
            if (cameraId == null) { Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show(); return }
            // Started on each open and stopped by closeCamera.
            startBackgroundThread()
            // Permission is checked again right before opening; when it is missing, the method
            // returns without a toast.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
            // The result arrives on stateCallback on the main thread, which outlives the camera
            // thread that closeCamera stops.
            cameraManager.openCamera(cameraId!!, stateCallback, null)
        } catch (e: Exception) { Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Runs on the main thread. A camera that opens after AR was turned off or the screen paused
     * is closed at once.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        // The preview session is created only after the device has opened.
        override fun onOpened(camera: CameraDevice) {
            if (!arMode || backgroundThread == null) { camera.close(); return }
            cameraDevice = camera; createCameraPreviewSession()
        }
        // Disconnect and error both close the device and null the field, so a later session
        // configuration sees no device.
        override fun onDisconnected(camera: CameraDevice) { camera.close(); cameraDevice = null }
        override fun onError(camera: CameraDevice, error: Int) { camera.close(); cameraDevice = null; runOnUiThread { Toast.makeText(this@AreaStakeoutActivity, "相机错误: $error", Toast.LENGTH_SHORT).show() } }
    }

    private fun createCameraPreviewSession() {
        try {
            // Both the device and the surface must exist; otherwise no session is created.
            val camera = cameraDevice ?: return; if (!textureViewAvailable) return
            val surfaceTexture = binding.textureCamera.surfaceTexture ?: return; val previewSurface = Surface(surfaceTexture)
            val previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(previewSurface) }
            // Any previous session is closed before the new one is requested.
            cameraCaptureSession?.close(); cameraCaptureSession = null
            @Suppress("DEPRECATION") camera.createCaptureSession(listOf(previewSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // The device may have been closed between the request and configuration; in
                    // that case the session is not kept.
                    if (cameraDevice == null) return; cameraCaptureSession = session
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    // Continuous-picture autofocus applies to every repeated preview frame; a
                    // failure to start repeating is ignored.
                    try { session.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler) } catch (_: Exception) {}
                }
                override fun onConfigureFailed(session: CameraCaptureSession) { runOnUiThread { Toast.makeText(this@AreaStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show() } }
            }, backgroundHandler)
        } catch (_: Exception) { runOnUiThread { Toast.makeText(this@AreaStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show() } }
    }

    /**
     * Closes the session before the device and stops the handler thread last; each step handles a
     * null value.
     */
    private fun closeCamera() { cameraCaptureSession?.close(); cameraCaptureSession = null; cameraDevice?.close(); cameraDevice = null; stopBackgroundThread() }

    // ==================== Sensor ====================

    override fun onSensorChanged(event: SensorEvent) {
        // Only the rotation-vector sensor is registered, but the type check keeps any other event
        // out.
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return
        // The local name R shadows the resource class inside this method only.
        val R = FloatArray(9); SensorManager.getRotationMatrixFromVector(R, event.values)
        val rotMatrix = FloatArray(9)
        // Remaps the device axes to the current display rotation, so the azimuth refers to the top
        // edge of the screen as displayed. For example, at ROTATION_90 the device Y axis becomes
        // the new X axis.
        @Suppress("DEPRECATION") when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, rotMatrix)
            Surface.ROTATION_90 -> SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotMatrix)
            Surface.ROTATION_180 -> SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, rotMatrix)
            Surface.ROTATION_270 -> SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotMatrix)
            else -> System.arraycopy(R, 0, rotMatrix, 0, 9)
        }
        val orientation = FloatArray(3); SensorManager.getOrientation(rotMatrix, orientation)
        // getOrientation gives the azimuth in radians within [-π, π]. It is converted to degrees
        // and shifted into [0, 360), so -90 becomes 270.
        var azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat(); if (azimuth < 0) azimuth += 360f
        deviceAzimuth = azimuth
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    companion object {
        /**
         * Intent extra key for the area measurement id read in parseIntent.
         */
        const val EXTRA_AREA_ID = "area_id"
        /**
         * Request code matched in onRequestPermissionsResult.
         */
        private const val REQUEST_CAMERA_PERMISSION = 1003
        /**
         * Distances are in metres. Arrival and the first colour band share 0.02 m, and 0.10 m ends
         * the second colour band.
         */
        private const val ARRIVE_THRESHOLD = 0.02
        private const val GOOD_THRESHOLD = 0.02
        private const val WARNING_THRESHOLD = 0.10
    }
}
