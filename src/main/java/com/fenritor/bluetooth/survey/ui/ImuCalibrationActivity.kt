/*
 * Lets the user level the device with a bubble view and measure accelerometer and gyroscope zero
 * offsets by averaging readings over a fixed window. onCreate loads stored biases, wires the
 * buttons and starts the IMU, whose updates drive the bubble tilt. A collect button hands control
 * to three main-thread tasks: a sampler polling imuManager every sampleInterval, a progress
 * ticker, and a delayed stopCollecting that averages the samples. collectingMode is the shared
 * state: it blocks the buttons, picks the sample list and ends the sampler. New biases go to
 * imuManager at once but reach SharedPreferences only when saved.
 */
package com.fenritor.bluetooth.survey.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.fenritor.bluetooth.databinding.ActivityImuCalibrationBinding
import com.fenritor.bluetooth.survey.tilt.ImuSensorManager

/**
 * IMU 标定页面
 * 气泡水平仪 + 加速度计/陀螺仪零偏标定
 */
class ImuCalibrationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityImuCalibrationBinding
    private lateinit var imuManager: ImuSensorManager
    /**
     * Every posted task runs on the main looper, so the runnables can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created on first use; saveCalibration writes the keys that loadCalibration reads back.
     */
    private val prefs: SharedPreferences by lazy { getSharedPreferences("imu_calibration", MODE_PRIVATE) }

    // 标定数据
    private var accelCalibrated = false
    /**
     * These flags control the summary text and whether saving is allowed; they do not zero the
     * bias arrays.
     */
    private var gyroCalibrated = false

    // 采样数据
    private val accelSamples = mutableListOf<FloatArray>()
    private val gyroSamples = mutableListOf<FloatArray>()
    /**
     * Also acts as the sampler's stop signal: sampleRunnable stops reposting itself once this is
     * 0.
     */
    private var collectingMode = 0  // 0=空闲, 1=采集加速度计, 2=采集陀螺仪
    private val collectDuration = 3000L  // 采集时长 3秒
    /**
     * With these values a run takes about 3000 / 50 = 60 polls, and stopCollecting needs at least
     * 10 stored samples.
     */
    private val sampleInterval = 50L     // 采样间隔 50ms

    // 标定后的零偏值
    private var accelBias = floatArrayOf(0f, 0f, 0f)
    /**
     * stopCollecting and loadCalibration change these arrays in place; the reset button replaces
     * them with new zero arrays.
     */
    private var gyroBias = floatArrayOf(0f, 0f, 0f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImuCalibrationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        // Built before the availability check, because onDestroy calls stop() on it even after the
        // early finish().
        imuManager = ImuSensorManager(this)

        if (!imuManager.isAvailable) {
            Toast.makeText(this, "设备不支持IMU（无加速度计或陀螺仪）", Toast.LENGTH_LONG).show()
            finish()
            // Returning here skips loading, button setup and sensor start for a device without the
            // sensors.
            return
        }

        // 加载已有标定
        loadCalibration()

        // 设置按钮
        setupButtons()

        // 启动IMU监听
        startImu()
    }

    private fun startImu() {
        // The callback reads pitch and roll from the manager's properties, not from callback
        // arguments.
        imuManager.onImuUpdated = {
            // 更新气泡水平仪
            binding.bubbleView.setTilt(imuManager.pitch, imuManager.roll)
        }
        imuManager.start()
    }

    private fun setupButtons() {
        binding.btnCalibAccel.setOnClickListener {
            // Taps are ignored during any collection, so the two sensors never collect at once and
            // a list is never cleared mid-run.
            if (collectingMode != 0) return@setOnClickListener
            startCollecting(1)
        }

        binding.btnCalibGyro.setOnClickListener {
            if (collectingMode != 0) return@setOnClickListener
            startCollecting(2)
        }

        binding.btnSaveCalib.setOnClickListener {
            saveCalibration()
        }

        // Reset sends zero biases to the manager at once, but stored preferences stay unchanged
        // until Save is pressed again.
        binding.btnResetCalib.setOnClickListener {
            accelCalibrated = false
            gyroCalibrated = false
            accelBias = floatArrayOf(0f, 0f, 0f)
            gyroBias = floatArrayOf(0f, 0f, 0f)
            imuManager.setCalibrationBias(accelBias, gyroBias)
            updateResultDisplay()
            Toast.makeText(this, "已重置标定", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clears only the chosen sensor's list, then queues the sampler right away, a progress ticker
     * and a one-shot stop after collectDuration.
     */
    private fun startCollecting(mode: Int) {
        collectingMode = mode
        if (mode == 1) {
            accelSamples.clear()
            binding.tvAccelStatus.text = "采集中..."
            binding.btnCalibAccel.text = "采集中..."
        } else {
            gyroSamples.clear()
            binding.tvGyroStatus.text = "采集中..."
            binding.btnCalibGyro.text = "采集中..."
        }

        binding.progressBar.visibility = View.VISIBLE
        binding.progressBar.progress = 0

        // 每50ms采样
        handler.post(sampleRunnable)

        // 进度更新
        val progressRunnable = object : Runnable {
            // Time is counted in ticks, not read from a clock.
            var elapsed = 0L
            override fun run() {
                elapsed += sampleInterval
                // For example, the first tick gives 50 * 100 / 3000 = 1 in integer math, and the
                // sixtieth tick reaches 100 and stops reposting.
                binding.progressBar.progress = (elapsed * 100 / collectDuration).toInt()
                if (elapsed < collectDuration) {
                    handler.postDelayed(this, sampleInterval)
                }
            }
        }
        handler.post(progressRunnable)

        // 采集结束
        handler.postDelayed({
            // This stops only the sampler; the progress ticker ends on its own at 100.
            stopCollecting()
        }, collectDuration)
    }

    /**
     * Kept as one field instance so that removeCallbacks in stopCollecting can find and cancel it.
     */
    private val sampleRunnable = object : Runnable {
        override fun run() {
            if (collectingMode == 0) return

            // A null capture adds no sample, but the loop still reposts, so a run can end with
            // fewer than 60 samples.
            val result = imuManager.captureForCalibration()
            if (result != null) {
                when (collectingMode) {
                    1 -> {
                        accelSamples.add(result.first)
                        binding.tvAccelValues.text = String.format(
                            "X: %.4f  Y: %.4f  Z: %.4f",
                            result.first[0], result.first[1], result.first[2]
                        )
                    }
                    2 -> {
                        gyroSamples.add(result.second)
                        binding.tvGyroValues.text = String.format(
                            "X: %.4f  Y: %.4f  Z: %.4f",
                            result.second[0], result.second[1], result.second[2]
                        )
                    }
                }
            }

            handler.postDelayed(this, sampleInterval)
        }
    }

    private fun stopCollecting() {
        handler.removeCallbacks(sampleRunnable)
        binding.progressBar.visibility = View.GONE

        // The mode is copied before being cleared so the branch below still knows which sensor
        // just finished.
        val mode = collectingMode
        collectingMode = 0

        when (mode) {
            1 -> {
                // A short run is discarded: the previous bias stays, and the summary is not
                // refreshed.
                if (accelSamples.size < 10) {
                    binding.tvAccelStatus.text = "采样不足，请重试"
                    binding.btnCalibAccel.text = "开始采集加速度计"
                    return
                }

                // 计算均值作为零偏
                val avgX = accelSamples.map { it[0] }.average().toFloat()
                val avgY = accelSamples.map { it[1] }.average().toFloat()
                val avgZ = accelSamples.map { it[2] }.average().toFloat()

                // 加速度计零偏 = 均值 - 期望值(静止时Z轴≈9.8)
                accelBias[0] = avgX - 0f
                accelBias[1] = avgY - 0f
                accelBias[2] = avgZ - 9.8f

                accelCalibrated = true
                // Both arrays are passed each time, so the other sensor's current bias stays
                // applied.
                imuManager.setCalibrationBias(accelBias, gyroBias)

                binding.tvAccelStatus.text = String.format("✓ 已标定（%d 个样本）", accelSamples.size)
                binding.btnCalibAccel.text = "重新采集"
                binding.tvAccelValues.text = String.format(
                    "均值 X:%.3f Y:%.3f Z:%.3f\n零偏 X:%.3f Y:%.3f Z:%.3f",
                    avgX, avgY, avgZ, accelBias[0], accelBias[1], accelBias[2]
                )
            }
            2 -> {
                if (gyroSamples.size < 10) {
                    binding.tvGyroStatus.text = "采样不足，请重试"
                    binding.btnCalibGyro.text = "开始采集陀螺仪"
                    return
                }

                // 陀螺仪零偏 = 均值（静止时应该为0）
                gyroBias[0] = gyroSamples.map { it[0] }.average().toFloat()
                gyroBias[1] = gyroSamples.map { it[1] }.average().toFloat()
                gyroBias[2] = gyroSamples.map { it[2] }.average().toFloat()

                gyroCalibrated = true
                imuManager.setCalibrationBias(accelBias, gyroBias)

                binding.tvGyroStatus.text = String.format("✓ 已标定（%d 个样本）", gyroSamples.size)
                binding.btnCalibGyro.text = "重新采集"
                binding.tvGyroValues.text = String.format(
                    "零偏 X:%.5f Y:%.5f Z:%.5f",
                    gyroBias[0], gyroBias[1], gyroBias[2]
                )
            }
        }

        updateResultDisplay()
    }

    /**
     * Built from the flags, so a sensor that is not calibrated shows the placeholder text whatever
     * its array holds.
     */
    private fun updateResultDisplay() {
        val sb = StringBuilder()
        if (accelCalibrated) {
            sb.append("加速度计零偏: X=%.3f Y=%.3f Z=%.3f".format(accelBias[0], accelBias[1], accelBias[2]))
        } else {
            sb.append("加速度计零偏: 未标定")
        }
        sb.append("\n")
        if (gyroCalibrated) {
            sb.append("陀螺仪零偏: X=%.5f Y=%.5f Z=%.5f".format(gyroBias[0], gyroBias[1], gyroBias[2]))
        } else {
            sb.append("陀螺仪零偏: 未标定")
        }
        binding.tvCalibResult.text = sb.toString()
    }

    private fun saveCalibration() {
        // Saving goes ahead if either sensor is calibrated. All six floats are written, including
        // the current values of the uncalibrated sensor.
        if (!accelCalibrated && !gyroCalibrated) {
            Toast.makeText(this, "请先完成标定", Toast.LENGTH_SHORT).show()
            return
        }

        prefs.edit().apply {
            putFloat("accel_bias_x", accelBias[0])
            putFloat("accel_bias_y", accelBias[1])
            putFloat("accel_bias_z", accelBias[2])
            putFloat("gyro_bias_x", gyroBias[0])
            putFloat("gyro_bias_y", gyroBias[1])
            putFloat("gyro_bias_z", gyroBias[2])
            putBoolean("accel_calibrated", accelCalibrated)
            putBoolean("gyro_calibrated", gyroCalibrated)
            // Writes the changes in the background and does not wait for the result.
            apply()
        }
        Toast.makeText(this, "标定结果已保存", Toast.LENGTH_SHORT).show()
    }

    private fun loadCalibration() {
        // Missing keys default to false, so on first launch both arrays keep their zeros.
        accelCalibrated = prefs.getBoolean("accel_calibrated", false)
        gyroCalibrated = prefs.getBoolean("gyro_calibrated", false)

        if (accelCalibrated) {
            accelBias[0] = prefs.getFloat("accel_bias_x", 0f)
            accelBias[1] = prefs.getFloat("accel_bias_y", 0f)
            accelBias[2] = prefs.getFloat("accel_bias_z", 0f)
            binding.tvAccelStatus.text = "✓ 已标定（已加载）"
            binding.btnCalibAccel.text = "重新采集"
            binding.tvAccelValues.text = "零偏 X:%.3f Y:%.3f Z:%.3f".format(
                accelBias[0], accelBias[1], accelBias[2]
            )
        }

        // If a flag is false, that sensor's array is left as it is, and it is still passed to the
        // manager below.
        if (gyroCalibrated) {
            gyroBias[0] = prefs.getFloat("gyro_bias_x", 0f)
            gyroBias[1] = prefs.getFloat("gyro_bias_y", 0f)
            gyroBias[2] = prefs.getFloat("gyro_bias_z", 0f)
            binding.tvGyroStatus.text = "✓ 已标定（已加载）"
            binding.btnCalibGyro.text = "重新采集"
            binding.tvGyroValues.text = "零偏 X:%.5f Y:%.5f Z:%.5f".format(
                gyroBias[0], gyroBias[1], gyroBias[2]
            )
        }

        // 应用到IMU管理器
        imuManager.setCalibrationBias(accelBias, gyroBias)
        updateResultDisplay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes the sampler, the ticker and any pending stop, so none of them
        // touches the view binding after destroy.
        handler.removeCallbacksAndMessages(null)
        imuManager.stop()
    }

    /**
     * The up arrow goes through the back dispatcher, the same path as the toolbar navigation
     * listener.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
