/*
 * Pairs camera stills with the latest RTK position and records each one as a geotagged photo.
 * onCreate opens a task folder through PhotogrammetryTaskStore and passes each rtkState value to
 * PhotogrammetryStateCollector, while onResume and onPause open and close the camera2 pipeline and
 * the rotation-vector listener. takePhoto locks the position into pendingShot and fires a still
 * capture. The ImageReader then hands the JPEG to onJpegCaptured, which writes the metadata and
 * log row and draws the footprint. pendingShot is the single slot between those two steps, so at
 * most one capture is in flight at a time.
 */
package com.fenritor.bluetooth.survey.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.location.Location
import android.media.ImageReader
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.BuildConfig
import com.fenritor.bluetooth.databinding.ActivityPhotogrammetryBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.photogrammetry.FootprintCalculator
import com.fenritor.bluetooth.photogrammetry.JpegMetaWriter
import com.fenritor.bluetooth.photogrammetry.PhotoLogWriter
import com.fenritor.bluetooth.photogrammetry.PhotoShotMeta
import com.fenritor.bluetooth.photogrammetry.PhotogrammetryTaskStore
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.cos

/**
 * 摄影测量采集：相机预览 + RTK 位置，手动/定时/定距拍照，照片写入 EXIF/XMP 与 photo_log.csv，
 * 覆盖图显示每张照片的地面足印。
 */
class PhotogrammetryActivity : AppCompatActivity() {

    /**
     * MANUAL takes one photo per shutter press. In TIMED and DISTANCE the shutter toggles
     * autoRunning: TIMED then posts timedShot, and DISTANCE leaves the shots to
     * checkDistanceTrigger.
     */
    enum class ShootMode { MANUAL, TIMED, DISTANCE }

    companion object {
        private const val PREFS = "photogrammetry"
        private const val REQ_CAMERA = 1
        /** 位置超过该时长未更新则视为失锁，拒绝拍照 */
        private const val POS_STALE_MS = 3000L
    }

    /** 拍照瞬间锁定的位置与时间 */
    private class PendingShot(val pos: NmeaPosition, val posLocalMs: Long, val captureMs: Long, val gcpLabel: String)

    private lateinit var binding: ActivityPhotogrammetryBinding
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(application) }
    private val stateCollector = PhotogrammetryStateCollector(this)
    private lateinit var store: PhotogrammetryTaskStore
    private lateinit var logWriter: PhotoLogWriter
    private val tone: ToneGenerator = PhotogrammetryToneGeneratorFactory()
    /**
     * Main-looper handler that carries the camera callbacks, the reader callback and timedShot;
     * onDestroy clears every pending post on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** 最近一次有效（非 NO_FIX）位置及其本地接收时间 */
    var curPos: NmeaPosition? = null
    /**
     * takePhoto compares this with System.currentTimeMillis, so it must come from that clock. For
     * example, a fix stamped at 10 000 ms allows shots up to 13 000 ms and refuses them from 13
     * 001 ms. Both fields are public, and this class only reads them.
     */
    var posLocalMs: Long = 0L

    var mode: ShootMode = ShootMode.MANUAL
        private set
    /** 定时/定距模式是否在运行 */
    private var autoRunning = false
    /**
     * Reference point for checkDistanceTrigger. takePhoto sets it when a capture is requested, and
     * openTask clears it, so the first trigger of a new task shoots at once.
     */
    private var lastShotPos: NmeaPosition? = null
    /**
     * Filled by takePhoto and cleared by onJpegCaptured, by a failed capture or by closeCamera.
     * While it is set, further takePhoto calls return without any message.
     */
    private var pendingShot: PendingShot? = null

    // 设置
    private var intervalS = 2.0
    private var distanceM = 5.0
    private var cameraHeightM = 1.5
    private var groundHeight: Double? = null

    // 相机
    private val cameraManager by lazy { getSystemService(Context.CAMERA_SERVICE) as CameraManager }
    private var cameraDevice: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    /**
     * startSession needs both this texture and cameraDevice. It is called from the surface
     * callback and from onOpened, and only the later of the two proceeds.
     */
    private var previewTexture: SurfaceTexture? = null
    /**
     * Derived in openCamera from the chosen JPEG size, before the reader exists. While it is null,
     * updateLiveOverlay draws the position without a footprint.
     */
    private var cameraGeometry: FootprintCalculator.CameraGeometry? = null

    /** 手机姿态：设备→世界(ENU)旋转矩阵；无传感器时为单位阵（手机平放、相机朝下） */
    private val rotation = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Because the array has nine elements, getRotationMatrixFromVector writes a 3×3 matrix
            // into it in place. The footprint calls pass rotation.copyOf() so they work on a
            // snapshot.
            SensorManager.getRotationMatrixFromVector(rotation, event.values)
        }
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotogrammetryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Settings must load before openTask, because openTask calls writeReadme, which reads
        // groundHeight and cameraHeightM. store must also be assigned before openTask uses it.
        loadSettings()
        // The project name comes from a separate preferences file, and the elvis covers getString
        // returning null.
        val project = getSharedPreferences("rtk_settings", Context.MODE_PRIVATE)
            .getString("current_project", "默认工程") ?: "默认工程"
        store = PhotogrammetryTaskStore(this, project)
        openTask(resumeToday = true)

        binding.modeManual.setOnClickListener { setMode(ShootMode.MANUAL) }
        binding.modeTimed.setOnClickListener { setMode(ShootMode.TIMED) }
        binding.modeDist.setOnClickListener { setMode(ShootMode.DISTANCE) }
        binding.btnShutter.setOnClickListener { onShutter() }
        binding.btnGcp.setOnClickListener { showGcpDialog() }
        binding.btnSettings.setOnClickListener { showSettingsDialog() }
        binding.btnMore.setOnClickListener { showMoreMenu() }
        setMode(ShootMode.MANUAL)

        binding.textureCamera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                previewTexture = surface
                startSession()
            }
            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            // Returning true lets the TextureView release the SurfaceTexture itself. Clearing
            // previewTexture keeps startSession from using it afterwards.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                previewTexture = null
                return true
            }
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }

        // Until permission is granted, openCamera returns early; onRequestPermissionsResult calls
        // it again after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQ_CAMERA)
        }

        // lifecycleScope is cancelled only on destroy, so this collection keeps running while the
        // activity is paused.
        lifecycleScope.launch {
            viewModel.rtkState.collect { stateCollector.collect(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a rotation-vector sensor, no listener is registered and rotation keeps the
        // identity values it started with.
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_UI)
        }
        openCamera()
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(sensorListener)
        // stopAuto drops any queued timedShot but keeps mode, so after resuming the shutter must
        // be pressed again to restart. writeReadme then refreshes the readme with the current
        // settings each time the screen is left.
        stopAuto()
        closeCamera()
        writeReadme()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        tone.release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQ_CAMERA) {
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) openCamera()
            else Toast.makeText(this, "未授予相机权限，无法拍照", Toast.LENGTH_LONG).show()
        }
    }

    // ==================== 任务 ====================

    private fun openTask(resumeToday: Boolean) {
        store.openOrCreateTask(resumeToday)
        // Each openTask creates a new writer on the current task's photo log file.
        logWriter = PhotoLogWriter(store.getPhotoLogFile())
        // Clearing lastShotPos and the coverage map starts the task with no distance reference and
        // no drawn footprints.
        lastShotPos = null
        binding.coverageMap.clear()
        writeReadme()
        binding.tvTaskInfo.text = "${store.rootDir.name} / ${store.taskDir.name}"
        updateCount()
    }

    /**
     * hasGeoidSep is false both when no position has arrived yet and when the last separation is
     * exactly zero.
     */
    private fun writeReadme() {
        store.writeReadme(
            deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
            appVersion = BuildConfig.VERSION_NAME,
            rtkDeviceName = viewModel.rtkState.value.deviceName,
            groundHeightAssumed = groundHeight,
            cameraHeightDefaultM = cameraHeightM,
            hasGeoidSep = (curPos?.geoidalSep ?: 0.0) != 0.0
        )
    }

    private fun updateCount() {
        binding.tvCount.text = "${store.photoCount()} 张"
    }

    // ==================== 模式与快门 ====================

    private fun setMode(m: ShootMode) {
        // stopAuto runs while mode still holds the old value, so its shutter-text change applies
        // to the mode being left. The line setting the text below then overrides it for the new
        // mode.
        stopAuto()
        mode = m
        val buttons = mapOf(ShootMode.MANUAL to binding.modeManual, ShootMode.TIMED to binding.modeTimed, ShootMode.DISTANCE to binding.modeDist)
        buttons.forEach { (k, b) -> b.alpha = if (k == m) 1f else 0.5f }
        binding.btnShutter.text = if (m == ShootMode.MANUAL) "拍照" else "开始"
    }

    private fun onShutter() {
        when (mode) {
            ShootMode.MANUAL -> takePhoto("")
            else -> if (autoRunning) stopAuto() else {
                // A press while a run is active calls stopAuto; otherwise the run starts. In
                // DISTANCE mode, setting autoRunning is all that happens here.
                autoRunning = true
                binding.btnShutter.text = "停止"
                if (mode == ShootMode.TIMED) handler.post(timedShot)
            }
        }
    }

    private val timedShot = object : Runnable {
        override fun run() {
            // This guard ends the loop if the run was stopped or the mode changed after this post
            // was queued.
            if (!autoRunning || mode != ShootMode.TIMED) return
            takePhoto("")
            // The loop reschedules even when takePhoto refused the shot. An intervalS of 2.0 gives
            // 2000 ms, and 0.5 gives 500 ms.
            handler.postDelayed(this, (intervalS * 1000).toLong())
        }
    }

    private fun stopAuto() {
        autoRunning = false
        handler.removeCallbacks(timedShot)
        if (mode != ShootMode.MANUAL) binding.btnShutter.text = "开始"
    }

    /** 定距模式：离上一张照片达到设定距离时自动拍照 */
    fun checkDistanceTrigger(pos: NmeaPosition?) {
        if (!autoRunning || pos == null || pos.fixType == FixType.NO_FIX) return
        val last = lastShotPos
        // With no previous shot, as after openTask, the first position with a fix shoots at once.
        if (last != null) {
            val d = FloatArray(1)
            // distanceBetween writes the distance in metres to d[0]. With distanceM at 5.0, a move
            // of 4.9 m returns here and a move of 5.0 m shoots.
            Location.distanceBetween(last.latitude, last.longitude, pos.latitude, pos.longitude, d)
            if (d[0] < distanceM) return
        }
        // If takePhoto refuses the shot, lastShotPos stays unchanged, so the next position tries
        // again.
        takePhoto("")
    }

    private fun takePhoto(gcpLabel: String) {
        val pos = curPos
        val now = System.currentTimeMillis()
        if (pos == null || now - posLocalMs > POS_STALE_MS) {
            Toast.makeText(this, "无有效 RTK 定位，不能拍照", Toast.LENGTH_SHORT).show()
            return
        }
        val s = session
        val reader = imageReader
        val camera = cameraDevice
        if (s == null || reader == null || camera == null) {
            Toast.makeText(this, "相机未就绪", Toast.LENGTH_SHORT).show()
            return
        }
        if (pendingShot != null) return
        // The position and times are locked here, so the metadata describes the moment of the
        // request rather than the JPEG's arrival. latencyMs later becomes now minus posLocalMs.
        pendingShot = PendingShot(pos, posLocalMs, now, gcpLabel)
        lastShotPos = pos
        // The still request targets only the reader surface. The 90 set as JPEG orientation here
        // matches the 90 later passed to writeShotMetadata.
        val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE).apply {
            addTarget(reader.surface)
            set(CaptureRequest.JPEG_ORIENTATION, 90)
        }.build()
        // Only failure is handled here. On success, pendingShot is cleared when the JPEG reaches
        // onJpegCaptured.
        s.capture(request, object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureFailed(cs: CameraCaptureSession, req: CaptureRequest, failure: CaptureFailure) {
                pendingShot = null
            }
        }, handler)
    }

    /** 相机交回的 JPEG（ImageReader 回调，主线程）：写入元数据、记日志、画足印 */
    internal fun onJpegCaptured(jpeg: ByteArray) {
        // A JPEG with no pending shot, such as one arriving after closeCamera, is dropped.
        val shot = pendingShot ?: return
        pendingShot = null
        val pos = shot.pos
        // A NaN origin means the task has no origin yet, so the first captured photo's position
        // becomes the origin.
        if (store.originLat.isNaN()) {
            store.originLat = pos.latitude
            store.originLon = pos.longitude
        }
        // A geoid separation of exactly zero counts as absent; the ellipsoid height is then the
        // altitude unchanged.
        val hasSep = pos.geoidalSep != 0.0
        // With groundHeight 12.0 and altitude 13.8, the camera height is 1.8. With no ground
        // height set, it is cameraHeightM.
        val camH = cameraHeightAt(pos)
        // The !! relies on openCamera having set cameraGeometry before the reader that delivers
        // images was created.
        val fp = FootprintCalculator.footprint(pos.latitude, pos.longitude, cameraGeometry!!, rotation.copyOf(), camH)
        // getOrientation fills azimuth, pitch and roll in radians. Indexes 1 and 2 become pitchDeg
        // and rollDeg, while yaw comes from headingDeg.
        val orient = FloatArray(3).also { SensorManager.getOrientation(rotation, it) }
        // 足印 ENU 相对任务原点
        val n0 = (pos.latitude - store.originLat) * 111320.0
        val e0 = (pos.longitude - store.originLon) * cos(Math.toRadians(store.originLat)) * 111320.0
        // An empty label produces an ordinary image file; any other label produces a control-point
        // file.
        val file = if (shot.gcpLabel.isEmpty()) store.nextImageFile() else store.nextGcpFile(shot.gcpLabel)
        val meta = PhotoShotMeta(
            fileName = file.name,
            gcpLabel = shot.gcpLabel,
            captureUtcMs = shot.captureMs,
            nmeaUtcMs = pos.timestamp,
            latencyMs = shot.captureMs - shot.posLocalMs,
            latitude = pos.latitude,
            longitude = pos.longitude,
            ellipsoidHeight = if (hasSep) pos.altitude + pos.geoidalSep else pos.altitude,
            orthometricHeight = pos.altitude,
            geoidalSeparation = pos.geoidalSep,
            hasGeoidSep = hasSep,
            fixType = pos.fixType.name,
            satellites = pos.satellitesUsed,
            hdop = pos.hdop,
            vdop = pos.vdop,
            pdop = pos.pdop,
            diffAge = pos.ageOfDiff,
            yawDeg = FootprintCalculator.headingDeg(rotation),
            pitchDeg = Math.toDegrees(orient[1].toDouble()),
            rollDeg = Math.toDegrees(orient[2].toDouble()),
            groundHeightAssumed = groundHeight ?: (pos.altitude - camH),
            cameraHeightM = camH,
            footprintLL = fp.cornersLL,
            footprintENU = fp.cornersENU.map { (n, e) -> Pair(n + n0, e + e0) },
            footprintAreaM2 = fp.areaM2
        )
        // If writing or logging throws, the method returns before the beep, the footprint and the
        // info line. pendingShot is already cleared, so the next shot is not blocked.
        try {
            JpegMetaWriter.writeShotMetadata(file, jpeg, meta, 90, "${Build.MANUFACTURER} ${Build.MODEL}", BuildConfig.VERSION_NAME)
            logWriter.append(meta)
        } catch (e: java.io.IOException) {
            Toast.makeText(this, "保存失败: ${e.message}", Toast.LENGTH_LONG).show()
            return
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 120)
        binding.coverageMap.addFootprint(fp.cornersLL)
        binding.tvLastInfo.text = String.format(
            Locale.US, "%s  %s  %.1f m²  延迟 %d ms", file.name, pos.fixType.displayName, fp.areaM2, meta.latencyMs
        )
        updateCount()
    }

    // ==================== 状态显示（由 PhotogrammetryStateCollector 调用） ====================

    fun updateStatusUi(pos: NmeaPosition?, connectionStateName: String) {
        val fix = pos?.fixType ?: FixType.NO_FIX
        binding.tvFixBadge.text = fix.displayName
        binding.tvFixBadge.setBackgroundColor(Color.parseColor(fix.color))
        if (pos == null) {
            binding.tvPosInfo.text = connectionStateName
            binding.tvQuality.text = ""
            return
        }
        binding.tvPosInfo.text = String.format(
            Locale.US, "B %.8f  L %.8f  H %.3f m", pos.latitude, pos.longitude, pos.altitude
        )
        binding.tvQuality.text = String.format(
            Locale.US, "卫星 %d  HDOP %.2f  VDOP %.2f  差分龄期 %.1f s", pos.satellitesUsed, pos.hdop, pos.vdop, pos.ageOfDiff
        )
    }

    fun updateLiveOverlay(pos: NmeaPosition?) {
        // NO_FIX positions are ignored, so the map keeps the last valid live position.
        if (pos == null || pos.fixType == FixType.NO_FIX) return
        val live = cameraGeometry?.let {
            FootprintCalculator.footprint(pos.latitude, pos.longitude, it, rotation.copyOf(), cameraHeightAt(pos)).cornersLL
        } ?: emptyList()
        binding.coverageMap.setLivePosition(pos.latitude, pos.longitude, live)
    }

    /** 设定了地面正高时用 位置高程−地面高，否则用设定的相机离地高度 */
    private fun cameraHeightAt(pos: NmeaPosition): Double = groundHeight?.let { pos.altitude - it } ?: cameraHeightM

    // ==================== 相机 ====================

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        // If either object is present, the camera is already open or opening, so repeated resumes
        // or permission results do not open it twice.
        if (cameraDevice != null || imageReader != null) return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        // A back-facing lens is preferred, then any camera. With no cameras at all, the method
        // returns.
        val id = cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: cameraManager.cameraIdList.firstOrNull() ?: return
        val chars = cameraManager.getCameraCharacteristics(id)
        // The largest JPEG size by pixel count wins. For example, 4000×3000 at 12.0 MP beats
        // 4608×2592 at 11.9 MP. 4000×3000 is also the fallback when no sizes are reported.
        val size = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?.getOutputSizes(ImageFormat.JPEG)?.maxByOrNull { it.width * it.height } ?: Size(4000, 3000)
        cameraGeometry = FootprintCalculator.fromCharacteristics(chars, size)
        // The reader holds up to two images, and the listener copies the JPEG bytes out before use
        // closes the image.
        imageReader = ImageReader.newInstance(size.width, size.height, ImageFormat.JPEG, 2).apply {
            setOnImageAvailableListener({ r ->
                r.acquireLatestImage()?.use { img ->
                    val buf = img.planes[0].buffer
                    onJpegCaptured(ByteArray(buf.remaining()).also { buf.get(it) })
                }
            }, handler)
        }
        val reader = imageReader
        cameraManager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                // The check compares against the reader captured above. If closeCamera ran, or a
                // newer reader replaced it before the device opened, the device is closed at once.
                if (imageReader !== reader) {
                    camera.close()
                    return
                }
                cameraDevice = camera
                startSession()
            }
            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                cameraDevice = null
            }
            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                cameraDevice = null
                Toast.makeText(this@PhotogrammetryActivity, "相机打开失败: $error", Toast.LENGTH_SHORT).show()
            }
        }, handler)
    }

    @Suppress("DEPRECATION")
    private fun startSession() {
        val camera = cameraDevice ?: return
        val texture = previewTexture ?: return
        val reader = imageReader ?: return
        // The preview buffer is fixed at 1440×1080, whatever JPEG size was chosen.
        texture.setDefaultBufferSize(1440, 1080)
        val preview = Surface(texture)
        // Both surfaces join the session, so still captures can target the reader without
        // reconfiguring the session.
        camera.createCaptureSession(listOf(preview, reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(s: CameraCaptureSession) {
                session = s
                val req = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(preview) }.build()
                // The repeating request targets only the preview surface, so preview frames never
                // fill the reader.
                s.setRepeatingRequest(req, null, handler)
            }
            override fun onConfigureFailed(s: CameraCaptureSession) {
                Toast.makeText(this@PhotogrammetryActivity, "相机会话配置失败", Toast.LENGTH_SHORT).show()
            }
        }, handler)
    }

    private fun closeCamera() {
        // The session closes before its device, and the reader closes after both. Clearing
        // imageReader also makes a late onOpened close its device.
        session?.close()
        session = null
        cameraDevice?.close()
        cameraDevice = null
        imageReader?.close()
        imageReader = null
        // Clearing pendingShot prevents a capture cut short by closing from blocking later
        // takePhoto calls.
        pendingShot = null
    }

    // ==================== 对话框 ====================

    private fun showGcpDialog() {
        val et = EditText(this).apply { setText("P001") }
        AlertDialog.Builder(this)
            .setTitle("像控点拍照")
            .setView(et)
            .setPositiveButton("拍照") { _, _ ->
                val label = et.text.toString().trim()
                if (label.isNotEmpty()) takePhoto(label)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun loadSettings() {
        val p = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        intervalS = p.getFloat("interval_s", 2f).toDouble()
        distanceM = p.getFloat("distance_m", 5f).toDouble()
        cameraHeightM = p.getFloat("camera_height_m", 1.5f).toDouble()
        // contains separates an unset ground height, kept as null, from a stored value of 0.
        groundHeight = if (p.contains("ground_height_m")) p.getFloat("ground_height_m", 0f).toDouble() else null
    }

    private fun showSettingsDialog() {
        fun field(hint: String, v: Double?) = EditText(this).apply {
            this.hint = hint
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            setText(v?.toString() ?: "")
        }
        val etInterval = field("定时间隔 (s)", intervalS)
        val etDistance = field("定距间隔 (m)", distanceM)
        val etCamH = field("相机离地高度 (m)", cameraHeightM)
        val etGround = field("地面正高 (m)，留空则用相机离地高度", groundHeight)
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            listOf(etInterval, etDistance, etCamH, etGround).forEach { addView(it) }
        }
        AlertDialog.Builder(this)
            .setTitle("采集设置")
            .setView(box)
            .setPositiveButton("保存") { _, _ ->
                val p = getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                // Unparsable entries leave their stored values untouched. A blank ground field
                // removes its key, which loadSettings then reads back as null.
                etInterval.text.toString().toFloatOrNull()?.let { p.putFloat("interval_s", it) }
                etDistance.text.toString().toFloatOrNull()?.let { p.putFloat("distance_m", it) }
                etCamH.text.toString().toFloatOrNull()?.let { p.putFloat("camera_height_m", it) }
                val g = etGround.text.toString().toFloatOrNull()
                if (g != null) p.putFloat("ground_height_m", g) else p.remove("ground_height_m")
                p.apply()
                loadSettings()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showMoreMenu() {
        AlertDialog.Builder(this)
            .setItems(arrayOf("新建任务", "导出像控点 (gcp.csv)")) { _, which ->
                when (which) {
                    0 -> openTask(resumeToday = false)
                    1 -> exportGcp()
                }
            }
            .show()
    }

    private fun exportGcp() {
        lifecycleScope.launch {
            // The database read and the export run on the IO dispatcher, and the toast shows
            // whatever count exportGcp returns.
            val n = withContext(Dispatchers.IO) {
                val records = SurveyDatabase.getInstance(this@PhotogrammetryActivity).controlPointDao().getAllList()
                store.exportGcp(records, hasGeoidSepNote = (curPos?.geoidalSep ?: 0.0) != 0.0)
            }
            Toast.makeText(this@PhotogrammetryActivity, "已导出 $n 个像控点", Toast.LENGTH_SHORT).show()
        }
    }
}
