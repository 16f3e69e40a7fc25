/*
 * Solves a two-point four-parameter (similarity) correction between measured and known N/E
 * coordinates, shows the result, and saves it on request. The dialog flow is:
 * showPointCorrectionDialog collects the inputs, and calculatePointCorrection solves for scale,
 * rotation and shift. The solved values go into the lastCorrection* fields, which the save button
 * later writes to SharedPreferences and to a new active TransformConfig. syncShiftToActiveConfig
 * separately adds the summed base and CORS shifts to whatever config id
 * saveCorrectionToTransformConfig last stored.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.TransformParams4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class SurveyTabFragment : Fragment() {

    // ========== 四参数校正结果 ==========
    private var lastCorrectionDeltaX = 0.0
    /**
     * These fields are state shared between the calculation and the later save click. They hold
     * the identity transform (0, 0, 0 rad, 1) until a calculation succeeds, and a failed
     * calculation leaves the previous values in place.
     */
    private var lastCorrectionDeltaY = 0.0
    private var lastCorrectionTheta = 0.0  // 旋转角（弧度）
    private var lastCorrectionK = 1.0       // 尺度因子

    /**
     * Opens the input dialog; its "计算" button runs the calculation and, on success, opens a second
     * dialog whose save button persists the parameters.
     */
    private fun showPointCorrectionDialog() {
        val dialogView =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_point_correction, null)

        AlertDialog.Builder(requireContext())
            .setTitle("点校正")
            .setView(dialogView)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // A null result means a validation toast has already been shown, so no result
                    // dialog opens.
                    val result = calculatePointCorrection(dialogView)
                    if (result != null) {
                        val resultDialog = AlertDialog.Builder(requireContext())
                            .setTitle("校正结果")
                            .setMessage(result)
                            .setPositiveButton("保存到参数", null)
                            .setNegativeButton("关闭", null)
                            .show()
                        // 重写按钮点击，防止自动关闭
                        resultDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                            // 保存校正参数到SharedPreferences
                            val prefs = requireContext().getSharedPreferences("point_correction", Context.MODE_PRIVATE)
                            // The parameters are stored as Float, so this copy carries fewer
                            // significant digits than the Double fields and the TransformConfig
                            // written next.
                            prefs.edit().apply {
                                putFloat("delta_x", lastCorrectionDeltaX.toFloat())
                                putFloat("delta_y", lastCorrectionDeltaY.toFloat())
                                putFloat("theta", lastCorrectionTheta.toFloat())
                                putFloat("scale", lastCorrectionK.toFloat())
                                apply()
                            }
                            // 同步写入活动转换配置（四参数）
                            saveCorrectionToTransformConfig()
                            Toast.makeText(requireContext(), "四参数已保存\nΔX=${"%.4f".format(lastCorrectionDeltaX)}m ΔY=${"%.4f".format(lastCorrectionDeltaY)}m", Toast.LENGTH_SHORT).show()
                            // The positive listener was replaced after show(), so the dialog no
                            // longer closes itself; it closes only here, after both saves have
                            // been issued.
                            resultDialog.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    // Catches exceptions thrown by the calculation and by building or wiring the
                    // result dialog, and reports the message instead of crashing.
                    Toast.makeText(requireContext(), "计算错误: ${e.message}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * 将点校正四参数写入新的 TransformConfig，并将其设为活动配置。
     */
    private fun saveCorrectionToTransformConfig() {
        // Reads the lastCorrection* fields at click time, so it saves whatever the most recent
        // successful calculation produced. Each call creates a new config, named by the current
        // millisecond time, rather than updating an existing one.
        val config = TransformConfig.fromParams(
            name = "点校正_${System.currentTimeMillis()}",
            source = CoordSystem.WGS84,
            target = CoordSystem.LOCAL,
            projection = ProjectionType.GAUSS_3DEG,
            params4 = TransformParams4(
                deltaX = lastCorrectionDeltaX,
                deltaY = lastCorrectionDeltaY,
                thetaRad = lastCorrectionTheta,
                scale = lastCorrectionK
            ),
            isActive = true
        )
        val lifecycleScope = lifecycleScope
        lifecycleScope.launch {
            // newId runs off the main thread. The id it returns is stored as active_config_id,
            // which is the key syncShiftToActiveConfig reads.
            val newConfigId = withContext(Dispatchers.IO) {
                CoordinateTransformManager.getInstance(requireContext()).newId(config)
            }
            requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .edit()
                .putLong("active_config_id", newConfigId)
                .apply()
        }
    }

    /**
     * 使用四参数法计算点校正结果。
     * 返回含四参数ΔX/ΔY/旋转角/缩放的文本，供用户确认后保存。
     */
    private fun calculatePointCorrection(dialogView: View): String? {
        val knownN1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownN1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点1的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownE1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownE1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点1的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownN2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownN2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点2的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val knownE2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etKnownE2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入已知点2的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }

        val measuredN1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点1的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredE1 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE1).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点1的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredN2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点2的N坐标", Toast.LENGTH_SHORT).show()
                return null
            }
        val measuredE2 =
            dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE2).text.toString()
                .toDoubleOrNull() ?: run {
                Toast.makeText(requireContext(), "请输入测量点2的E坐标", Toast.LENGTH_SHORT).show()
                return null
            }

        // 计算两个已知点的距离（目标）
        val dSource = sqrt((knownN2 - knownN1).pow(2) + (knownE2 - knownE1).pow(2))
        // 计算两个测量点的距离（当前）
        val dMeasured = sqrt((measuredN2 - measuredN1).pow(2) + (measuredE2 - measuredE1).pow(2))

        // Coincident points give zero length, which would make k divide by zero or leave the
        // direction undefined. The 1e-10 threshold treats near-coincident points the same way.
        if (dMeasured < 1e-10) {
            Toast.makeText(requireContext(), "两个测量点重合，无法计算", Toast.LENGTH_SHORT)
                .show()
            return null
        }
        if (dSource < 1e-10) {
            Toast.makeText(requireContext(), "两个已知点重合，无法计算", Toast.LENGTH_SHORT)
                .show()
            return null
        }

        // 四参数法：从两个控制点求解旋转角 θ 和尺度因子 k
        val k = dSource / dMeasured
        // 源方向与目标方向的夹角差（旋转角）
        val alphaSource = atan2(knownE2 - knownE1, knownN2 - knownN1)
        // atan2 takes ΔE as y and ΔN as x, so each angle is an azimuth measured from N toward E.
        val alphaMeasured = atan2(measuredE2 - measuredE1, measuredN2 - measuredN1)
        // Example: known points (100,200) and (100,210) have azimuth π/2, and measured points
        // (0,0) and (10,0) have azimuth 0, so theta = π/2 and k = 10/10 = 1.
        val theta = alphaSource - alphaMeasured

        // 由旋转和尺度求平移：
        // 源 = k*R(θ)*目标 + t  =>  t = 源1 - k*R(θ)*目标1
        val cosT = cos(theta)
        val sinT = sin(theta)
        // a and b form k·R(θ), the matrix applied to a measured point in the forward transform
        // used for the residuals.
        val a = k * cosT
        val b = k * sinT
        // The shift makes measured point 1 map exactly onto known point 1. Continuing the example,
        // a = 0 and b = 1, which gives ΔX = 100 − 0 + 1·0 = 100 and ΔY = 200 − 0 − 0 = 200.
        val deltaX = knownN1 - a * measuredN1 + b * measuredE1
        val deltaY = knownE1 - b * measuredN1 - a * measuredE1

        // 保存到成员变量（四参数字段）
        lastCorrectionDeltaX = deltaX
        // The fields are assigned only after every input check has passed, so an early return
        // never leaves a partial parameter set.
        lastCorrectionDeltaY = deltaY
        lastCorrectionTheta = theta
        lastCorrectionK = k

        // 计算残差
        val residuals = mutableListOf<Double>()
        // Two points fully determine a four-parameter fit, so the residuals for points 1 and 2 are
        // zero apart from floating-point rounding. Check with the example: measured (10,0) gives
        // N' = 100 + 0 − 0 = 100 and E' = 200 + 10 = 210.
        for (sourceIdx in 1..2) {
            val kn = if (sourceIdx == 1) knownN1 else knownN2
            val ke = if (sourceIdx == 1) knownE1 else knownE2
            val mn = if (sourceIdx == 1) measuredN1 else measuredN2
            val me = if (sourceIdx == 1) measuredE1 else measuredE2
            // 四参数变换：N' = ΔX + a*mn - b*me, E' = ΔY + b*mn + a*me
            val calculatedN = deltaX + a * mn - b * me
            val calculatedE = deltaY + b * mn + a * me
            val residual = sqrt((kn - calculatedN).pow(2) + (ke - calculatedE).pow(2))
            residuals.add(residual)
        }
        // 处理额外的测量点
        val n3 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownN3).text.toString().toDoubleOrNull()
        // A check point counts only when all four of its fields parse. A partly filled point is
        // silently ignored rather than reported.
        val e3 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownE3).text.toString().toDoubleOrNull()
        val mn3 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN3).text.toString().toDoubleOrNull()
        val me3 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE3).text.toString().toDoubleOrNull()
        if (n3 != null && e3 != null && mn3 != null && me3 != null) {
            val cn = deltaX + a * mn3 - b * me3
            val ce = deltaY + b * mn3 + a * me3
            residuals.add(sqrt((n3 - cn).pow(2) + (e3 - ce).pow(2)))
        }
        val n4 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownN4).text.toString().toDoubleOrNull()
        val e4 = dialogView.findViewById<android.widget.EditText>(R.id.etKnownE4).text.toString().toDoubleOrNull()
        val mn4 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredN4).text.toString().toDoubleOrNull()
        val me4 = dialogView.findViewById<android.widget.EditText>(R.id.etMeasuredE4).text.toString().toDoubleOrNull()
        if (n4 != null && e4 != null && mn4 != null && me4 != null) {
            val cn = deltaX + a * mn4 - b * me4
            val ce = deltaY + b * mn4 + a * me4
            residuals.add(sqrt((n4 - cn).pow(2) + (e4 - ce).pow(2)))
        }
        // The list always holds at least the two control-point residuals, so the 0.0 fallback is
        // not reached here.
        val maxResidual = residuals.maxOrNull() ?: 0.0

        val thetaDeg = Math.toDegrees(theta)
        // trimMargin strips everything up to the "|" on each line, which keeps the indentation out
        // of the displayed text. Angles appear in degrees, while the fields keep radians.
        return """四参数计算结果：
            |ΔX = ${"%.4f".format(deltaX)} m
            |ΔY = ${"%.4f".format(deltaY)} m
            |旋转角 = ${"%.6f".format(thetaDeg)}°
            |缩放比 = ${"%.6f".format(k)}
            |
            |残差最大值: ${"%.4f".format(maxResidual)} m""".trimMargin()
    }

    /**
     * Takes element 0 as the N shift and element 1 as the E shift from each of the baseShift and
     * corsShift arrays, and adds them together.
     */
    private fun syncShiftToActiveConfig() {
        // 将基站偏移与CORS偏移之和写入当前活动的转换配置
        lifecycleScope.launch {
            val base = viewModel.baseShift
            val cors = viewModel.corsShift
            val shiftN = base[0] + cors[0]
            val shiftE = base[1] + cors[1]
            val configId = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .getLong("active_config_id", -1L)
            // A stored id of -1 (the default) or any id of 0 or below means no config has been
            // made active, so nothing is applied.
            if (configId <= 0L) return@launch
            // applyShiftToConfig runs on the IO dispatcher, and requireContext() is resolved when
            // that block runs.
            withContext(Dispatchers.IO) {
                CoordinateTransformManager.getInstance(requireContext())
                    .applyShiftToConfig(configId, shiftN, shiftE)
            }
        }
    }

}
