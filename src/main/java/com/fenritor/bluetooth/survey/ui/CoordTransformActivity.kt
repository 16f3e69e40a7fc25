/*
 * Converts one point between latitude/longitude/height (BLH) and plane north/east/height (NEH), in
 * either direction. onCreate fills the dropdowns and buttons, then starts a coroutine that loads a
 * saved transform config (its id is kept in preferences) and a combined base-station and CORS
 * shift. performTransform reads the fields and takes either that saved config or a temporary one
 * built from the dropdowns. It folds in the typed zone or central meridian through mergeConfig and
 * calls CoordinateTransformer forward or in reverse. The shift is added after a forward transform
 * and subtracted before an inverse one. Until the load finishes, or when nothing is saved,
 * activeConfig stays null and the shift stays zero.
 */
package com.fenritor.bluetooth.survey.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.ActivityCoordTransformBinding
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AxisOrientation
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.EllipsoidType
import com.fenritor.bluetooth.survey.model.ProjectionType
import com.fenritor.bluetooth.survey.model.TransformConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 坐标转换界面 — BLH ↔ NEH 双向转换
 */
class CoordTransformActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every setup helper reads it, so none may run before the inflate.
     */
    private lateinit var binding: ActivityCoordTransformBinding

    /**
     * Index 0 means BLH mode. The mode is found by comparing dropdown text with coordTypes[0], so
     * changing this label changes how every method reads the mode.
     */
    private val coordTypes = listOf("BLH（经纬度）", "NEH（平面坐标）")
    /**
     * These labels must match the strings in parseCoordSystem and applyConfigToUI; any text that
     * doesn't match is read as WGS84.
     */
    private val coordSystems = listOf("WGS84", "CGCS2000", "北京54", "西安80")

    private var activeConfig: TransformConfig? = null
    /**
     * Shift in metres, ordered N, E, H; loadTotalShift always leaves H at 0.
     */
    private var totalShift: DoubleArray = doubleArrayOf(0.0, 0.0, 0.0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCoordTransformBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // Spinners must be set before updateInputHints, which reads the source-type text to pick
        // the hints.
        setupSpinners()
        setupButtons()
        updateInputHints()
        // Runs last and asynchronously, so a saved config can overwrite the dropdown defaults set
        // above.
        loadActiveConfigAndShift()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "坐标转换"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupSpinners() {
        binding.actvSourceType.setText(coordTypes[0])
        binding.actvSourceType.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, coordTypes)
        )
        binding.actvSourceSystem.setText(coordSystems[0])
        binding.actvSourceSystem.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, coordSystems)
        )
        binding.actvTargetSystem.setText(coordSystems[1])
        binding.actvTargetSystem.setAdapter(
            ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, coordSystems)
        )

        binding.actvSourceType.setOnItemClickListener { _, _, _, _ ->
            updateInputHints()
            clearAll()
        }

        // 中央子午线提示
        binding.tilCentralMeridian.hint = "中央子午线 (度)"
    }

    private fun updateInputHints() {
        val isBlh = binding.actvSourceType.text.toString() == coordTypes[0]
        if (isBlh) {
            binding.tilInput1.hint = "纬度/B (°, DD.MMSS)"
            binding.tilInput2.hint = "经度/L (°, DD.MMSS)"
            binding.tilInput3.hint = "海拔/H (m)"
        } else {
            binding.tilInput1.hint = "N 北坐标 (m)"
            binding.tilInput2.hint = "E 东坐标 (m)"
            binding.tilInput3.hint = "H 高程 (m)"
        }
    }

    private fun setupButtons() {
        binding.btnTransform.setOnClickListener { performTransform() }
        binding.btnSwap.setOnClickListener { swapSourceAndTarget() }
    }

    /**
     * Load the active transform config from the database and the total coordinate shift from SharedPreferences.
     */
    private fun loadActiveConfigAndShift() {
        // The coroutine is tied to the activity lifecycle; the database lookup runs on the IO
        // dispatcher.
        lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) {
                val prefs = getSharedPreferences("transform_config", MODE_PRIVATE)
                // -1 marks that no config has been chosen; the lookup is skipped and config stays
                // null.
                val id = prefs.getLong("active_config_id", -1L)
                if (id == -1L) {
                    null
                } else {
                    SurveyDatabase.getInstance(this@CoordTransformActivity)
                        .transformConfigDao().getById(id)
                }
            }
            // When no config is found, both activeConfig and totalShift keep their defaults, so
            // the shift is applied only alongside a loaded config.
            if (config != null) {
                activeConfig = config
                totalShift = loadTotalShift()
                // 自动填充 UI
                applyConfigToUI(config)
                Toast.makeText(this@CoordTransformActivity,
                    "已加载工程参数「${config.name}」", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 基准站 + CORS 整体偏移（N, E, H）
     */
    private fun loadTotalShift(): DoubleArray {
        // Each source contributes only when its own "active" flag is true. Values are stored as
        // floats and widened to double.
        val baseShift = getSharedPreferences("base_shift", MODE_PRIVATE)
        val corsShift = getSharedPreferences("cors_shift", MODE_PRIVATE)

        val baseN = if (baseShift.getBoolean("active", false))
            baseShift.getFloat("delta_n", 0f).toDouble() else 0.0
        val baseE = if (baseShift.getBoolean("active", false))
            baseShift.getFloat("delta_e", 0f).toDouble() else 0.0
        val corsN = if (corsShift.getBoolean("active", false))
            corsShift.getFloat("delta_n", 0f).toDouble() else 0.0
        val corsE = if (corsShift.getBoolean("active", false))
            corsShift.getFloat("delta_e", 0f).toDouble() else 0.0

        // Example: base active with delta_n 1.5 and CORS active with delta_n -0.2 give an N shift
        // of 1.3; an inactive source adds 0.
        return doubleArrayOf(baseN + corsN, baseE + corsE, 0.0)
    }

    private fun applyConfigToUI(config: TransformConfig) {
        // 根据已保存配置设置初始显示
        binding.actvSourceSystem.setText(when (config.sourceSystem) {
            CoordSystem.WGS84 -> "WGS84"
            CoordSystem.CGCS2000 -> "CGCS2000"
            CoordSystem.BEIJING54 -> "北京54"
            CoordSystem.XIAN80 -> "西安80"
            CoordSystem.LOCAL -> CoordSystem.LOCAL.displayName
        }, false)
        binding.actvTargetSystem.setText(when (config.targetSystem) {
            CoordSystem.WGS84 -> "WGS84"
            CoordSystem.CGCS2000 -> "CGCS2000"
            CoordSystem.BEIJING54 -> "北京54"
            CoordSystem.XIAN80 -> "西安80"
            CoordSystem.LOCAL -> CoordSystem.LOCAL.displayName
        }, false)

        // 自动填充中央子午线和带号（从已保存的工程参数读取）
        if (config.centralMeridian != 0.0) {
            // Whole degrees print as integers (117.0 becomes "117"); other values use the DMS
            // string form.
            binding.etCentralMeridian.setText(
                if (config.centralMeridian == config.centralMeridian.toLong().toDouble())
                    config.centralMeridian.toLong().toString()
                else
                    AngleUtils.decimalToDmsString(config.centralMeridian)
            )
        }
        // A zone is written only if it is positive; 0 means none.
        if (config.zoneNumber > 0) {
            binding.etZoneNumber.setText(config.zoneNumber.toString())
        }
    }

    private fun performTransform() {
        val isBlhInput = binding.actvSourceType.text.toString() == coordTypes[0]
        // BLH fields accept DMS or decimal degrees through parseDmsOrDecimal; NEH fields accept
        // only plain numbers.
        val v1 = if (isBlhInput) parseDmsOrDecimal(binding.etInput1.text.toString())
            else binding.etInput1.text.toString().trim().toDoubleOrNull()
        val v2 = if (isBlhInput) parseDmsOrDecimal(binding.etInput2.text.toString())
            else binding.etInput2.text.toString().trim().toDoubleOrNull()
        // Height is optional: a blank or non-numeric entry becomes null and later 0.0.
        val v3 = binding.etInput3.text.toString().toDoubleOrNull()

        if (v1 == null || v2 == null) {
            Toast.makeText(this, "请输入有效的坐标值", Toast.LENGTH_SHORT).show()
            return
        }

        val sourceTypeStr = binding.actvSourceType.text.toString()
        val sourceSystemStr = binding.actvSourceSystem.text.toString()
        val targetSystemStr = binding.actvTargetSystem.text.toString()

        val sourceSystem = parseCoordSystem(sourceSystemStr)
        val targetSystem = parseCoordSystem(targetSystemStr)

        // 用户手动指定的参数（覆盖自动配置）
        val centralMeridian = parseDmsOrDecimal(binding.etCentralMeridian.text.toString())
        // A blank or non-integer zone becomes 0, which matches no zone rule in mergeConfig or
        // buildConfig.
        val zoneNumber = binding.etZoneNumber.text.toString().toIntOrNull() ?: 0

        // 使用已保存的活动配置 或 自动构建临时配置
        val baseConfig = activeConfig ?: buildConfig(sourceSystem, targetSystem, centralMeridian, zoneNumber)

        // 如果用户指定了中央子午线或带号，覆盖配置
        val config = mergeConfig(baseConfig, sourceSystem, targetSystem, centralMeridian, zoneNumber)

        try {
            if (sourceTypeStr == coordTypes[0]) {
                // BLH → NEH
                val lat = v1
                val lon = v2
                val h = v3 ?: 0.0

                // The result array is read as N, E, H.
                val result = CoordinateTransformer.fullTransform(lat, lon, h, config)
                // 应用偏移
                val n = result[0] + totalShift[0]
                val e = result[1] + totalShift[1]
                val hResult = result[2] + totalShift[2]

                binding.tvResultNorth.text = String.format("N: %.4f m", n)
                binding.tvResultEast.text = String.format("E: %.4f m", e)
                binding.tvResultHeight.text = String.format("H: %.3f m", hResult)
            } else {
                // NEH → BLH
                val n = v1
                val e = v2
                val h = v3 ?: 0.0

                // 减去偏移
                val unshiftedN = n - totalShift[0]
                val unshiftedE = e - totalShift[1]
                val unshiftedH = h - totalShift[2]

                val result = CoordinateTransformer.fullInverseTransform(unshiftedN, unshiftedE, unshiftedH, config)
                val lat = result[0]
                val lon = result[1]
                val height = result[2]

                // 输出 DD.MMSS 格式
                val latDms = AngleUtils.decimalToDmsString(lat, 3)
                val lonDms = AngleUtils.decimalToDmsString(lon, 3)

                binding.tvResultNorth.text = String.format("B: %.8f° (%s)", lat, latDms)
                binding.tvResultEast.text = String.format("L: %.8f° (%s)", lon, lonDms)
                binding.tvResultHeight.text = String.format("H: %.3f m", height)
            }

            Toast.makeText(this, "转换完成", Toast.LENGTH_SHORT).show()

        } catch (e: Exception) {
            Toast.makeText(this, "转换失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 合并基础配置和用户手动指定的参数
     */
    private fun mergeConfig(
        base: TransformConfig,
        sourceSystem: CoordSystem,
        targetSystem: CoordSystem,
        userCM: Double?,
        userZone: Int
    ): TransformConfig {
        // 自动带号判定
        val (projType, cm, zone) = when {
            // A typed zone sets the projection unless the base uses UTM. Zones 13..23 mean 6°
            // Gauss with meridian zone*6-3 (zone 20 gives 117). Zones 25..45 mean 3° Gauss with
            // meridian zone*3 (zone 39 gives 117). In both cases any typed meridian is ignored.
            userZone in 13..23 && base.projectionType != ProjectionType.UTM -> Triple(ProjectionType.GAUSS_6DEG, (userZone * 6 - 3).toDouble(), userZone)
            userZone in 25..45 && base.projectionType != ProjectionType.UTM -> Triple(ProjectionType.GAUSS_3DEG, (userZone * 3).toDouble(), userZone)
            else -> Triple(base.projectionType, userCM ?: base.centralMeridian, userZone)
        }

        // copy keeps every other field of the base config, such as ellipsoid and scale factor.
        // autoCentralMeridian is set whenever userZone lies in 13..45.
        return base.copy(
            sourceSystem = sourceSystem,
            targetSystem = targetSystem,
            projectionType = projType,
            centralMeridian = cm,
            zoneNumber = zone,
            autoCentralMeridian = userZone in 13..45
        )
    }

    /**
     * 快速构建配置（无活动配置时使用）
     */
    private fun buildConfig(
        sourceSystem: CoordSystem,
        targetSystem: CoordSystem,
        userCM: Double?,
        userZone: Int
    ): TransformConfig {
        // The ellipsoid follows the target system; WGS84 and LOCAL both fall to WGS84.
        val ellipsoidType = when (targetSystem) {
            CoordSystem.CGCS2000 -> EllipsoidType.CGCS2000
            CoordSystem.BEIJING54 -> EllipsoidType.BEIJING54
            CoordSystem.XIAN80 -> EllipsoidType.XIAN80
            else -> EllipsoidType.WGS84
        }

        // Same zone rules as mergeConfig; without a usable zone, a plain Gauss projection uses the
        // typed meridian or 0.0.
        val (projType, cm) = when {
            userZone in 13..23 -> ProjectionType.GAUSS_6DEG to (userZone * 6 - 3).toDouble()
            userZone in 25..45 -> ProjectionType.GAUSS_3DEG to (userZone * 3).toDouble()
            else -> ProjectionType.GAUSS to (userCM ?: 0.0)
        }

        return TransformConfig(
            name = "临时转换",
            sourceSystem = sourceSystem,
            targetSystem = targetSystem,
            ellipsoidType = ellipsoidType,
            semiMajorAxis = ellipsoidType.semiMajorAxis,
            inverseFlattening = ellipsoidType.inverseFlattening,
            axisOrientation = AxisOrientation.NE,
            projectionType = projType,
            centralMeridian = cm,
            scaleFactor = if (projType == ProjectionType.UTM) 0.9996 else 1.0,
            falseEasting = 500000.0,
            zoneNumber = userZone
        )
    }

    /**
     * Maps dropdown text back to the enum. "WGS84" and any unrecognised text both give WGS84.
     */
    private fun parseCoordSystem(name: String): CoordSystem = when (name) {
        "CGCS2000" -> CoordSystem.CGCS2000
        "北京54" -> CoordSystem.BEIJING54
        "西安80" -> CoordSystem.XIAN80
        CoordSystem.LOCAL.displayName -> CoordSystem.LOCAL
        else -> CoordSystem.WGS84
    }

    /**
     * 解析度分秒(DD.MMSS)或普通十进制度字符串
     */
    private fun parseDmsOrDecimal(text: String): Double? {
        // Blank returns null so callers can treat the field as missing rather than zero.
        if (text.isBlank()) return null
        // DMS parsing is tried before plain decimal parsing.
        val dms = AngleUtils.dmsStringToDecimal(text)
        if (dms != null) return dms
        return text.toDoubleOrNull()
    }

    private fun swapSourceAndTarget() {
        val sourceType = binding.actvSourceType.text.toString()
        // Toggles between the two coordinate types, since the result of one direction is the input
        // of the other.
        val newSourceType = if (sourceType == coordTypes[0]) coordTypes[1] else coordTypes[0]
        binding.actvSourceType.setText(newSourceType, false)

        val sourceSystem = binding.actvSourceSystem.text.toString()
        val targetSystem = binding.actvTargetSystem.text.toString()
        // Source and target systems trade places, keeping the labels as they were typed or picked.
        binding.actvSourceSystem.setText(targetSystem, false)
        binding.actvTargetSystem.setText(sourceSystem, false)

        // Inputs are cleared before the hints are refreshed for the new type.
        clearAll()
        updateInputHints()
    }

    private fun clearAll() {
        binding.etInput1.text?.clear()
        binding.etInput1.clearFocus()
        binding.etInput2.text?.clear()
        binding.etInput2.clearFocus()
        binding.etInput3.text?.clear()
        binding.etInput3.clearFocus()
        // Result views go back to their placeholder labels.
        binding.tvResultNorth.text = "N: --"
        binding.tvResultEast.text = "E: --"
        binding.tvResultHeight.text = "H: --"
    }
}
