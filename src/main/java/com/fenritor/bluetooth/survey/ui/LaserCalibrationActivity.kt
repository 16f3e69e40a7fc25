/*
 * Runs a two-stage angle calibration for a laser rangefinder using RTK positions. First,
 * collectReferencePoint samples GNSS fixes for five seconds, and finishReferenceCollection stores
 * their trimmed average as the reference point. Then each measurement takes the latest laser
 * reading (distance, IMU yaw and pitch) and the current fix. processLaserMeasurement compares the
 * geometry between the current fix and the reference with the IMU angles, giving a yaw error and a
 * pitch error. Non-abnormal errors are averaged and written to the device as a LASERCALI command
 * scaled by 10000. Query, Flash read and manual write requests are answered through view-model
 * flows that this class polls or collects, with three-second timeouts.
 */
package com.fenritor.bluetooth.survey.ui

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenritor.bluetooth.databinding.ActivityLaserCalibrationBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.nmea.LaserData
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import java.util.Locale

/**
 * Measurements can only be taken once hasReference is true, and each laser reading is used at most
 * once; all state here lives on the main thread.
 */
class LaserCalibrationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLaserCalibrationBinding
    private val viewModel by lazy { RtkViewModel.getInstance(application) }

    // 单次测量结果
    data class LaserMeasurement(
        val index: Int,
        val distance: Double,
        val imuYaw: Double,
        val imuPitch: Double,
        val dN: Double,
        val dE: Double,
        val dAlt: Double,
        val horizDist: Double,
        val yawError: Double,
        val pitchError: Double,
        val isAbnormal: Boolean
    )

    /**
     * Source list for measurement results. The adapter always receives a copy via toList(),
     * because ListAdapter ignores a resubmitted list that is the same instance it already holds.
     */
    private val measurements = mutableListOf<LaserMeasurement>()
    /**
     * Inner adapter, so it is created per activity instance and fed only through submitList.
     */
    private val measurementAdapter = MeasurementAdapter()

    // 参考位置（杆子所在处）
    private var refLat = 0.0
    /**
     * refLat, refLon and refAlt are written only by finishReferenceCollection; their values are
     * meaningful only while hasReference is true.
     */
    private var refLon = 0.0
    private var refAlt = 0.0
    /**
     * Cleared by the recalibrate dialog without resetting the coordinates, so this flag alone
     * gates performMeasurement and processLaserMeasurement.
     */
    private var hasReference = false
    /**
     * Holds only readings with a positive distance; performMeasurement sets it back to null after
     * use, so each press needs a fresh reading.
     */
    private var latestLaserData: LaserData? = null

    // 异常阈值（度）
    private val ABNORMAL_THRESHOLD = 10.0
    // 斜距有效范围（米）
    private val MIN_DISTANCE_M = 0.5
    /**
     * The range check is inclusive, so exactly 0.5 m and exactly 20 m are accepted.
     */
    private val MAX_DISTANCE_M = 20.0

    /**
     * Returning true for both volume keys consumes them, so the system volume does not change
     * while this screen is focused; other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                collectReferencePoint()
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                performMeasurement()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The collectors must be running before queryCalibration sends its command, so that the
     * response flow is already observed when it arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLaserCalibrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        observeLaserData()
        observeLaserCalibration()
        observeLaserFlash()
        updateEmptyHint()
        updateStats()
        queryCalibration()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "激光角度校准"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun setupRecyclerView() {
        binding.rvMeasurements.layoutManager = LinearLayoutManager(this)
        binding.rvMeasurements.adapter = measurementAdapter
    }

    private fun setupButtons() {
        binding.btnCollectReference.setOnClickListener {
            collectReferencePoint()
        }

        binding.btnMeasure.setOnClickListener {
            performMeasurement()
        }

        binding.btnSendCalibration.setOnClickListener {
            sendCalibration()
        }

        binding.btnClear.setOnClickListener {
            clearAll()
        }

        binding.btnRefreshCalib.setOnClickListener {
            queryCalibration()
        }

        binding.btnManualWrite.setOnClickListener {
            sendManualCalibration()
        }

        binding.btnReadFlash.setOnClickListener {
            readFlashCalibration()
        }

        binding.btnRecalibrate.setOnClickListener {
            showRecalibrateDialog()
        }
    }

    // ==================== 重新校准 ====================

    /**
     * 清零旧校准值并开启测量流程（清零前给出警告）
     */
    private fun showRecalibrateDialog() {
        // Sends an all-zero calibration and resets local state. After a fixed one-second wait it
        // re-queries, with no check that the zeroing write succeeded.
        MaterialAlertDialogBuilder(this)
            .setTitle("重新校准")
            .setMessage(
                "将清零设备中的旧校准值，然后重新进行校准。\n\n" +
                "⚠️ 激光测距时最好用固定的三脚架保证仪器稳定，避免手持晃动影响校准精度。"
            )
            .setPositiveButton("确定") { _, _ ->
                // 清零旧校准
                viewModel.clearLaserCalibWriteResult()
                // Zero values mean both offsets become 0 on the device, so later measurements see
                // the raw IMU angles.
                viewModel.sendCommand("LASERCALI,0,0\r\n")
                binding.tvCurrentCalib.text = "正在清零校准值..."

                // 清空测量列表
                measurements.clear()
                measurementAdapter.submitList(emptyList())
                updateEmptyHint()
                updateStats()

                // 重置参考点
                hasReference = false
                // The reference labels are reset by hand here, because finishReferenceCollection
                // is the only other place that writes them.
                binding.tvRefLatitude.text = "纬度: --"
                binding.tvRefLongitude.text = "经度: --"
                binding.tvRefAltitude.text = "高程: -- m"
                binding.tvRefHint.text = "步骤1: 杆子垂直放在已知点上，等RTK固定后点击「采集当前点」\n快捷键: 音量+键"

                // 等待清零完成后重新查询校准值
                lifecycleScope.launch {
                    // The one-second delay gives the device time to apply the zero values before
                    // LASERCAL? is sent. The coroutine is tied to lifecycleScope and is cancelled
                    // if the activity is destroyed.
                    kotlinx.coroutines.delay(1000)
                    queryCalibration()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ==================== 参考点采集（倒计时5秒，取除最低最高剩余平均） ====================

    private fun collectReferencePoint() {
        // A position of exactly (0, 0) is treated as "no fix", the same test the timer uses for
        // each sample.
        val currentState = viewModel.rtkState.value
        val position = currentState.position

        if (position == null || (position.latitude == 0.0 && position.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位，请等待固定解", Toast.LENGTH_SHORT).show()
            return
        }

        // A fix that is not RTK only triggers a warning; collection still goes ahead.
        if (position.fixType != FixType.RTK_FIXED && position.fixType != FixType.RTK_FLOAT) {
            Toast.makeText(this, "建议在RTK固定解状态下采集，当前: ${position.fixType.displayName}", Toast.LENGTH_LONG).show()
        }

        // 禁用按钮，防止重复触发
        binding.btnCollectReference.isEnabled = false

        // totalSeconds drives the timer length, the progress maximum and the sample-count label,
        // so changing it keeps all three in step.
        val totalSeconds = 5
        val samples = mutableListOf<Triple<Double, Double, Double>>()

        // 构建进度对话框
        val dp = resources.displayMetrics.density
        val padding = (20 * dp).toInt()

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }

        val titleText = TextView(this).apply {
            text = "正在采集参考点"
            setTextSize(16f)
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, (12 * dp).toInt())
        }

        // 圆形进度条 + 中心数字
        val progressSize = (140 * dp).toInt()
        val progressFrame = android.widget.FrameLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(progressSize, progressSize)
        }

        val progressBar = com.google.android.material.progressindicator.CircularProgressIndicator(this).apply {
            indicatorSize = (110 * dp).toInt()
            trackThickness = (8 * dp).toInt()
            // The progress runs from 0 up to elapsedSec, whose highest value is totalSeconds - 1.
            // The bar therefore shows 4/5 on the last tick before onFinish dismisses the dialog.
            max = totalSeconds
            progress = 0  // 初始进度为0，倒计时后逐渐增加
        }
        progressFrame.addView(progressBar, android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER })

        val countdownText = TextView(this).apply {
            this.text = totalSeconds.toString()
            setTextSize(40f)
            gravity = Gravity.CENTER
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        progressFrame.addView(countdownText, android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply { gravity = Gravity.CENTER })

        val sampleCountText = TextView(this).apply {
            text = "已采集 0/${totalSeconds} 个点"
            setTextSize(13f)
            gravity = Gravity.CENTER
            setPadding(0, (12 * dp).toInt(), 0, 0)
        }

        layout.addView(titleText)
        layout.addView(progressFrame)
        layout.addView(sampleCountText)

        // The dialog cannot be cancelled, so the only way out is the timer's onFinish; this also
        // guarantees the button is re-enabled.
        val dialog = MaterialAlertDialogBuilder(this)
            .setView(layout)
            .setCancelable(false)
            .create()

        // 上一次处理过的秒数，保证每秒只采样一次
        var lastSecond = -1

        // 每秒处理一次：更新倒计时、进度条、采样一个点
        val timer = object : android.os.CountDownTimer((totalSeconds * 1000).toLong(), 200) {
            override fun onTick(millisUntilFinished: Long) {
                // The timer ticks every 200 ms. Integer division maps elapsed time to whole
                // seconds: for example, 5000 - 3800 = 1200 ms gives second 1.
                val elapsedMs = (totalSeconds * 1000) - millisUntilFinished
                val elapsedSec = (elapsedMs / 1000).toInt()
                // Several ticks fall in the same second. This guard makes the work below run once
                // per whole second, so at most totalSeconds (5) samples are taken, at seconds 0 to
                // 4.
                if (elapsedSec == lastSecond) return
                lastSecond = elapsedSec

                // 更新圆形进度条和倒计时数字
                progressBar.setProgressCompat(elapsedSec, true)
                countdownText.text = (totalSeconds - elapsedSec).toString()

                // 每秒采集一个点
                val state = viewModel.rtkState.value
                val pos = state.position
                // Samples without a usable position are skipped, not retried, so the final count
                // can be lower than 5.
                if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
                    samples.add(Triple(pos.latitude, pos.longitude, pos.altitude))
                }
                sampleCountText.text = "已采集 ${samples.size}/${totalSeconds} 个点"
            }

            // No sample is taken in onFinish; the samples list only contains what onTick added.
            override fun onFinish() {
                dialog.dismiss()
                finishReferenceCollection(samples)
            }
        }

        // The timer starts only once the dialog is on screen, so the first tick's countdown and
        // progress update is visible.
        dialog.setOnShowListener { timer.start() }
        dialog.show()
    }

    private fun finishReferenceCollection(samples: List<Triple<Double, Double, Double>>) {
        binding.btnCollectReference.isEnabled = true

        // At least 3 samples are needed, because dropping the lowest and highest values leaves n -
        // 2. With 2 samples, subList(1, 1) would be empty and average() would return NaN.
        if (samples.size < 3) {
            Toast.makeText(this, "采集失败，有效点仅${samples.size}个，需至少3个", Toast.LENGTH_SHORT).show()
            binding.tvRefHint.text = "步骤1: 杆子垂直放在已知点上，等RTK固定后点击「采集当前点」\n快捷键: 音量+键"
            return
        }

        // 对经纬度高程各自单独排序，去掉最高最低后取平均
        val lats = samples.map { it.first }.sorted()
        val lons = samples.map { it.second }.sorted()
        val alts = samples.map { it.third }.sorted()

        // Each coordinate is sorted on its own, so the dropped minimum and maximum can come from
        // different samples. Example with 5 latitudes [a<b<c<d<e]: subList(1, 4) averages b, c and
        // d.
        val n = samples.size
        refLat = lats.subList(1, n - 1).average()
        refLon = lons.subList(1, n - 1).average()
        refAlt = alts.subList(1, n - 1).average()
        hasReference = true

        binding.tvRefLatitude.text = String.format("纬度: %.8f°", refLat)
        binding.tvRefLongitude.text = String.format("经度: %.8f°", refLon)
        binding.tvRefAltitude.text = String.format("高程: %.3f m", refAlt)
        binding.tvRefHint.text = "参考点已采集（${n}点去最高最低取${n - 2}点平均），请开启激光瞄准此点进行测量"

        Toast.makeText(this, "参考点已采集（${n}点平均）", Toast.LENGTH_SHORT).show()
    }

    // ==================== 观察激光数据 ====================

    private fun observeLaserData() {
        // Readings with a zero or negative distance clear latestLaserData instead of keeping an
        // older reading, so a stale distance is never measured.
        lifecycleScope.launch {
            viewModel.laserData.collectLatest { data ->
                if (data != null && data.distMm > 0) {
                    latestLaserData = data
                } else {
                    latestLaserData = null
                }
            }
        }
    }

    // ==================== 查询校准值 ====================

    private fun queryCalibration() {
        // The old value is cleared before sending, so the timeout check below can tell "no answer
        // yet" from a previous answer.
        android.util.Log.d("LaserCalib", "发送LASERCAL?查询命令")
        viewModel.clearLaserCalibration()
        viewModel.sendCommand("LASERCAL?\r\n")

        // 3秒超时
        lifecycleScope.launch {
            // After 3 s, the failure text is written only if nothing arrived. A late answer still
            // overwrites it through observeLaserCalibration.
            kotlinx.coroutines.delay(3000)
            if (viewModel.laserCalibration.value == null) {
                android.util.Log.w("LaserCalib", "3秒内未收到LASERCAL?响应")
                binding.tvCurrentCalib.text = "读取失败（未收到响应）\n请确认固件已更新"
            }
        }
    }

    private fun observeLaserCalibration() {
        lifecycleScope.launch {
            // Null values (set by clearLaserCalibration) are ignored, so the label keeps its
            // "querying" or failure text until a real answer comes.
            viewModel.laserCalibration.collect { calib ->
                if (calib != null) {
                    binding.tvCurrentCalib.text =
                        String.format("方位角: %.2f°  一阶偏差: %.2f°", calib.azimuth, calib.pitch)
                }
            }
        }
    }

    /** 观察 Flash 读取响应 */
    private fun observeLaserFlash() {
        lifecycleScope.launch {
            viewModel.laserFlashData.collect { data ->
                if (data != null) {
                    // 数值 ×10000，转换为度
                    val azimuth = data.azimuth / 10000.0
                    // Flash values use the same ×10000 integer scaling as the LASERCALI write. For
                    // example, a raw 12345 shows as 1.23°.
                    val pitch = data.pitch / 10000.0
                    binding.tvCurrentCalib.text =
                        String.format("Flash存储值 → 方位角: %.2f°  一阶偏差: %.2f°", azimuth, pitch)
                    binding.tvManualResult.text =
                        String.format("读取成功 ✓\n方位角: %.2f°\n一阶偏差: %.2f°", azimuth, pitch)
                    
                    // 同时更新输入框，方便用户查看和后续修改
                    binding.etManualAzimuth.setText(String.format(Locale.US, "%.2f", azimuth))
                    binding.etManualPitch.setText(String.format(Locale.US, "%.2f", pitch))
                }
            }
        }
    }

    // ==================== 手动校准写入 ====================

    private fun sendManualCalibration() {
        // Blank or missing text becomes "", which the empty check below rejects before parsing.
        val azText = binding.etManualAzimuth.text?.toString()?.trim() ?: ""
        val pitchText = binding.etManualPitch.text?.toString()?.trim() ?: ""

        if (azText.isEmpty() || pitchText.isEmpty()) {
            Toast.makeText(this, "请输入方位角和俯仰角", Toast.LENGTH_SHORT).show()
            return
        }

        val azimuth = azText.toDoubleOrNull()
        val pitch = pitchText.toDoubleOrNull()

        if (azimuth == null || pitch == null) {
            Toast.makeText(this, "数值格式错误，请输入有效数字", Toast.LENGTH_SHORT).show()
            return
        }

        // The bounds keep the scaled value inside Int range: 360 × 10000 = 3,600,000 at most.
        if (Math.abs(azimuth) > 360.0) {
            Toast.makeText(this, "方位角超出范围(±360°)", Toast.LENGTH_SHORT).show()
            return
        }
        if (Math.abs(pitch) > 90.0) {
            Toast.makeText(this, "俯仰角超出范围(±90°)", Toast.LENGTH_SHORT).show()
            return
        }

        // toInt truncates toward zero, so 1.23456° becomes 12345 and -0.00005° becomes 0; any
        // precision beyond four decimals is dropped.
        val valAz = (azimuth * 10000).toInt()
        val valPitch = (pitch * 10000).toInt()
        val command = "LASERCALI,$valAz,$valPitch\r\n"

        // 清空旧的写入响应，准备接收新的
        viewModel.clearLaserCalibWriteResult()

        // 显示等待提示
        binding.tvManualResult.visibility = android.view.View.VISIBLE
        binding.tvManualResult.text = "正在写入Flash..."

        android.util.Log.d("LaserCalib", "发送手动校准命令: $command")
        // The write result was cleared just before this send, so the poll below cannot mistake an
        // earlier answer for this one.
        viewModel.sendCommand(command)
        Toast.makeText(this, String.format("已发送手动校准值: %.2f°, %.2f°", azimuth, pitch), Toast.LENGTH_SHORT).show()

        // 等待写入响应（最多3秒），轮询 StateFlow 的当前值
        lifecycleScope.launch {
            // Polls the StateFlow value every 50 ms for up to 3000 ms, measured by wall clock. It
            // stops at the first non-null result; otherwise it shows the timeout hint.
            val timeout = 3000L
            val start = System.currentTimeMillis()
            while (System.currentTimeMillis() - start < timeout) {
                val result = viewModel.laserCalibWriteResult.value
                if (result != null) {
                    // 收到写入响应
                    if (result.success) {
                        binding.tvManualResult.text = String.format(
                            "写入成功 ✓  方位角: %+.4f°  俯仰角: %+.4f°",
                            result.azimuth, result.pitch
                        )
                    } else {
                        binding.tvManualResult.text = "写入失败 ✗ 请重试"
                        Toast.makeText(this@LaserCalibrationActivity, "Flash写入失败，请重试", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }
                kotlinx.coroutines.delay(50) // 50ms轮询一次
            }
            // 超时：提示用户手动读取验证
            binding.tvManualResult.text = "写入超时，请点击「读取Flash」验证"
        }
    }

    /**
     * Uses the same clear, send, then check-after-3-seconds pattern as queryCalibration. Success
     * is shown by observeLaserFlash, not here.
     */
    private fun readFlashCalibration() {
        binding.tvManualResult.visibility = android.view.View.VISIBLE
        binding.tvManualResult.text = "正在读取Flash..."

        viewModel.clearLaserFlashData()
        android.util.Log.d("LaserCalib", "发送LASERGET命令")
        viewModel.sendCommand("LASERGET\r\n")

        // 3秒超时
        lifecycleScope.launch {
            // If the answer arrives after the 3 s check, observeLaserFlash still replaces this
            // failure text.
            kotlinx.coroutines.delay(3000)
            if (viewModel.laserFlashData.value == null) {
                binding.tvManualResult.text = "读取失败（未收到响应）\n请确认固件已更新"
            }
        }
    }

    // ==================== 执行测量 ====================

    private fun performMeasurement() {
        // Checks the reference and the presence of a laser reading. It then hands the reading over
        // and drops it, so pressing again without a new reading is refused.
        if (!hasReference) {
            Toast.makeText(this, "请先采集参考点", Toast.LENGTH_SHORT).show()
            return
        }

        val laserData = latestLaserData
        if (laserData == null) {
            Toast.makeText(this, "尚未收到激光数据，请先开启激光测量", Toast.LENGTH_SHORT).show()
            return
        }

        processLaserMeasurement(laserData)
        // Cleared even when processLaserMeasurement rejects the reading (out of range or no fix),
        // so a rejected reading is not retried.
        latestLaserData = null
    }

    /**
     * Repeats the reference check because the method takes any LaserData. It then converts units,
     * checks the range, and derives the geometry against the reference.
     */
    private fun processLaserMeasurement(laserData: LaserData) {
        if (!hasReference) {
            Toast.makeText(this, "请先采集参考点", Toast.LENGTH_SHORT).show()
            return
        }

        val state = viewModel.rtkState.value
        val position = state.position

        // The position read here is the one used as the device's location for this measurement.
        if (position == null || (position.latitude == 0.0 && position.longitude == 0.0)) {
            Toast.makeText(this, "当前无有效定位，请等待激光测量数据", Toast.LENGTH_SHORT).show()
            return
        }

        val pointLat = position.latitude
        val pointLon = position.longitude
        val pointAlt = position.altitude
        // Unit conversions: distMm 5230 gives 5.23 m, and yawX10 1234 gives 123.4°.
        val distance = laserData.distMm / 1000.0
        val imuYaw = laserData.yawX10 / 10.0
        val imuPitch = laserData.pitchX10 / 10.0

        // 检查斜距有效范围
        if (distance < MIN_DISTANCE_M || distance > MAX_DISTANCE_M) {
            // Out-of-range distances are reported and nothing is stored, so measurement indices
            // stay consecutive.
            Toast.makeText(this,
                String.format("激光距离 %.2fm 超出有效范围(%.1f~%.1fm)，已忽略", distance, MIN_DISTANCE_M, MAX_DISTANCE_M),
                Toast.LENGTH_SHORT).show()
            return
        }

        // 计算水平坐标差（米）
        val latRad = Math.toRadians(refLat)
        // Local flat-earth approximation at 111320 m per degree. Longitude is scaled by the cosine
        // of the reference latitude: at 60°, 1e-5° of longitude gives about 0.557 m east.
        val dN = (pointLat - refLat) * 111320.0
        val dE = (pointLon - refLon) * 111320.0 * cos(latRad)
        val dAlt = pointAlt - refAlt

        // 水平距离
        val horizDist = sqrt(dN * dN + dE * dE)

        // 参考点相对激光方向的右侧偏移（米）
        val yawRad = Math.toRadians(imuYaw)
        // Projects the reference-to-device offset (dE, dN) onto the unit vector (east cos yaw,
        // north -sin yaw). For example, yaw 0 with dE 0.2 m and dN 0 gives rightOffset 0.2.
        val rightOffset = cos(yawRad) * dE - sin(yawRad) * dN

        // 偏差角：参考点偏离激光方向的角度
        val pitchError = -Math.toDegrees(atan2(dAlt, horizDist)) - imuPitch
        // Yaw example: rightOffset 0.2 m at a slant distance of 5 m gives -atan(0.04), about
        // -2.29°. Pitch example (line above): dAlt -1 m and horizDist 4 m give +14.04°; with
        // imuPitch 13.5° the pitchError is +0.54°.
        val yawError = -Math.toDegrees(atan(rightOffset / distance))

        // A measurement is marked abnormal if either error exceeds 10° in absolute value. Abnormal
        // ones stay listed but are left out of the statistics and the calibration.
        val isAbnormal = abs(yawError) > ABNORMAL_THRESHOLD || abs(pitchError) > ABNORMAL_THRESHOLD

        val measurement = LaserMeasurement(
            index = measurements.size + 1,
            distance = distance,
            imuYaw = imuYaw,
            imuPitch = imuPitch,
            dN = dN,
            dE = dE,
            dAlt = dAlt,
            horizDist = horizDist,
            yawError = yawError,
            pitchError = pitchError,
            isAbnormal = isAbnormal
        )

        // The index is size + 1, so after clearing the list numbering restarts at 1. The index
        // also serves as DiffUtil item identity.
        measurements.add(measurement)
        measurementAdapter.submitList(measurements.toList())
        updateEmptyHint()
        updateStats()

        // Both branches only inform the user; the measurement is already stored whichever one
        // runs.
        if (isAbnormal) {
            Toast.makeText(this,
                "测量 #${measurement.index} 偏差异常（>10°），请检查激光瞄准是否准确",
                Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this,
                String.format("测量 #${measurement.index} 已记录 (斜距%.2fm, ΔYaw%+.2f°, ΔPitch%+.2f°)", distance, yawError, pitchError),
                Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateStats() {
        // Averages only non-abnormal rows and shows "valid/total". With none valid, the averages
        // show as dashes instead of NaN.
        val validMeasurements = measurements.filter { !it.isAbnormal }

        if (validMeasurements.isEmpty()) {
            binding.tvAvgYawError.text = "-- °"
            binding.tvAvgPitchError.text = "-- °"
            binding.tvValidCount.text = "0/${measurements.size}"
            return
        }

        val avgYawError = validMeasurements.map { it.yawError }.average()
        val avgPitchError = validMeasurements.map { it.pitchError }.average()

        binding.tvAvgYawError.text = String.format("%+.2f°", avgYawError)
        binding.tvAvgPitchError.text = String.format("%+.2f°", avgPitchError)
        binding.tvValidCount.text = "${validMeasurements.size}/${measurements.size}"
    }

    /**
     * Called after every change to measurements so the placeholder tracks the list.
     */
    private fun updateEmptyHint() {
        binding.tvEmptyHint.visibility = if (measurements.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun sendCalibration() {
        // Uses the same non-abnormal filter as updateStats, so the values sent match the averages
        // shown.
        val validMeasurements = measurements.filter { !it.isAbnormal }

        if (validMeasurements.isEmpty()) {
            Toast.makeText(this, "没有有效测量数据，无法校准", Toast.LENGTH_SHORT).show()
            return
        }

        // Fewer than 3 valid measurements only triggers a warning; the command is still sent.
        if (validMeasurements.size < 3) {
            Toast.makeText(this, "有效测量不足3次，建议多测几次再校准", Toast.LENGTH_LONG).show()
        }

        val avgYawError = validMeasurements.map { it.yawError }.average()
        val avgPitchError = validMeasurements.map { it.pitchError }.average()
        val avgDist = validMeasurements.map { it.distance }.average()

        // The averaged errors are sent directly as the offsets, with the same truncating ×10000
        // scaling as the manual write. avgDist is used only in the message.
        val valAz = (avgYawError * 10000).toInt()
        val valPitch = (avgPitchError * 10000).toInt()
        val command = "LASERCALI,$valAz,$valPitch\r\n"

        // 清空旧的写入响应，准备接收新的
        viewModel.clearLaserCalibWriteResult()

        // 先发送校准命令
        viewModel.sendCommand(command)
        Toast.makeText(this,
            String.format("已发送校准 (${validMeasurements.size}次平均, 距离%.1fm)\n方位角偏差 %.2f°, 俯仰角偏差 %.2f°",
                avgDist, avgYawError, avgPitchError),
            Toast.LENGTH_LONG).show()

        // 等待写入响应
        binding.tvCurrentCalib.text = "正在写入Flash..."
        // Same 50 ms, 3 s polling as the manual write, but the result goes to tvCurrentCalib. On
        // timeout it starts a new query, whose own 3 s timer may then show a failure text.
        lifecycleScope.launch {
            val timeout = 3000L
            val start = System.currentTimeMillis()
            while (System.currentTimeMillis() - start < timeout) {
                val result = viewModel.laserCalibWriteResult.value
                if (result != null) {
                    if (result.success) {
                        binding.tvCurrentCalib.text = String.format(
                            "写入成功 ✓  方位角: %+.4f°  俯仰角: %+.4f°",
                            result.azimuth, result.pitch
                        )
                    } else {
                        binding.tvCurrentCalib.text = "写入失败 ✗ 请重试"
                        Toast.makeText(this@LaserCalibrationActivity, "Flash写入失败，请重试", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }
                kotlinx.coroutines.delay(50)
            }
            // 超时后再查询一次
            binding.tvCurrentCalib.text = "写入超时，正在查询..."
            queryCalibration()
        }
    }

    /**
     * Clears only the measurements; the reference point and hasReference are kept, so measuring
     * can go on at once.
     */
    private fun clearAll() {
        measurements.clear()
        measurementAdapter.submitList(emptyList())
        updateEmptyHint()
        updateStats()
        Toast.makeText(this, "已清除所有测量数据", Toast.LENGTH_SHORT).show()
    }

    // ==================== 测量结果 RecyclerView Adapter ====================

    inner class MeasurementAdapter : ListAdapter<LaserMeasurement, RecyclerView.ViewHolder>(
        object : DiffUtil.ItemCallback<LaserMeasurement>() {
            /**
             * The index is unique within the list between clears, so it serves as item identity.
             */
            override fun areItemsTheSame(oldItem: LaserMeasurement, newItem: LaserMeasurement): Boolean =
                oldItem.index == newItem.index

            /**
             * Data-class equality compares every field.
             */
            override fun areContentsTheSame(oldItem: LaserMeasurement, newItem: LaserMeasurement): Boolean =
                oldItem == newItem
        }
    ) {

        // Rows are built in code with two TextViews in a fixed child order; onBindViewHolder
        // depends on that order. The padding values are raw pixels.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(24, 12, 24, 12)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }

            val line1 = TextView(parent.context).apply {
                id = View.generateViewId()
                setTextSize(13f)
                setTextColor(ContextCompat.getColor(parent.context, com.fenritor.bluetooth.R.color.text_primary))
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            }
            layout.addView(line1)

            val line2 = TextView(parent.context).apply {
                id = View.generateViewId()
                setTextSize(12f)
                setTextColor(ContextCompat.getColor(parent.context, com.fenritor.bluetooth.R.color.text_primary))
                setPadding(0, 4, 0, 0)
            }
            layout.addView(line2)

            // No ViewHolder subclass is needed, because the children are reached through
            // getChildAt.
            return object : RecyclerView.ViewHolder(layout) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            // The casts hold only because onCreateViewHolder always builds a LinearLayout with two
            // TextViews at positions 0 and 1.
            val layout = holder.itemView as LinearLayout
            val line1 = layout.getChildAt(0) as TextView
            val line2 = layout.getChildAt(1) as TextView

            line1.text = String.format("#${item.index}  斜距: %.2fm  Yaw: %.1f°  Pitch: %.1f°",
                item.distance, item.imuYaw, item.imuPitch)

            // The text color is set on every bind so a recycled row does not keep the state of its
            // previous item.
            val color = if (item.isAbnormal) {
                Color.parseColor("#F44336")
            } else {
                Color.parseColor("#4CAF50")
            }
            line2.setTextColor(color)
            line2.text = String.format(
                "偏差: ΔYaw %+.2f°  ΔPitch %+.2f°  水平%.3fm 高程%+.3fm%s",
                item.yawError, item.pitchError, item.horizDist, item.dAlt,
                if (item.isAbnormal) "  [异常]" else ""
            )

            // The low-alpha ('1A') tint marks abnormal rows. Setting 0 (fully transparent)
            // otherwise clears a tint left on a recycled view.
            if (item.isAbnormal) {
                layout.setBackgroundColor(Color.parseColor("#1AF44336"))
            } else {
                layout.setBackgroundColor(0)
            }
        }
    }
}
