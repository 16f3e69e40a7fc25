/*
 * Shows a screen where the user enters pairs of common points, each with source and target
 * coordinates. From them it solves either a four-parameter plane fit by its own least-squares
 * routine or seven parameters through CoordinateTransformer, and shows the parameters with each
 * point's residuals. The latest result can be saved as a TransformConfig in SurveyDatabase, and
 * its new id is then stored as the active config in the "transform_config" preferences. That same
 * preference is read on start to fill the source/target systems, central meridian and zone number.
 * These values steer the BLH-to-plane conversion of entered points and prefill the save dialog.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.fenritor.bluetooth.databinding.ActivityParamCalcBinding
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.DatumMethod
import com.fenritor.bluetooth.survey.model.ElevationMethod
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.PlaneMethod
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.TransformParams4
import com.fenritor.bluetooth.survey.model.TransformParams7
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps all its state in memory. The entered pairs and the last result are lost when the activity
 * is destroyed; only a saved config outlives it.
 */
class ParamCalcActivity : AppCompatActivity() {

    private lateinit var binding: ActivityParamCalcBinding

    // 公共点对数据
    private val pointPairs = mutableListOf<PointPair>()
    /**
     * Shows snapshots of pointPairs rather than the live list; each change must be followed by
     * submitList with a fresh copy.
     */
    private val pairAdapter = PointPairAdapter()

    // 当前源坐标系和目标坐标系（默认用于计算）
    private var sourceSystem = CoordSystem.WGS84
    /**
     * Stay WGS84 → CGCS2000 until loadActiveConfigDefaults finishes or a config is saved, since
     * both of those overwrite them.
     */
    private var targetSystem = CoordSystem.CGCS2000

    // 投影参数
    private var centralMeridian = 0.0
    /**
     * A value of 0 here means "not set": buildTempConfig then derives the meridian from the zone,
     * and the save dialog leaves both fields empty.
     */
    private var zoneNumber = 0

    // 上次计算结果
    private var lastParams4: TransformParams4? = null
    /**
     * After a successful calculation exactly one of these is non-null, so the save dialog stores
     * whichever kind was computed last.
     */
    private var lastParams7: TransformParams7? = null

    /**
     * Holds plane coordinates in metres even when the user typed BLH, because BLH input is
     * converted before it is stored. A height that was left blank is stored as 0.0.
     */
    data class PointPair(
        val sourceN: Double,
        val sourceE: Double,
        val sourceZ: Double,
        val targetN: Double,
        val targetE: Double,
        val targetZ: Double
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityParamCalcBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupRecyclerView()
        setupButtons()
        /**
         * The defaults load in a coroutine, so a dialog opened before the database read returns
         * still sees the built-in defaults.
         */
        loadActiveConfigDefaults()
        updateEmptyHint()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "参数计算"
        }
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    /**
     * Reads the active config id on the IO dispatcher and copies its systems and projection fields
     * into the activity's fields on the main thread.
     */
    private fun loadActiveConfigDefaults() {
        lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) {
                val prefs = getSharedPreferences("transform_config", MODE_PRIVATE)
                val activeId = prefs.getLong("active_config_id", -1L)
                // -1 is the "no active config" sentinel; returning null skips the database lookup
                // entirely.
                if (activeId == -1L) return@withContext null
                SurveyDatabase.getInstance(this@ParamCalcActivity).transformConfigDao().getById(activeId)
            }
            // If the stored id no longer matches a row, getById's null result leaves the current
            // defaults in place.
            if (config != null) {
                sourceSystem = config.sourceSystem
                targetSystem = config.targetSystem
                centralMeridian = config.centralMeridian
                zoneNumber = config.zoneNumber
            }
        }
    }

    private fun setupRecyclerView() {
        binding.rvPointPairs.layoutManager = LinearLayoutManager(this)
        binding.rvPointPairs.adapter = pairAdapter
    }

    private fun setupButtons() {
        binding.btnAddPointPair.setOnClickListener { showAddPointPairDialog() }
        binding.btnCalc4param.setOnClickListener { calculateFourParam() }
        binding.btnCalc7param.setOnClickListener { calculateSevenParam() }
        binding.btnSaveConfig.setOnClickListener { showSaveConfigDialog() }
    }

    // ========== 添加公共点对 ==========

    private fun showAddPointPairDialog() {
        // The dialog is built in code rather than from a layout, so each field is reached directly
        // through the local variables captured by the button lambda.
        val dialogLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

        // 坐标类型选择
        val coordTypeSpinner = Spinner(this).apply {
            val adapter = ArrayAdapter(
                this@ParamCalcActivity, android.R.layout.simple_spinner_item,
                arrayOf("NEH（平面坐标）", "BLH（经纬度）")
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            this.adapter = adapter
        }

        val etSource1 = EditText(this).apply { hint = "源 N/纬度" }
        val etSource2 = EditText(this).apply { hint = "源 E/经度" }
        val etSource3 = EditText(this).apply { hint = "源 H/椭球高（可选）" }
        val etTarget1 = EditText(this).apply { hint = "目标 N/纬度" }
        val etTarget2 = EditText(this).apply { hint = "目标 E/经度" }
        val etTarget3 = EditText(this).apply { hint = "目标 H/椭球高（可选）" }

        val systemLabel = TextView(this).apply {
            text = "源坐标系: ${sourceSystem.displayName} → 目标坐标系: ${targetSystem.displayName}"
            setPadding(0, 16, 0, 8)
            setTextColor(0xFF666666.toInt())
            textSize = 12f
        }

        dialogLayout.addView(coordTypeSpinner)
        dialogLayout.addView(systemLabel)
        dialogLayout.addView(createLabel("--- 源坐标 ---"))
        dialogLayout.addView(etSource1)
        dialogLayout.addView(etSource2)
        dialogLayout.addView(etSource3)
        dialogLayout.addView(createLabel("--- 目标坐标 ---"))
        dialogLayout.addView(etTarget1)
        dialogLayout.addView(etTarget2)
        dialogLayout.addView(etTarget3)

        // 切换坐标类型时更新提示
        coordTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 1 is the second entry of the spinner array ("BLH"); the positive button
                // uses the same index test, so changing the array order must change both places.
                val isBlh = position == 1
                if (isBlh) {
                    etSource1.hint = "源 纬度 (°, DD.MMSS)"
                    etSource2.hint = "源 经度 (°, DD.MMSS)"
                    etSource3.hint = "源 椭球高 (m, 可选)"
                    etTarget1.hint = "目标 纬度 (°, DD.MMSS)"
                    etTarget2.hint = "目标 经度 (°, DD.MMSS)"
                    etTarget3.hint = "目标 椭球高 (m, 可选)"
                } else {
                    etSource1.hint = "源 N (北方向, m)"
                    etSource2.hint = "源 E (东方向, m)"
                    etSource3.hint = "源 Z (高程, 可选)"
                    etTarget1.hint = "目标 N (北方向, m)"
                    etTarget2.hint = "目标 E (东方向, m)"
                    etTarget3.hint = "目标 Z (高程, 可选)"
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        AlertDialog.Builder(this)
            .setTitle("添加公共点对")
            .setView(dialogLayout)
            .setPositiveButton("添加") { _, _ ->
                val isBlh = coordTypeSpinner.selectedItemPosition == 1
                // In BLH mode angles go through parseInput, which accepts DD.MMSS text; in NEH
                // mode only plain decimals are accepted.
                fun parse(text: String): Double? = if (isBlh) parseInput(text) else text.toDoubleOrNull()
                val s1 = parse(etSource1.text.toString())
                val s2 = parse(etSource2.text.toString())
                // Heights are optional: blank or unparsable text becomes 0.0 instead of rejecting
                // the pair.
                val s3 = parse(etSource3.text.toString()) ?: 0.0
                val t1 = parse(etTarget1.text.toString())
                val t2 = parse(etTarget2.text.toString())
                val t3 = parse(etTarget3.text.toString()) ?: 0.0

                // Only the two horizontal values of each side are required; if one is missing the
                // dialog closes without adding anything.
                if (s1 == null || s2 == null || t1 == null || t2 == null) {
                    Toast.makeText(this, "请输入有效数值", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                if (isBlh) {
                    // BLH → NEH 转换
                    val tempConfig = buildTempConfig(sourceSystem, targetSystem)
                    val srcNeh = CoordinateTransformer.fullTransform(s1, s2, s3, tempConfig)
                    val tgtNeh = CoordinateTransformer.fullTransform(t1, t2, t3, tempConfig)
                    // fullTransform's result is read as [N, E, height], so the stored pair is
                    // already in plane metres.
                    pointPairs.add(PointPair(srcNeh[0], srcNeh[1], srcNeh[2], tgtNeh[0], tgtNeh[1], tgtNeh[2]))
                    Toast.makeText(this, "已转换BLH→平面坐标", Toast.LENGTH_SHORT).show()
                } else {
                    // NEH 直接使用
                    pointPairs.add(PointPair(s1, s2, s3, t1, t2, t3))
                }

                // A new list instance is required because ListAdapter ignores a submitList call
                // that passes the list it already holds, so passing pointPairs itself would not
                // refresh the rows.
                pairAdapter.submitList(pointPairs.toList())
                updateEmptyHint()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun createLabel(text: String): TextView {
        return TextView(this).apply {
            this.text = text
            setPadding(0, 16, 0, 4)
            setTextColor(0xFF999999.toInt())
            textSize = 12f
        }
    }

    /**
     * Blank text returns null. Otherwise a DMS-style string is tried first through AngleUtils, and
     * plain decimal parsing is the fallback.
     */
    private fun parseInput(text: String): Double? {
        if (text.isBlank()) return null
        val dms = AngleUtils.dmsStringToDecimal(text)
        if (dms != null) return dms
        return text.toDoubleOrNull()
    }

    /**
     * Builds the projection setup used only for converting dialog input: Gauss 6° for zones 13–23,
     * Gauss 3° for zones 25–45, plain Gauss otherwise, with false easting fixed at 500000.
     */
    private fun buildTempConfig(sourceSys: CoordSystem, targetSys: CoordSystem): TransformConfig {
        val targetEllipsoid = when (targetSys) {
            CoordSystem.CGCS2000 -> EllipsoidType.CGCS2000
            CoordSystem.BEIJING54 -> EllipsoidType.BEIJING54
            CoordSystem.XIAN80 -> EllipsoidType.XIAN80
            else -> EllipsoidType.WGS84
        }
        val projType = when {
            zoneNumber in 13..23 -> ProjectionType.GAUSS_6DEG
            zoneNumber in 25..45 -> ProjectionType.GAUSS_3DEG
            else -> ProjectionType.GAUSS
        }
        // An explicit central meridian wins. Otherwise it comes from the zone: 6° zone 20 gives
        // 20*6-3 = 117, and 3° zone 38 gives 38*3 = 114. Any other zone leaves 0.0.
        val cm = if (centralMeridian != 0.0) centralMeridian else {
            when {
                zoneNumber in 13..23 -> (zoneNumber * 6 - 3).toDouble()
                zoneNumber in 25..45 -> (zoneNumber * 3).toDouble()
                else -> 0.0
            }
        }
        return TransformConfig(
            name = "参数计算临时",
            sourceSystem = sourceSys,
            targetSystem = targetSys,
            ellipsoidType = targetEllipsoid,
            semiMajorAxis = targetEllipsoid.semiMajorAxis,
            inverseFlattening = targetEllipsoid.inverseFlattening,
            projectionType = projType,
            centralMeridian = cm,
            scaleFactor = if (projType == ProjectionType.UTM) 0.9996 else 1.0,
            falseEasting = 500000.0,
            zoneNumber = zoneNumber
        )
    }

    // ========== 四参数计算 ==========

    private fun calculateFourParam() {
        // Each pair gives two equations, so 2 pairs yield 4 equations for the 4 unknowns, the
        // minimum for a determined system.
        if (pointPairs.size < 2) {
            Toast.makeText(this, "至少需要2个公共点对", Toast.LENGTH_SHORT).show()
            return
        }

        // Helmert四参数: N = a*Sn + b*Se + dx, E = a*Se - b*Sn + dy
        // 参数向量 X = [a, b, dx, dy]
        val n = pointPairs.size
        // Rows 2i and 2i+1 hold the north and east equations of pair i, and vectorL holds their
        // target values in the same order.
        val matrixA = Array(n * 2) { DoubleArray(4) }
        val vectorL = DoubleArray(n * 2)

        for (i in 0 until n) {
            val p = pointPairs[i]
            // 北方向方程
            matrixA[i * 2][0] = p.sourceN   // a * Sn
            matrixA[i * 2][1] = p.sourceE    // b * Se
            matrixA[i * 2][2] = 1.0           // dx
            matrixA[i * 2][3] = 0.0           // dy (无影响)
            vectorL[i * 2] = p.targetN

            // 东方向方程
            matrixA[i * 2 + 1][0] = p.sourceE   // a 项: 系数 Se
            matrixA[i * 2 + 1][1] = -p.sourceN   // b 项: 系数 -Sn
            matrixA[i * 2 + 1][2] = 0.0           // dx 无影响
            matrixA[i * 2 + 1][3] = 1.0           // dy
            vectorL[i * 2 + 1] = p.targetE
        }

        // 最小二乘求解
        val x = solveLeastSquares(matrixA, vectorL) ?: run {
            Toast.makeText(this, "计算失败，请检查数据", Toast.LENGTH_SHORT).show()
            return
        }

        val a = x[0]
        val b = x[1]
        val dx = x[2]
        val dy = x[3]

        // a = s·cosθ and b = -s·sinθ (this model's b turns the other way from
        // CoordinateTransformer.transform4, N' = dx + s(N·cosθ - E·sinθ)), so scale and rotation
        // are recovered from them. For example, a = 1.000002 and b = 0 give scale 1.000002
        // (2.00 ppm) and rotation 0.
        val scale = sqrt(a * a + b * b)
        // Worked example: source (0,0)→target (10,20) and source (100,0)→target (110,20) solve to
        // a=1, b=0, dx=10, dy=20. That gives scale 1, rotation atan2(0,1)=0, and zero residuals.
        // The rotation stays in radians for storage.
        val rotation = atan2(-b, a)
        val rotationDeg = Math.toDegrees(rotation)

        // 显示结果
        val sb = StringBuilder()
        sb.appendLine("四参数结果（平面校正）：")
        sb.appendLine("平移 dx = %.4f m".format(dx))
        sb.appendLine("平移 dy = %.4f m".format(dy))
        sb.appendLine("缩放比例 = %.8f (%.2f ppm)".format(scale, (scale - 1.0) * 1e6))
        // Degrees are shown again in arc-seconds: 0.001° prints as 3.60".
        sb.appendLine("旋转角度 = %.6f° (%.2f\")".format(rotationDeg, rotationDeg * 3600.0))
        binding.tvParamResult.text = sb.toString()

        // 残差
        val residualSb = StringBuilder()
        residualSb.appendLine("残差（目标 - 计算值）：")
        for (i in 0 until n) {
            val p = pointPairs[i]
            // The residuals apply the same a, b, dx, dy model as the fitted equations, so with
            // exactly 2 pairs they are near zero and only extra pairs show misfit.
            val calcN = a * p.sourceN + b * p.sourceE + dx
            val calcE = -b * p.sourceN + a * p.sourceE + dy
            val resN = p.targetN - calcN
            val resE = p.targetE - calcE
            residualSb.appendLine("点${i + 1}: ΔN=%.4f m  ΔE=%.4f m".format(resN, resE))
        }
        binding.tvResidualResult.text = residualSb.toString()

        // Storing one kind and clearing the other makes the save button persist only the most
        // recent calculation.
        lastParams4 = TransformParams4(dx, dy, rotation, scale)
        lastParams7 = null
        binding.btnSaveConfig.isEnabled = true

        Toast.makeText(this, "四参数计算完成", Toast.LENGTH_SHORT).show()
    }

    // ========== 七参数计算 ==========

    private fun calculateSevenParam() {
        // The seven unknowns need at least 3 points with 3 coordinates each (9 equations); whether
        // the system is solvable is left to calculateParams7, which signals failure by returning
        // null.
        if (pointPairs.size < 3) {
            Toast.makeText(this, "七参数计算至少需要3个公共点对", Toast.LENGTH_SHORT).show()
            return
        }

        // N, E and Z are handed to the solver as 3D coordinates in that order; heights left blank
        // take part as 0.0.
        val sourcePoints = pointPairs.map { doubleArrayOf(it.sourceN, it.sourceE, it.sourceZ) }
        val targetPoints = pointPairs.map { doubleArrayOf(it.targetN, it.targetE, it.targetZ) }

        val params7 = CoordinateTransformer.calculateParams7(sourcePoints, targetPoints)
        if (params7 != null) {
            val sb = StringBuilder()
            sb.appendLine("七参数结果（Bursa-Wolf模型）：")
            sb.appendLine("平移 dx = %.4f m".format(params7.dx))
            sb.appendLine("平移 dy = %.4f m".format(params7.dy))
            sb.appendLine("平移 dz = %.4f m".format(params7.dz))
            // The rotations are converted with Math.toDegrees before scaling by 3600, so they are
            // treated as radians and printed in arc-seconds.
            sb.appendLine("旋转 rx = %.2f\"".format(Math.toDegrees(params7.rx) * 3600.0))
            sb.appendLine("旋转 ry = %.2f\"".format(Math.toDegrees(params7.ry) * 3600.0))
            sb.appendLine("旋转 rz = %.2f\"".format(Math.toDegrees(params7.rz) * 3600.0))
            sb.appendLine("缩放比例 = %.10f (%.2f ppm)".format(params7.scale, (params7.scale - 1.0) * 1e6))
            binding.tvParamResult.text = sb.toString()

            // 残差
            val residualSb = StringBuilder()
            residualSb.appendLine("残差（目标 - 计算值）：")
            for (i in pointPairs.indices) {
                val p = pointPairs[i]
                // Residuals use transform7 with the just-solved parameters, and the result array
                // is read in the same N, E, Z order.
                val result = CoordinateTransformer.transform7(p.sourceN, p.sourceE, p.sourceZ, params7)
                val resN = p.targetN - result[0]
                val resE = p.targetE - result[1]
                val resZ = p.targetZ - result[2]
                residualSb.appendLine("点${i + 1}: ΔN=%.4f  ΔE=%.4f  ΔZ=%.4f".format(resN, resE, resZ))
            }
            binding.tvResidualResult.text = residualSb.toString()

            lastParams7 = params7
            lastParams4 = null
            binding.btnSaveConfig.isEnabled = true

            Toast.makeText(this, "七参数计算完成", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "计算失败，请检查数据是否构成可解方程", Toast.LENGTH_SHORT).show()
        }
    }

    // ========== 保存参数配置 ==========

    private fun showSaveConfigDialog() {
        // Local copies let the dialog and its save lambda keep this result even if another
        // calculation replaces the fields while the dialog is open.
        val p4 = lastParams4
        val p7 = lastParams7
        if (p4 == null && p7 == null) {
            Toast.makeText(this, "请先计算参数", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
        }

        // 配置名称
        val etName = EditText(this).apply {
            // The default name suffix is the current time in milliseconds modulo 100000, a value
            // from 0 to 99999, so two saves can produce the same name.
            setText("${if (p4 != null) "四参数_" else "七参数_"}${System.currentTimeMillis() % 100000}")
            hint = "配置名称"
            setSingleLine()
        }

        // 源坐标系
        val coordSystems = arrayOf("WGS84", "CGCS2000", "北京54", "西安80")
        // The spinner indices here must follow the coordSystems order (WGS84, CGCS2000, 北京54,
        // 西安80), and parseCoordSystem must match the same strings.
        val sourceSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@ParamCalcActivity, android.R.layout.simple_spinner_item, coordSystems
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // 默认选中当前源坐标系
            val idx = when (sourceSystem) {
                CoordSystem.CGCS2000 -> 1
                CoordSystem.BEIJING54 -> 2
                CoordSystem.XIAN80 -> 3
                else -> 0
            }
            setSelection(idx)
        }
        val targetSpinner = Spinner(this).apply {
            adapter = ArrayAdapter(
                this@ParamCalcActivity, android.R.layout.simple_spinner_item, coordSystems
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            // For a system outside the four listed, the target spinner falls back to CGCS2000
            // (index 1), while the source spinner falls back to WGS84 (index 0).
            val idx = when (targetSystem) {
                CoordSystem.CGCS2000 -> 1
                CoordSystem.BEIJING54 -> 2
                CoordSystem.XIAN80 -> 3
                CoordSystem.WGS84 -> 0
                else -> 1
            }
            setSelection(idx)
        }

        // 投影参数
        val etCentralMeridian = EditText(this).apply {
            hint = "中央子午线 (度, 如 114 或 114.3000=114°30')"
            // A whole-degree meridian such as 114.0 shows as "114". Any other value is shown
            // through decimalToDmsString in the DD.MMSS form the hint describes, so parseInput can
            // read it back on save.
            if (centralMeridian != 0.0) {
                // 整数度直接显示，否则按度分秒格式显示
                setText(
                    if (centralMeridian == centralMeridian.toLong().toDouble()) centralMeridian.toLong().toString()
                    else AngleUtils.decimalToDmsString(centralMeridian)
                )
            }
        }
        val etZoneNumber = EditText(this).apply {
            hint = "投影带号 (3度带 25~45, 6度带 13~23)"
            // Zone 0 or below is treated as unset and leaves the field empty for the hint.
            if (zoneNumber > 0) setText("$zoneNumber")
        }

        dialogLayout.addView(createLabel("配置名称"))
        dialogLayout.addView(etName)
        dialogLayout.addView(createLabel("源坐标系"))
        dialogLayout.addView(sourceSpinner)
        dialogLayout.addView(createLabel("目标坐标系"))
        dialogLayout.addView(targetSpinner)
        dialogLayout.addView(createLabel("投影参数（可选，不填则使用高斯投影默认值）"))
        dialogLayout.addView(etCentralMeridian)
        dialogLayout.addView(etZoneNumber)

        MaterialAlertDialogBuilder(this)
            .setTitle(if (p4 != null) "保存四参数到工程" else "保存七参数到工程")
            .setMessage("保存后将自动设为活动配置，所有测量/放样页面将使用此参数。")
            .setView(dialogLayout)
            .setPositiveButton("保存") { _, _ ->
                var name = etName.text.toString()
                // A blank name is replaced by a freshly timed default rather than rejected.
                if (name.isBlank()) name = "${if (p4 != null) "四参数_" else "七参数_"}${System.currentTimeMillis() % 100000}"
                val srcSys = parseCoordSystem(coordSystems[sourceSpinner.selectedItemPosition])
                val tgtSys = parseCoordSystem(coordSystems[targetSpinner.selectedItemPosition])
                // A meridian or zone field that is empty or unparsable keeps the activity's
                // current value instead of failing the save.
                val cm = parseInput(etCentralMeridian.text.toString()) ?: centralMeridian
                val zn = etZoneNumber.text.toString().toIntOrNull() ?: zoneNumber

                saveConfigToDatabase(name, srcSys, tgtSys, cm, zn, p4, p7)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Any string other than the three named ones, including "WGS84", maps to WGS84.
     */
    private fun parseCoordSystem(name: String): CoordSystem {
        return when (name) {
            "CGCS2000" -> CoordSystem.CGCS2000
            "北京54" -> CoordSystem.BEIJING54
            "西安80" -> CoordSystem.XIAN80
            else -> CoordSystem.WGS84
        }
    }

    private fun saveConfigToDatabase(
        name: String,
        srcSys: CoordSystem,
        tgtSys: CoordSystem,
        cm: Double,
        zn: Int,
        p4: TransformParams4?,
        p7: TransformParams7?
    ) {
        // Uses the same ellipsoid and zone-to-projection rules as buildTempConfig, except that the
        // caller supplies the meridian, so no meridian is derived from the zone here.
        val targetEllipsoid = when (tgtSys) {
            CoordSystem.CGCS2000 -> EllipsoidType.CGCS2000
            CoordSystem.BEIJING54 -> EllipsoidType.BEIJING54
            CoordSystem.XIAN80 -> EllipsoidType.XIAN80
            else -> EllipsoidType.WGS84
        }
        val projType = when {
            zn in 13..23 -> ProjectionType.GAUSS_6DEG
            zn in 25..45 -> ProjectionType.GAUSS_3DEG
            else -> ProjectionType.GAUSS
        }

        // A four-parameter config skips the datum step (DatumMethod.NONE) and applies the plane
        // fit; a seven-parameter one does the reverse.
        val config = if (p4 != null) {
            TransformConfig(
                name = name,
                sourceSystem = srcSys,
                targetSystem = tgtSys,
                ellipsoidType = targetEllipsoid,
                semiMajorAxis = targetEllipsoid.semiMajorAxis,
                inverseFlattening = targetEllipsoid.inverseFlattening,
                axisOrientation = AxisOrientation.NE,
                projectionType = projType,
                centralMeridian = cm,
                scaleFactor = if (projType == ProjectionType.UTM) 0.9996 else 1.0,
                falseEasting = 500000.0,
                falseNorthing = 0.0,
                zoneNumber = zn,
                datumMethod = DatumMethod.NONE,
                planeMethod = PlaneMethod.FOUR_PARAM,
                params4Dx = p4.dx,
                params4Dy = p4.dy,
                params4Rotation = p4.rotation,
                params4Scale = p4.scale,
                elevationMethod = ElevationMethod.NONE
            )
        } else {
            // p7!! holds because showSaveConfigDialog returns early when both results are null,
            // and this branch runs only when p4 is null.
            TransformConfig(
                name = name,
                sourceSystem = srcSys,
                targetSystem = tgtSys,
                ellipsoidType = targetEllipsoid,
                semiMajorAxis = targetEllipsoid.semiMajorAxis,
                inverseFlattening = targetEllipsoid.inverseFlattening,
                axisOrientation = AxisOrientation.NE,
                projectionType = projType,
                centralMeridian = cm,
                scaleFactor = if (projType == ProjectionType.UTM) 0.9996 else 1.0,
                falseEasting = 500000.0,
                falseNorthing = 0.0,
                zoneNumber = zn,
                datumMethod = DatumMethod.SEVEN_PARAM,
                planeMethod = PlaneMethod.NONE,
                params7Dx = p7!!.dx, params7Dy = p7.dy, params7Dz = p7.dz,
                params7Rx = p7.rx, params7Ry = p7.ry, params7Rz = p7.rz,
                params7Scale = p7.scale,
                elevationMethod = ElevationMethod.NONE
            )
        }

        lifecycleScope.launch {
            // The insert runs on the IO dispatcher and its returned row id becomes the new active
            // config id in the same preference key that loadActiveConfigDefaults reads.
            val id = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(applicationContext).transformConfigDao().insert(config)
            }
            // 设为活动配置
            getSharedPreferences("transform_config", MODE_PRIVATE).edit()
                .putLong("active_config_id", id).apply()

            // 更新本地状态
            sourceSystem = srcSys
            // Updating the fields after saving makes later BLH conversions and the next save
            // dialog use the systems and projection that were just stored.
            targetSystem = tgtSys
            centralMeridian = cm
            zoneNumber = zn

            val typeDesc = if (p4 != null) "四参数" else "七参数"
            Toast.makeText(
                this@ParamCalcActivity,
                "已保存「$name」($typeDesc)并设为活动配置",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // ========== 最小二乘求解 ==========

    /**
     * 最小二乘求解 A*X = L
     * X = (A^T * A)^(-1) * A^T * L
     */
    private fun solveLeastSquares(A: Array<DoubleArray>, L: DoubleArray): DoubleArray? {
        // A must have at least one row; both callers guarantee this by checking the pair count
        // first.
        val m = A.size      // 观测方程数
        val n = A[0].size   // 参数数量

        // N = A^T * A
        val N = Array(n) { DoubleArray(n) }
        // Builds the symmetric normal matrix AᵀA, n×n (4×4 for the plane fit), by summing over all
        // m equations.
        for (i in 0 until n) {
            for (j in 0 until n) {
                var sum = 0.0
                for (k in 0 until m) {
                    sum += A[k][i] * A[k][j]
                }
                N[i][j] = sum
            }
        }

        // b = A^T * L
        val b = DoubleArray(n)
        for (i in 0 until n) {
            var sum = 0.0
            for (k in 0 until m) {
                sum += A[k][i] * L[k]
            }
            b[i] = sum
        }

        // 高斯消元求解 N * X = b
        // 使用增广矩阵
        val aug = Array(n) { DoubleArray(n + 1) }
        for (i in 0 until n) {
            for (j in 0 until n) {
                aug[i][j] = N[i][j]
            }
            aug[i][n] = b[i]
        }

        // Uses forward elimination with partial pivoting: each column's largest-magnitude entry at
        // or below the diagonal is swapped up before the rows beneath are cleared.
        for (col in 0 until n) {
            // 选主元
            var maxRow = col
            for (row in col + 1 until n) {
                if (Math.abs(aug[row][col]) > Math.abs(aug[maxRow][col])) {
                    maxRow = row
                }
            }
            // Swapping whole row arrays is enough because the augmented right-hand side lives in
            // the same row.
            val temp = aug[col]; aug[col] = aug[maxRow]; aug[maxRow] = temp

            // If a pivot is still under 1e-12 after the swap, the system is treated as singular
            // and null is returned, which the caller reports as a failed calculation.
            if (Math.abs(aug[col][col]) < 1e-12) return null

            for (row in col + 1 until n) {
                val factor = aug[row][col] / aug[col][col]
                for (j in col..n) {
                    aug[row][j] -= factor * aug[col][j]
                }
            }
        }

        // 回代
        val x = DoubleArray(n)
        // Back substitution runs from the last unknown upward, since each row has only zeros to
        // the left of its diagonal after elimination.
        for (i in n - 1 downTo 0) {
            x[i] = aug[i][n]
            for (j in i + 1 until n) {
                x[i] -= aug[i][j] * x[j]
            }
            x[i] /= aug[i][i]
        }

        return x
    }

    private fun updateEmptyHint() {
        // Called after each addition and at start-up so the hint tracks whether pointPairs is
        // empty.
        binding.tvEmptyHint.visibility = if (pointPairs.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Local wrappers so the unqualified atan2 and sqrt calls in calculateFourParam resolve to
     * java.lang.Math.
     */
    private fun atan2(y: Double, x: Double): Double = Math.atan2(y, x)

    private fun sqrt(x: Double): Double = Math.sqrt(x)

    // ========== RecyclerView Adapter ==========

    inner class PointPairAdapter : ListAdapter<PointPair, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<PointPair>() {
        // Items match by reference, so two pairs with equal values stay separate rows, and the
        // objects reused across snapshots are recognised as the same rows.
        override fun areItemsTheSame(oldItem: PointPair, newItem: PointPair): Boolean = oldItem === newItem
        override fun areContentsTheSame(oldItem: PointPair, newItem: PointPair): Boolean = oldItem == newItem
    }) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tv = TextView(parent.context).apply {
                textSize = 13f
                setPadding(32, 16, 32, 16)
                setTextColor(0xFF212121.toInt())
            }
            // Each row is a single code-built TextView, so an anonymous ViewHolder with no extra
            // fields is enough.
            return object : RecyclerView.ViewHolder(tv) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Shows the stored plane values to 3 decimals, which for BLH input are the converted
            // coordinates rather than what was typed.
            val item = getItem(position)
            (holder.itemView as TextView).text =
                "源(%.3f, %.3f, %.3f) → 目标(%.3f, %.3f, %.3f)".format(
                    item.sourceN, item.sourceE, item.sourceZ,
                    item.targetN, item.targetE, item.targetZ
                )
        }
    }
}
