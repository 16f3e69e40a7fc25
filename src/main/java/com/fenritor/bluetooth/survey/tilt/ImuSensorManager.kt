/*
 * Estimates device pitch and roll in degrees by fusing accelerometer and gyroscope readings, and
 * heading from the magnetometer when one exists. start registers this object as listener for the
 * sensors and stop removes it. Each gyroscope event integrates angular rate since the previous
 * timestamp. Each accelerometer event blends the accelerometer-derived angles in through a
 * complementary filter and refreshes azimuth. Both paths share lastTimestamp and end by calling
 * onImuUpdated.
 */
package com.fenritor.bluetooth.survey.tilt

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.atan2
import kotlin.math.sqrt

class ImuSensorManager(private val context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    
    private var registered = false

    // 校准偏移 (标定时写入)
    private var accelBias: FloatArray = FloatArray(3)
    /**
     * Subtracted from every raw reading before it is buffered; both stay zero until
     * setCalibrationBias is called.
     */
    private var gyroBias: FloatArray = FloatArray(3)
    
    // 传感器数据缓冲
    private val accelValues = FloatArray(3)
    private val gyroValues = FloatArray(3)
    private val magValues = FloatArray(3)
    
    // 互补滤波系数
    private val alpha = 0.98
    
    // 当前输出角度 (度)
    var pitch: Double = 0.0
        private set
    var roll: Double = 0.0
        private set
    var azimuth: Double = 0.0
        private set
        
    // 倾斜角和倾斜方向辅助变量
    val tiltAngle: Double get() = sqrt(pitch * pitch + roll * roll)
    /**
     * Example: pitch 10, roll 0 gives atan2 0° and 180°; pitch 0, roll 5 gives 270°. Level (both
     * 0) returns 180, with no near-zero guard as in TiltEngine.calcTiltAzimuth.
     */
    val tiltAzimuth: Double get() {
        var az = Math.toDegrees(atan2(roll, pitch)) + 180.0
        if (az < 0) az += 360.0
        if (az >= 360.0) az -= 360.0
        return az
    }
    
    /**
     * Event time in nanoseconds, shared by both update paths; 0 means no reference yet, so the
     * next accelerometer event seeds angles directly.
     */
    private var lastTimestamp = 0L
    var onImuUpdated: (() -> Unit)? = null
    
    private val rotationMatrix = FloatArray(9)
    private val inclinationMatrix = FloatArray(9)
    private val orientationValues = FloatArray(3)
    
    val isAvailable: Boolean
        get() = accelerometer != null && gyroscope != null
    
    fun start(): Boolean {
        if (registered) return true
        
        // Returns false without registering anything.
        if (accelerometer == null || gyroscope == null) return false
        
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME)
        // The magnetometer is optional; without it azimuth stays 0.0.
        magnetometer?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
        
        registered = true
        return true
    }
    
    fun stop() {
        if (registered) {
            sensorManager.unregisterListener(this)
            registered = false
            // Cleared so that after a restart the paused gap is not integrated and angles reseed
            // from the accelerometer.
            lastTimestamp = 0L
        }
    }
    
    /**
     * Copies the first three elements; System.arraycopy throws if either argument is shorter than
     * 3.
     */
    fun setCalibrationBias(accelBias: FloatArray, gyroBias: FloatArray) {
        System.arraycopy(accelBias, 0, this.accelBias, 0, 3)
        System.arraycopy(gyroBias, 0, this.gyroBias, 0, 3)
    }
    
    /** 标定采样入口 — 返回当前加速度和陀螺仪读数 (减偏移后的值)，尚无数据时返回 null */
    fun captureForCalibration(): Pair<FloatArray, FloatArray>? {
        // Buffers already hold bias-corrected values, so null is returned only while both are all
        // zeros.
        if (accelValues.all { it == 0f } && gyroValues.all { it == 0f }) return null
        return Pair(accelValues.copyOf(), gyroValues.copyOf())
    }
    
    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                for (i in 0..2) accelValues[i] = event.values[i] - accelBias[i]
                updateOrientation(event.timestamp)
            }
            Sensor.TYPE_GYROSCOPE -> {
                for (i in 0..2) gyroValues[i] = event.values[i] - gyroBias[i]
                updateGyroFusion(event.timestamp)
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, magValues, 0, 3)
            }
        }
    }
    
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    
    private fun updateOrientation(timestamp: Long) {
        val ax = accelValues[0]
        val ay = accelValues[1]
        val az = accelValues[2]
        
        val accelPitch = Math.toDegrees(
            atan2(ax.toDouble(), Math.sqrt((ay * ay + az * az).toDouble()))
        )
        val accelRoll = Math.toDegrees(
            atan2(ay.toDouble(), Math.sqrt((ax * ax + az * az).toDouble()))
        )
        
        if (lastTimestamp == 0L) {
            pitch = accelPitch
            roll = accelRoll
            lastTimestamp = timestamp
        } else {
            // Unlike the gyroscope path, this gap is not bounded.
            val dt = (timestamp - lastTimestamp) / 1_000_000_000.0
            lastTimestamp = timestamp
            
            // 互补滤波
            pitch = alpha * (pitch - Math.toDegrees(gyroValues[1].toDouble()) * dt) +
                    (1 - alpha) * accelPitch
            // With alpha 0.98, pitch 10, zero gyro rate and accelPitch 12: 0.98×10 + 0.02×12 =
            // 10.04.
            roll = alpha * (roll + Math.toDegrees(gyroValues[0].toDouble()) * dt) +
                   (1 - alpha) * accelRoll
        }
        
        // 航向
        if (magValues.any { it != 0f }) {
            // Uses the bias-corrected acceleration; when this returns false, azimuth keeps its
            // last value.
            val success = SensorManager.getRotationMatrix(
                rotationMatrix, inclinationMatrix, accelValues, magValues
            )
            if (success) {
                SensorManager.getOrientation(rotationMatrix, orientationValues)
                // Maps (-180, 180] to [0, 360), e.g. -90 becomes 270.
                azimuth = (Math.toDegrees(orientationValues[0].toDouble()) + 360) % 360
            }
        }
        
        onImuUpdated?.invoke()
    }
    
    private fun updateGyroFusion(timestamp: Long) {
        // A gyroscope event arriving first only sets the reference time, so the next accelerometer
        // event blends from the current angles instead of seeding them.
        if (lastTimestamp == 0L) {
            lastTimestamp = timestamp
            return
        }
        val dt = (timestamp - lastTimestamp) / 1_000_000_000.0
        // Non-positive gaps or gaps over 0.5 s are dropped without moving lastTimestamp.
        if (dt <= 0 || dt > 0.5) return
        lastTimestamp = timestamp
        
        // At 0.1 rad/s over 0.02 s, the angle changes by about 0.115°.
        pitch -= Math.toDegrees(gyroValues[1].toDouble()) * dt
        roll += Math.toDegrees(gyroValues[0].toDouble()) * dt
        
        onImuUpdated?.invoke()
    }
}
