/*
 * Shows the phone's live pole tilt from ImuSensorManager, shifts the RTK antenna position down the
 * tilted pole to its tip with TiltEngine, and saves that tip as a SurveyPoint. The rtkState
 * collector keeps currentState and antennaPlane up to date. The IMU callback reads antennaPlane to
 * refresh the tilt readouts, and the collect button reads it to store a point. Nothing is
 * compensated or collected until a non-zero fix has set antennaPlane. The IMU is started in
 * onViewCreated and onResume and stopped in onPause and onDestroyView.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.FragmentTiltSurveyBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.tilt.ImuSensorManager
import com.fenritor.bluetooth.survey.tilt.TiltEngine
import com.fenritor.bluetooth.survey.ui.ImuCalibrationActivity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/**
 * 倾斜测量页面
 * 实时显示IMU姿态，补偿杆倾斜偏移并采集测量点
 */
class TiltSurveyFragment : Fragment() {

    private var _binding: FragmentTiltSurveyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. The !! throws NullPointerException if it
     * is read outside that window.
     */
    private val binding get() = _binding!!

    /**
     * Lazy, so the activity's application is resolved on first use in observeViewModel, when the
     * fragment is already attached.
     */
    private val viewModel by lazy { (requireActivity().application).let { 
        RtkViewModel.getInstance(it)
    }}

    private var imuManager: ImuSensorManager? = null
    private var transformConfig: TransformConfig? = null
    /**
     * Latest RTK state from the collector. collectPoint reads it for the raw latitude and
     * longitude it stores.
     */
    private var currentState: RtkState? = null

    /** 当前天线平面坐标 */
    private var antennaPlane: DoubleArray? = null

    /** 水平阈值（度） */
    private val levelThreshold = 5.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTiltSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化声音
        SoundManager.init(requireContext().applicationContext)
        loadTransformConfig()
        setupImu()
        setupButtons()
        observeViewModel()
    }

    private fun loadTransformConfig() {
        reloadTransformConfig()
    }

    /**
     * 从 SharedPreferences + DB 重新加载转换配置
     * onResume 时也会调用
     */
    private fun reloadTransformConfig() {
        // Runs on the view lifecycle, so a lookup still pending when the view is destroyed is
        // cancelled. A changed config only affects coordinates from the next position update,
        // because antennaPlane is not recomputed here.
        viewLifecycleOwner.lifecycleScope.launch {
            val prefs = requireActivity().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            val id = prefs.getLong("active_config_id", -1L)
            // The -1 default means no config has been activated.
            if (id >= 0) {
                val config = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext()).transformConfigDao().getById(id)
                }
                // If the saved id no longer resolves to a row, a cached config is cleared. If
                // nothing is cached, nothing changes.
                if (config != null || transformConfig != null) {
                    transformConfig = config
                }
            } else if (transformConfig != null) {
                // 无激活配置，清除缓存
                transformConfig = null
            }
        }
    }

    private fun setupImu() {
        imuManager = ImuSensorManager(requireContext())

        // On an unsupported device the callback is never attached and the sensor is not started,
        // so the tilt readouts never update.
        if (imuManager?.isAvailable == false) {
            Toast.makeText(requireContext(), "设备不支持IMU传感器", Toast.LENGTH_LONG).show()
            return
        }

        // 加载标定参数
        val prefs = requireActivity().getSharedPreferences("imu_calibration", Context.MODE_PRIVATE)
        // Either flag loads both bias sets. Keys that are missing fall back to 0f, which means no
        // correction on that axis.
        val hasCalib = prefs.getBoolean("accel_calibrated", false) ||
                prefs.getBoolean("gyro_calibrated", false)
        if (hasCalib) {
            val accelBias = floatArrayOf(
                prefs.getFloat("accel_bias_x", 0f),
                prefs.getFloat("accel_bias_y", 0f),
                prefs.getFloat("accel_bias_z", 0f)
            )
            val gyroBias = floatArrayOf(
                prefs.getFloat("gyro_bias_x", 0f),
                prefs.getFloat("gyro_bias_y", 0f),
                prefs.getFloat("gyro_bias_z", 0f)
            )
            imuManager?.setCalibrationBias(accelBias, gyroBias)
        }

        // Every tilt and compensation display update is driven from this callback.
        imuManager?.onImuUpdated = { updateTiltUI() }
        imuManager?.start()
    }

    private fun setupButtons() {
        binding.btnImuCalib.setOnClickListener {
            startActivity(Intent(requireContext(), ImuCalibrationActivity::class.java))
        }

        binding.btnCollect.setOnClickListener { collectPoint() }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.rtkState.collectLatest { state ->
                currentState = state
                updateAntennaCoord()
            }
        }
    }

    private fun updateAntennaCoord() {
        val state = currentState ?: return
        val pos = state.position ?: return
        // A latitude and longitude of exactly 0,0 is treated as no fix, and the previous
        // antennaPlane is kept.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // 计算天线平面坐标
        val plane = try {
            // The fallback converts degrees to meters as [north, east, height], using 111320 m per
            // degree and scaling longitude by cos(latitude). At 30° latitude, 0.001° of longitude
            // gives about 111320 × 0.001 × 0.866 ≈ 96.4 m. The fallback is used when there is no
            // config or when the shifted position is null.
            val config = transformConfig
            (if (config != null) {
                viewModel.getShiftedPlanePosition(
                    pos.latitude, pos.longitude, pos.altitude, config
                )
            } else null) ?: doubleArrayOf(
                pos.latitude * 111320.0,
                pos.longitude * 111320.0 * Math.cos(Math.toRadians(pos.latitude)),
                pos.altitude
            )
        } catch (e: Exception) {
            // On failure antennaPlane keeps its last value, so compensation continues on the
            // previous coordinate.
            Log.e("TiltSurvey", "坐标转换失败", e)
            return
        }

        antennaPlane = plane
        binding.tvAntennaCoord.text = "N: %.3f\nE: %.3f\nH: %.3f".format(plane[0], plane[1], plane[2])
    }

    private fun updateTiltUI() {
        val imu = imuManager ?: return
        val pitch = imu.pitch
        val roll = imu.roll

        // 计算倾斜角和方位
        val angle = TiltEngine.calcTiltAngle(pitch, roll)
        val azimuth = TiltEngine.calcTiltAzimuth(pitch, roll)

        // 更新气泡
        binding.bubbleView.setTilt(pitch, roll)

        // 更新倾斜角文本
        binding.tvTiltAngle.text = "%.2f°".format(angle)
        binding.tvTiltAngle.setTextColor(
            when {
                // Colour bands: below 1° is green, from 1° up to levelThreshold (5°) is amber, and
                // at 5° or more is red.
                angle < 1.0 -> Color.parseColor("#4CAF50")
                angle < levelThreshold -> Color.parseColor("#FFC107")
                else -> Color.parseColor("#F44336")
            }
        )

        // 更新方位角
        binding.tvTiltAzimuth.text = "倾斜方向: %.1f°".format(azimuth)

        // 更新 Pitch/Roll
        binding.tvPitchRoll.text = "P:%+.2f° R:%+.2f°".format(pitch, roll)

        // 更新补偿结果
        val plane = antennaPlane
        // Text that is empty or not a number falls back to a 2.0 m pole. For example, "1.8" gives
        // 1.8 and "" gives 2.0.
        val poleH = binding.etPoleHeight.text.toString().toDoubleOrNull() ?: 2.0

        // Below 0.01° the pole is treated as vertical and no compensation call is made.
        if (plane != null && angle > 0.01) {
            val result = TiltEngine.compensate(
                plane[0], plane[1], plane[2],
                poleH, angle, azimuth
            )
            binding.tvOffset.text = "水平: %.3f m\n垂直: %.3f m".format(
                result.horizontalOffset, result.verticalOffset
            )
            binding.tvSurveyedCoord.text = "N: %.3f\nE: %.3f\nH: %.3f".format(
                result.north, result.east, result.elevation
            )

            val precisionLoss = TiltEngine.estimateHorizontalError(angle, poleH)
            // The estimate is in meters and is shown in millimeters. For example, 0.0042 is shown
            // as 4.2 mm.
            binding.tvPrecision.text = "水平精度损失估计: %.1f mm".format(precisionLoss * 1000)
        } else if (plane != null) {
            // 接近竖直，无需补偿
            binding.tvOffset.text = "水平: 0.000 m\n垂直: %.3f m".format(poleH)
            // Vertical case: the tip is directly below the antenna. With H = 50.000 and a 2.0 m
            // pole, 48.000 is shown.
            binding.tvSurveyedCoord.text = "N: %.3f\nE: %.3f\nH: %.3f".format(
                plane[0], plane[1], plane[2] - poleH
            )
            binding.tvPrecision.text = "水平精度损失估计: 0.0 mm"
        }

        // 更新采集按钮状态
        binding.btnCollect.isEnabled = angle < levelThreshold * 2
        // The button stays enabled below 10° but shows the warning text from 5°. Between 5° and
        // 10° a point can still be collected.
        binding.btnCollect.text = if (angle < levelThreshold) "采集测量点（倾斜补偿）"
            else "倾斜过大（%.1f°），请扶正".format(angle)
    }

    /**
     * Returns silently if there is no state yet or no antenna coordinate. It shows a toast only
     * when the state has no position.
     */
    private fun collectPoint() {
        val state = currentState ?: return
        val pos = state.position
        if (pos == null) {
            Toast.makeText(requireContext(), "当前无定位", Toast.LENGTH_SHORT).show()
            return
        }

        val plane = antennaPlane ?: return
        val poleH = binding.etPoleHeight.text.toString().toDoubleOrNull() ?: 2.0
        val imu = imuManager!!
        // Angle and azimuth are recomputed from the current IMU reading, not taken from the last
        // displayed values.
        val angle = TiltEngine.calcTiltAngle(imu.pitch, imu.roll)
        val azimuth = TiltEngine.calcTiltAzimuth(imu.pitch, imu.roll)

        // Rejects only angles above 10°. An angle of exactly 10° passes this check, although the
        // button is already disabled at that angle.
        if (angle > levelThreshold * 2) {
            Toast.makeText(requireContext(), "倾斜过大，请扶正后采集", Toast.LENGTH_SHORT).show()
            return
        }

        val result = TiltEngine.compensate(
            plane[0], plane[1], plane[2],
            poleH, angle, azimuth
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Latitude and longitude are the antenna's raw position. The elevation, north and east
            // values are the compensated pole-tip values. The name includes the current time in
            // milliseconds.
            val point = SurveyPoint(
                name = "倾斜测量_${System.currentTimeMillis()}",
                latitude = pos.latitude,
                longitude = pos.longitude,
                altitude = result.elevation,
                north = result.north,
                east = result.east,
                remark = "倾斜补偿 杆高${poleH}m 倾角%.2f° 方位%.1f° 水平偏移%.3fm".format(
                    angle, azimuth, result.horizontalOffset
                )
            )

            // The insert runs on the IO dispatcher. The beep and toast run only after it returns,
            // back on the main thread.
            withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).surveyPointDao().insert(point)
            }

            SoundManager.playCollectBeep()

            Toast.makeText(
                requireContext(),
                "已采集（倾斜补偿）\nN=%.3f E=%.3f H=%.3f\n倾角 %.2f°".format(
                    result.north, result.east, result.elevation, angle
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次 Fragment 可见时重新加载转换配置
        reloadTransformConfig()
        // Restarts the sensor only when it is available, matching the early return in setupImu.
        imuManager?.let { if (it.isAvailable) it.start() }
    }

    override fun onPause() {
        super.onPause()
        // Stops sensor updates while the fragment is not in the foreground.
        imuManager?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The IMU is stopped before the binding is cleared, so no further callback writes to views
        // that are being released.
        imuManager?.stop()
        _binding = null
    }
}
