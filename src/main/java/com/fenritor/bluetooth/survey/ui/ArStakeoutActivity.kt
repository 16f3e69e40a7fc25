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
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import android.view.TextureView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope

import com.fenritor.bluetooth.databinding.ActivityArStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlin.math.cos
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * AR 放样：相机预览上叠加到目标点的实时偏差（ΔN/ΔE/ΔH、水平距离、随手机朝向转动的方向箭头、填挖高度条）。
 * 目标来自 Intent（target_name/target_north/target_east/target_elevation，或 target_id），或从待放样点/点库中选择。
 */
class ArStakeoutActivity : AppCompatActivity(), SensorEventListener {

    private lateinit var binding: ActivityArStakeoutBinding
    private lateinit var sensorManager: SensorManager
    internal val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    internal val database: SurveyDatabase by lazy { SurveyDatabase.getInstance(this) }
    internal val currentProject: String
        get() = getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
            .getString("current_project", "默认工程") ?: "默认工程"

    // 目标点（平面坐标）；NaN 表示尚未选择
    private var targetName: String = ""
    private var targetNorth: Double = Double.NaN
    private var targetEast: Double = Double.NaN
    private var targetElevation: Double = 0.0

    private var transformConfig: TransformConfig? = null
    /** The current position in plane coordinates; null without a fix or without a transform config. */
    private var currentPlane: DoubleArray? = null
    private var deviceAzimuth: Float = 0f

    // 相机
    private var cameraDevice: CameraDevice? = null
    private var cameraCaptureSession: CameraCaptureSession? = null
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null
    private var textureViewAvailable = false

    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 1001
        /** The height bar spans ±1 m of fill/cut around its middle. */
        private const val HEIGHT_RANGE = 1.0
        /** The distance circle is full size at this distance and beyond, and shrinks as the target nears. */
        private const val CIRCLE_RANGE = 10.0

        const val EXTRA_TARGET_NAME = "target_name"
        const val EXTRA_TARGET_NORTH = "target_north"
        const val EXTRA_TARGET_EAST = "target_east"
        const val EXTRA_TARGET_ELEVATION = "target_elevation"
        const val EXTRA_TARGET_ID = "target_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityArStakeoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        binding.tvTargetName.text = "未选择目标"
        val name = intent.getStringExtra(EXTRA_TARGET_NAME)
        val north = intent.getDoubleExtra(EXTRA_TARGET_NORTH, Double.NaN)
        val east = intent.getDoubleExtra(EXTRA_TARGET_EAST, Double.NaN)
        if (name != null && !north.isNaN() && !east.isNaN()) {
            setTarget(name, north, east, intent.getDoubleExtra(EXTRA_TARGET_ELEVATION, 0.0))
        }

        binding.btnSelectTarget.setOnClickListener { showTargetSelectionDialog() }
        binding.btnSaveCurrentPoint.setOnClickListener { showSaveDialog() }
        // 普通放样：同一目标转到点放样界面
        binding.btnNormalStakeout.setOnClickListener {
            val intent = Intent(this, PointStakeoutActivity::class.java)
            if (!targetNorth.isNaN()) {
                intent.putExtra(EXTRA_TARGET_NAME, targetName)
                intent.putExtra(EXTRA_TARGET_NORTH, targetNorth)
                intent.putExtra(EXTRA_TARGET_EAST, targetEast)
                intent.putExtra(EXTRA_TARGET_ELEVATION, targetElevation)
            }
            startActivity(intent)
            finish()
        }

        binding.textureCamera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                textureViewAvailable = true
                openCamera()
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                textureViewAvailable = false
                closeCamera()
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }

        lifecycleScope.launch {
            // The transform config is read before the first state is collected, so the first
            // position is already projected.
            val configId = getSharedPreferences("transform_config", Context.MODE_PRIVATE).getLong("active_config_id", -1L)
            if (configId != -1L) transformConfig = withContext(Dispatchers.IO) { loadTransformConfigById(configId) }
            val targetId = intent.getLongExtra(EXTRA_TARGET_ID, -1L)
            if (targetId != -1L) {
                withContext(Dispatchers.IO) { loadTargetById(targetId) }?.let {
                    setTarget(it.name, it.north, it.east, it.elevation)
                }
            }
            viewModel.rtkState.collectLatest { state -> handleRtkState(state) }
        }
    }

    override fun onResume() {
        super.onResume()
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
        if (textureViewAvailable) openCamera()
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
        closeCamera()
    }

    private fun setTarget(name: String, north: Double, east: Double, elevation: Double) {
        targetName = name
        targetNorth = north
        targetEast = east
        targetElevation = elevation
        binding.tvTargetName.text = "目标: $name"
        updateStakeoutDisplay(viewModel.rtkState.value)
    }

    // ==================== 位置与偏差 ====================

    internal fun updateCurrentPosition(state: RtkState) {
        val pos = state.position
        val config = transformConfig
        // A fix at exactly 0,0 counts as no position.
        currentPlane = if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0) || config == null) null
        else viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, config)
    }

    internal fun updateStakeoutDisplay(state: RtkState) {
        val pos = state.position ?: return
        if (targetNorth.isNaN() || (pos.latitude == 0.0 && pos.longitude == 0.0)) return
        val plane = currentPlane
        val offset = if (plane != null) {
            CoordinateTransformer.calculateStakeoutOffset(
                currentN = plane[0], currentE = plane[1], currentElev = plane[2],
                targetN = targetNorth, targetE = targetEast, targetElev = targetElevation
            )
        } else {
            // 无转换配置：目标按经纬度处理，度 → 米（近似），同点放样
            CoordinateTransformer.calculateStakeoutOffset(
                currentN = 0.0, currentE = 0.0, currentElev = 0.0,
                targetN = (targetNorth - pos.latitude) * 111320.0,
                targetE = (targetEast - pos.longitude) * 111320.0 * cos(Math.toRadians(pos.latitude)),
                targetElev = targetElevation - pos.altitude
            )
        }

        binding.tvDeltaNorth.text = String.format("ΔN: %+.3f m", offset.deltaNorth)
        binding.tvDeltaEast.text = String.format("ΔE: %+.3f m", offset.deltaEast)
        binding.tvDeltaHeight.text = String.format("ΔH: %+.3f m", offset.deltaElevation)
        binding.tvHorizontalDistance.text = String.format("%.3f m  方位 %.1f°", offset.horizontalDist, offset.azimuth)
        binding.tvHeightLabel.text = if (offset.deltaElevation >= 0) "填" else "挖"
        // 50 is level; a fill of HEIGHT_RANGE or more fills the bar, a cut of as much empties it.
        binding.pbHeightIndicator.progress = (((offset.deltaElevation / HEIGHT_RANGE).coerceIn(-1.0, 1.0) + 1.0) * 50.0).roundToInt()
        // The arrow points at the target as seen from the phone's heading.
        binding.ivDirectionArrow.rotation = ((offset.azimuth - deviceAzimuth + 360.0) % 360.0).toFloat()
        val scale = (offset.horizontalDist / CIRCLE_RANGE).coerceIn(0.1, 1.0).toFloat()
        binding.viewDistanceCircle.scaleX = scale
        binding.viewDistanceCircle.scaleY = scale
    }

    // ==================== 选择目标 ====================

    private fun showTargetSelectionDialog() {
        lifecycleScope.launch {
            val targets = withContext(Dispatchers.IO) { loadStakeoutTargets() }
            val points = withContext(Dispatchers.IO) { loadSurveyPoints() }
            if (targets.isEmpty() && points.isEmpty()) {
                Toast.makeText(this@ArStakeoutActivity, "没有待放样点或点库点", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val items = targets.map { "[放样] ${it.name}" } + points.map { "[点库] ${it.name}" }
            AlertDialog.Builder(this@ArStakeoutActivity)
                .setTitle("选择放样目标")
                .setItems(items.toTypedArray()) { _, which ->
                    if (which < targets.size) {
                        val t = targets[which]
                        setTarget(t.name, t.north, t.east, t.elevation)
                    } else {
                        val p = points[which - targets.size]
                        setTarget(p.name, p.north, p.east, p.elevation)
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    // ==================== 保存当前点 ====================

    private fun showSaveDialog() {
        // The position is captured when the dialog opens.
        val pos = viewModel.rtkState.value.position
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show()
            return
        }
        val plane = currentPlane
        val config = transformConfig
        val defaultName = "AR_${System.currentTimeMillis() % 100000}"
        val etName = EditText(this).apply { hint = "点名"; setText(defaultName) }
        val etCode = EditText(this).apply { hint = "编码（可选）" }
        val etRemark = EditText(this).apply { hint = "备注（可选）" }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(etName)
            addView(etCode)
            addView(etRemark)
        }
        AlertDialog.Builder(this)
            .setTitle("保存到点库")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { defaultName }
                lifecycleScope.launch { saveCurrentPointToLibrary(etCode, etRemark, pos, plane, config, name) }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 相机预览 ====================

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED && textureViewAvailable) {
            openCamera()
        }
    }

    private fun openCamera() {
        if (cameraDevice != null || backgroundThread != null) return
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // 优先后置相机，否则第一个
            val ids = cameraManager.cameraIdList
            val id = ids.firstOrNull {
                cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            } ?: ids.firstOrNull()
            if (id == null) {
                Toast.makeText(this, "未找到可用相机", Toast.LENGTH_SHORT).show()
                return
            }
            backgroundThread = HandlerThread("ArCameraBackground").also { it.start() }
            backgroundHandler = Handler(backgroundThread!!.looper)
            // The result arrives on the main thread, which outlives the camera thread that
            // closeCamera stops.
            cameraManager.openCamera(id, stateCallback, null)
        } catch (e: Exception) {
            Toast.makeText(this, "打开相机失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(cd: CameraDevice) {
            // The screen paused while the camera was opening
            if (backgroundThread == null) { cd.close(); return }
            cameraDevice = cd
            startPreview(cd)
        }
        override fun onDisconnected(cd: CameraDevice) {
            cd.close()
            cameraDevice = null
        }
        override fun onError(cd: CameraDevice, error: Int) {
            cd.close()
            cameraDevice = null
            runOnUiThread { Toast.makeText(this@ArStakeoutActivity, "相机错误: $error", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun startPreview(cd: CameraDevice) {
        try {
            val texture = binding.textureCamera.surfaceTexture ?: return
            val surface = Surface(texture)
            val request = cd.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(surface) }
            cd.createCaptureSession(listOf(surface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    if (cameraDevice == null) return
                    cameraCaptureSession = session
                    try {
                        session.setRepeatingRequest(request.build(), null, backgroundHandler)
                    } catch (e: Exception) {
                        runOnUiThread { Toast.makeText(this@ArStakeoutActivity, "相机预览启动失败: ${e.message}", Toast.LENGTH_SHORT).show() }
                    }
                }
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    runOnUiThread { Toast.makeText(this@ArStakeoutActivity, "相机预览配置失败", Toast.LENGTH_SHORT).show() }
                }
            }, backgroundHandler)
        } catch (e: Exception) {
            runOnUiThread { Toast.makeText(this@ArStakeoutActivity, "相机预览创建失败: ${e.message}", Toast.LENGTH_SHORT).show() }
        }
    }

    private fun closeCamera() {
        cameraCaptureSession?.close()
        cameraCaptureSession = null
        cameraDevice?.close()
        cameraDevice = null
        backgroundThread?.quitSafely()
        backgroundThread = null
        backgroundHandler = null
    }

    // ==================== 朝向传感器 ====================

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) return
        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)
        var azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
        if (azimuth < 0) azimuth += 360f
        deviceAzimuth = azimuth
        updateStakeoutDisplay(viewModel.rtkState.value)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
