/*
 * Runs a point stakeout screen. The user picks a target from stored stakeout targets, stored
 * survey points or a manually entered NEH/BLH coordinate. Each RTK position update from the shared
 * RtkViewModel then becomes north/east/height offsets, colored readouts, a compass update, graded
 * sound feedback and speech. The active TransformConfig decides whether coordinates are treated as
 * shifted plane coordinates or as raw WGS84 degrees. Its id is read from shared preferences and
 * its row is loaded from SurveyDatabase, and it is reloaded whenever the fragment resumes.
 * ensureTargetInPlaneCoords is the one conversion path shared by the target display, the offset
 * computation and the AR hand-off.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.fenritor.bluetooth.databinding.FragmentPointStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.CoordSystem
import com.fenritor.bluetooth.survey.model.DatumMethod
import com.fenritor.bluetooth.survey.model.PlaneMethod
import com.fenritor.bluetooth.survey.model.StakeoutOffset
import com.fenritor.bluetooth.survey.model.StakeoutTarget
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.ArStakeoutActivity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlin.math.cos

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first

/**
 * Owns the selected target and the active config. Every UI write goes through the binding, so it
 * only works between onCreateView and onDestroyView.
 */
class PointStakeoutFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws if it is read after the
     * view is gone.
     */
    private var _binding: FragmentPointStakeoutBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy so that requireActivity is not called before the fragment is attached; getInstance
     * hands back the view model built from the application.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * The selected target; null means no target, and updateOffsetDisplay then returns without
     * touching the offset views.
     */
    private var targetPoint: SurveyPoint? = null
    /**
     * The active config; null switches every conversion and display into WGS84 degree mode.
     */
    private var transformConfig: TransformConfig? = null

    // 偏差阈值（米）
    private val GOOD_THRESHOLD = 0.02       // <2cm 绿色
    /**
     * Both thresholds are compared by getOffsetColor against the absolute offset of one axis at a
     * time, not against the horizontal distance.
     */
    private val WARNING_THRESHOLD = 0.05    // <5cm 黄色

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflated view is not attached here; the fragment manager adds the returned root
        // itself.
        _binding = FragmentPointStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Reloading on every resume picks up a config that was activated on another screen while this
     * one was hidden.
     */
    override fun onResume() {
        super.onResume()
        // 每次恢复时重新加载坐标系配置
        reloadTransformConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Application context is passed so the sound and speech managers do not keep this
        // fragment's context alive.
        SoundManager.init(requireContext().applicationContext)
        TtsManager.init(requireContext().applicationContext)
        // onResume follows onViewCreated, so on first display the config is loaded here and then
        // again by onResume.
        loadTransformConfig()
        setupButtons()
        observeViewModel()
    }

    private fun loadTransformConfig() {
        reloadTransformConfig()
    }

    /**
     * Reads the id and the database row on the IO dispatcher, then applies the result on the main
     * thread inside the view lifecycle scope, so the work is cancelled if the view is destroyed
     * first.
     */
    private fun reloadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val config = withContext(Dispatchers.IO) {
                // An id of -1, the default when the key is missing, means no config is active.
                val configId = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                    .getLong("active_config_id", -1L)
                if (configId == -1L) null
                else SurveyDatabase.getInstance(requireContext())
                    .transformConfigDao().getById(configId)
            }
            // 配置有变化时刷新 UI（新配置为 null 但旧配置存在时也要更新显示）
            if (config != null || transformConfig != null) {
                // The refresh is skipped only when both the new and the old config are null;
                // reloading the same config still refreshes the display.
                transformConfig = config
                updateCoordSystemDisplay()
                // 配置加载后，重新设置目标点显示
                targetPoint?.let { setTargetPoint(it) }
            }
        }
    }

    /**
     * Builds a one-line label from the target system, the central meridian and the transform
     * methods, or shows the WGS84 fallback text when no config is active.
     */
    private fun updateCoordSystemDisplay() {
        transformConfig?.let { config ->
            val parts = mutableListOf<String>()

            // 坐标系
            parts.add(config.targetSystem.displayName)

            // 中央经线 (L0) — 仅当不为 0 时显示
            if (config.centralMeridian != 0.0) {
                // The meridian is shown in DMS form, and a value of exactly 0.0 is left out
                // entirely.
                parts.add("L0=${AngleUtils.decimalToDmsString(config.centralMeridian)}°")
            }

            // 基准转换与平面转换方法
            val datumParts = mutableListOf<String>()
            // Seven-parameter takes precedence. The three-parameter label also appears when the
            // method is something else but any datum shift is nonzero; for example, datumDx = 10
            // with another method still adds "三参数".
            when {
                config.datumMethod == DatumMethod.SEVEN_PARAM -> datumParts.add("七参数")
                config.datumMethod == DatumMethod.THREE_PARAM ||
                config.datumDx != 0.0 || config.datumDy != 0.0 || config.datumDz != 0.0 -> datumParts.add("三参数")
            }
            // Four-parameter is added independently, so a seven-plus-four config yields
            // "(七参数+四参数)".
            if (config.planeMethod == PlaneMethod.FOUR_PARAM) {
                datumParts.add("四参数")
            }

            if (datumParts.isNotEmpty()) {
                parts.add("(${datumParts.joinToString("+")})")
            }

            // Produces a label such as "坐标系: <name> L0=<dms>° (七参数+四参数)", with the meridian and
            // method parts present only when they apply.
            binding.tvCoordSystem.text = "坐标系: ${parts.joinToString(" ")}"
        } ?: run {
            binding.tvCoordSystem.text = "坐标系: 未配置（使用WGS84经纬度）"
        }
    }

    private fun setupButtons() {
        // 选择放样目标
        binding.btnSelectTarget.setOnClickListener {
            showPointSelectionDialog()
        }

        // AR放样
        binding.btnArStakeout.setOnClickListener {
            // Copied into a local so the null check smart-casts; the field could change between
            // reads.
            val target = targetPoint
            if (target == null) {
                Toast.makeText(requireContext(), "请先选择放样目标点", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // This passes the values that ensureTargetInPlaneCoords yields, so lat/lon or WGS84
            // targets are converted to plane coordinates when a config is active.
            val targetNEH = ensureTargetInPlaneCoords(target, transformConfig)
            // The activity reads these four extras by key, so renaming a key here breaks the
            // hand-off.
            val intent = Intent(requireContext(), ArStakeoutActivity::class.java).apply {
                putExtra("target_name", target.name)
                putExtra("target_north", targetNEH[0])
                putExtra("target_east", targetNEH[1])
                putExtra("target_elevation", targetNEH[2])
            }
            startActivity(intent)
        }

        // 采集当前位置（保存为测量点）
        binding.btnSavePosition.setOnClickListener {
            saveCurrentPosition()
        }

        // 放样完成
        binding.btnStakeoutDone.setOnClickListener {
            // Clearing targetPoint stops updateOffsetDisplay from writing offsets, and
            // clearTargetDisplay resets the views it filled.
            val target = targetPoint
            if (target != null) {
                Toast.makeText(requireContext(), "${target.name} 放样完成", Toast.LENGTH_SHORT).show()
                targetPoint = null
                clearTargetDisplay()
            } else {
                Toast.makeText(requireContext(), "请先选择放样目标点", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 采集当前位置并保存为测量点
     */
    private fun saveCurrentPosition() {
        // Takes a snapshot at click time; the position saved is the one captured here, even if the
        // fix moves while the dialog is open.
        val rtkState = viewModel.rtkState.value
        val position = rtkState.position
        // A fix at exactly 0,0 is treated as no fix, the same rule updateCurrentPosition and
        // updateOffsetDisplay use.
        if (position == null || (position.latitude == 0.0 && position.longitude == 0.0)) {
            Toast.makeText(requireContext(), "当前无有效定位，无法采集", Toast.LENGTH_SHORT).show()
            return
        }

        // 简单确认弹窗
        val editText = android.widget.EditText(requireContext()).apply {
            hint = "点名"
            // The suggested name is the current milliseconds modulo 100000, so it has at most five
            // digits and can repeat.
            setText("STK_${System.currentTimeMillis() % 100000}")
        }
        val codeEdit = android.widget.EditText(requireContext()).apply {
            hint = "编码（可选）"
        }
        val layout = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(editText)
            addView(codeEdit)
        }

        AlertDialog.Builder(requireContext())
            .setTitle("采集当前位置")
            .setView(layout)
            .setPositiveButton("保存") { _, _ ->
                val name = editText.text.toString().ifEmpty {
                    "STK_${System.currentTimeMillis() % 100000}"
                }
                val code = codeEdit.text.toString()

                // 计算平面坐标
                val planeCoords = currentPositionToPlane(
                    position.latitude, position.longitude, position.altitude
                )

                // With no config, coordSystem becomes WGS84 and north/east hold degrees, which is
                // exactly the shape isWgs84Point later recognises when the point is chosen as a
                // target.
                val point = SurveyPoint(
                    name = name,
                    code = code,
                    latitude = position.latitude,
                    longitude = position.longitude,
                    altitude = position.altitude,
                    north = planeCoords[0],
                    east = planeCoords[1],
                    elevation = planeCoords[2],
                    coordSystem = transformConfig?.targetSystem ?: CoordSystem.WGS84,
                    fixType = position.fixType.displayName,
                    satellites = position.satellitesUsed,
                    hdop = position.hdop,
                    accuracy = position.latError,
                    timestamp = System.currentTimeMillis()
                )

                // The insert runs on IO, and a returned row id above zero is taken as success.
                viewLifecycleOwner.lifecycleScope.launch {
                    val id = withContext(Dispatchers.IO) {
                        SurveyDatabase.getInstance(requireContext()).surveyPointDao().insert(point)
                    }
                    if (id > 0) {
                        Toast.makeText(requireContext(), "已保存: $name", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(requireContext(), "保存失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun observeViewModel() {
        // repeatOnLifecycle stops collecting when the view drops below STARTED and restarts on
        // return. collectLatest cancels a handler still running when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { rtkState ->
                    updateCurrentPosition(rtkState)
                    updateOffsetDisplay(rtkState)
                }
            }
        }
    }

    // ==================== 坐标值为平面坐标系（如UTM），经纬度自动转换 ====================

    /** 将当前经纬度转换为目标平面坐标系（平移后真实坐标） */
    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        // Without a config the input comes back unchanged as [lat, lon, alt], so callers must
        // check transformConfig before reading the result as metres.
        val config = transformConfig
        if (config != null) {
            return viewModel.getShiftedPlanePosition(lat, lon, alt, config)
        }
        return doubleArrayOf(lat, lon, alt)
    }

    /** 更新当前位置显示（使用真实坐标编号） */
    internal fun updateCurrentPosition(rtkState: RtkState) {
        val position = rtkState.position
        if (position == null || (position.latitude == 0.0 && position.longitude == 0.0)) {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
            return
        }

        val planeCoords = currentPositionToPlane(position.latitude, position.longitude, position.altitude)

        // Plane coordinates show four decimals for N/E, while raw degrees show eight, because one
        // unit is a metre in the first case and a degree in the second.
        if (transformConfig != null) {
            // 显示真实坐标编号（UTM等标准格式）
            binding.tvCurrentNorth.text = String.format("N: %.4f", planeCoords[0])
            binding.tvCurrentEast.text = String.format("E: %.4f", planeCoords[1])
            binding.tvCurrentHeight.text = String.format("H: %.3f", planeCoords[2])
        } else {
            binding.tvCurrentNorth.text = String.format("N: %.8f", position.latitude)
            binding.tvCurrentEast.text = String.format("E: %.8f", position.longitude)
            binding.tvCurrentHeight.text = String.format("H: %.3f", position.altitude)
        }
    }

    /** 更新放样偏差显示 */
    internal fun updateOffsetDisplay(rtkState: RtkState) {
        // Each early return leaves the previously shown offsets on screen rather than blanking
        // them.
        val target = targetPoint ?: return
        val position = rtkState.position ?: return
        if (position.latitude == 0.0 && position.longitude == 0.0) return

        val config = transformConfig
        // 使用统一辅助方法：处理 平面坐标/WGS84/经纬度 三种目标点类型
        val targetNEH = ensureTargetInPlaneCoords(target, config)

        // 计算偏差：两边坐标都在同一平面坐标系中（平移后），直接计算平面差量
        val offset: StakeoutOffset
        // With a config, both the current position and the target are plane coordinates in the
        // same shifted system, so their difference is in metres directly.
        if (config != null) {
            // 当前平面坐标（平移后）vs 目标平面坐标（可能是本地/UTM）
            val currentPlane = currentPositionToPlane(position.latitude, position.longitude, position.altitude)
            val currentN = currentPlane[0]
            val currentE = currentPlane[1]
            val currentH = currentPlane[2]

            // Arguments are current N/E/H followed by target N/E/H; the returned offset carries
            // the deltas, horizontal distance, azimuth and direction text.
            offset = CoordinateTransformer.calculateStakeoutOffset(
                currentN, currentE, currentH,
                targetNEH[0], targetNEH[1], targetNEH[2]
            )
        } else {
            // 无配置：回退到经纬度差（度）× 111320 → 米
            val deltaLat = targetNEH[0] - position.latitude
            val deltaLon = targetNEH[1] - position.longitude
            val deltaAlt = targetNEH[2] - position.altitude

            // East is scaled by cos(latitude) because meridians converge. For example, a 0.00001°
            // difference gives 1.1132 m north, but only about 0.5566 m east at latitude 60°.
            val deltaNMeters = deltaLat * 111320.0
            val deltaEMeters = deltaLon * 111320.0 * cos(Math.toRadians(position.latitude))
            val deltaHMeters = deltaAlt

            // Passing a zero origin with the metre deltas as the target makes the returned offset
            // equal to those deltas.
            offset = CoordinateTransformer.calculateStakeoutOffset(
                0.0, 0.0, 0.0,
                deltaNMeters, deltaEMeters, deltaHMeters
            )
        }

        // 更新数值显示
        binding.tvDeltaNorth.text = String.format("%.3f m", offset.deltaNorth)
        binding.tvDeltaEast.text = String.format("%.3f m", offset.deltaEast)
        binding.tvDeltaHeight.text = String.format("%.3f m", offset.deltaElevation)
        binding.tvHorizontalDistance.text = String.format("水平距离: %.3f m", offset.horizontalDist)
        binding.tvDirection.text = offset.direction
        binding.tvAzimuth.text = String.format("方位角: %.1f°", offset.azimuth)

        // 更新罗盘
        binding.compassView.setOffset(offset.deltaNorth, offset.deltaEast, offset.deltaElevation)
        binding.compassView.setAzimuth(offset.azimuth)

        // 更新偏差颜色
        binding.tvDeltaNorth.setTextColor(getOffsetColor(kotlin.math.abs(offset.deltaNorth)))
        binding.tvDeltaEast.setTextColor(getOffsetColor(kotlin.math.abs(offset.deltaEast)))
        binding.tvDeltaHeight.setTextColor(getOffsetColor(kotlin.math.abs(offset.deltaElevation)))

        // 分级语音反馈（基于水平距离）
        val level = SoundManager.triggerGradedFeedback(offset.horizontalDist)
        val levelTag = when (level) {
            SoundManager.FeedbackLevel.ARRIVED -> "  ✓ 已到位"
            SoundManager.FeedbackLevel.CRITICAL -> "  ⚠ 临界"
            SoundManager.FeedbackLevel.NEAR -> "  ◐ 近距"
            SoundManager.FeedbackLevel.APPROACHING -> "  ○ 接近"
            SoundManager.FeedbackLevel.FAR -> "  · 远距"
        }
        // Overwrites the distance text set a few lines above, adding the level tag.
        binding.tvHorizontalDistance.text = String.format("水平距离: %.3f m%s", offset.horizontalDist, levelTag)

        // TTS语音播报
        TtsManager.speakStakeout(
            requireContext(),
            0.0,  // bearing 固定为 0
            offset.horizontalDist,
            offset.deltaElevation,
            offset.horizontalDist
        )
    }

    /** 判断SurveyPoint是否为WGS84经纬度原始测量（未经过投影转换） */
    private fun isWgs84Point(point: SurveyPoint): Boolean {
        // WGS84点标记：coordSystem为WGS84，且north/east在经纬度范围内
        if (point.coordSystem != CoordSystem.WGS84) return false
        // A WGS84 point counts as raw degrees only if north/east fall within latitude and
        // longitude ranges. For example, north 31.2 and east 121.5 pass, while a north of 3456789
        // fails.
        return point.north in -90.0..90.0 && point.east in -180.0..180.0
    }

    /**
     * 确保目标点为平面坐标系 [N, E, H]。
     * 处理三种目标点类型：
     * 1. lat/lon/alt有效：用lat/lon转换
     * 2. WGS84测量点：north/east为经纬度，转为平面坐标
     * 3. 已转换点：直接用north/east/elevation（平面坐标）
     */
    private fun ensureTargetInPlaneCoords(target: SurveyPoint, config: TransformConfig?): DoubleArray {
        // 优先用lat/lon/alt字段
        val hasLatLon = target.latitude != 0.0 || target.longitude != 0.0
        // Tried first. If the conversion throws, the exception is swallowed and the next case is
        // tried.
        if (hasLatLon && config != null) {
            try { return viewModel.getShiftedPlanePosition(target.latitude, target.longitude, target.altitude, config) }
            catch (e: Exception) { /* 回退 */ }
        }
        // WGS84原始测量点：north/east为经纬度度数
        if (isWgs84Point(target) && config != null) {
            try { return viewModel.getShiftedPlanePosition(target.north, target.east, target.elevation, config) }
            catch (e: Exception) { /* 回退 */ }
        }
        // 兜底：直接用north/east/elevation当平面坐标
        return doubleArrayOf(target.north, target.east, target.elevation)
    }

    /**
     * Returns green below 0.02, yellow from 0.02 up to 0.05, and red at 0.05 or above.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")   // 绿
            offset < WARNING_THRESHOLD -> Color.parseColor("#FFC107") // 黄
            else -> Color.parseColor("#F44336")                       // 红
        }
    }

    /**
     * 外部调用：设置放样目标点
     */
    fun setTargetPoint(point: SurveyPoint) {
        targetPoint = point
        // 重置语音分级反馈状态
        SoundManager.resetGradedFeedback()
        val config = transformConfig
        // 使用统一辅助方法：处理 平面坐标/WGS84/经纬度 三种格式
        val targetNEH = ensureTargetInPlaneCoords(point, config)

        binding.tvTargetName.text = point.name
        // Uses the same formatting split as updateCurrentPosition, so the target and current rows
        // use matching units.
        if (config != null) {
            binding.tvTargetNorth.text = String.format("N: %.4f", targetNEH[0])
            binding.tvTargetEast.text = String.format("E: %.4f", targetNEH[1])
            binding.tvTargetHeight.text = String.format("H: %.3f", targetNEH[2])
        } else {
            binding.tvTargetNorth.text = String.format("N: %.8f", targetNEH[0])
            binding.tvTargetEast.text = String.format("E: %.8f", targetNEH[1])
            binding.tvTargetHeight.text = String.format("H: %.3f", targetNEH[2])
        }
    }

    /**
     * 显示点选择弹窗：混合展示 StakeoutTarget + SurveyPoint + 手动输入入口
     */
    private fun showPointSelectionDialog() {
        // Each DAO flow is read once with first(), so the list is a snapshot and does not update
        // while the dialog is open.
        viewLifecycleOwner.lifecycleScope.launch {
            val db = SurveyDatabase.getInstance(requireContext())
            val targets = withContext(Dispatchers.IO) { db.stakeoutTargetDao().getAll().first() }
            val surveyPoints = withContext(Dispatchers.IO) { db.surveyPointDao().getAll().first() }

            val displayItems = mutableListOf<String>()
            // Kept index-aligned with displayItems; the click handler relies on position i of one
            // list matching position i of the other.
            val sourceItems = mutableListOf<Any>()  // StakeoutTarget or SurveyPoint

            // 放样目标表
            for (t in targets) {
                displayItems.add("[放样] %s  N=%.4f E=%.4f H=%.3f".format(t.name, t.north, t.east, t.elevation))
                sourceItems.add(t)
            }
            // 测量点表
            for (s in surveyPoints) {
                displayItems.add("[测量] %s  N=%.4f E=%.4f H=%.3f".format(s.name, s.north, s.east, s.elevation))
                sourceItems.add(s)
            }
            // 手动输入入口
            displayItems.add("✏ 手动输入坐标")

            if (displayItems.isEmpty()) {
                Toast.makeText(requireContext(), "暂无可选点，请先添加放样目标或测量点", Toast.LENGTH_SHORT).show()
                return@launch
            }

            AlertDialog.Builder(requireContext())
                .setTitle("选择放样目标点")
                .setItems(displayItems.toTypedArray()) { _, which ->
                    if (which == sourceItems.size) {
                        // 手动输入
                        showManualInputDialog()
                    } else {
                        when (val item = sourceItems[which]) {
                            is SurveyPoint -> setTargetPoint(item)
                            is StakeoutTarget -> {
                                // Only the name and NEH are copied; every other field takes
                                // SurveyPoint's default, so the target is handled by the
                                // north/east/elevation cases of ensureTargetInPlaneCoords.
                                setTargetPoint(SurveyPoint(
                                    name = item.name,
                                    north = item.north,
                                    east = item.east,
                                    elevation = item.elevation
                                ))
                            }
                        }
                    }
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * 手动输入坐标 Dialog，支持 NEH / BLH 两种输入模式
     */
    private fun showManualInputDialog() {
        val coordLayout = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
        }

        // 坐标类型选择
        val coordTypeSpinner = android.widget.Spinner(requireContext()).apply {
            // Index 0 is NEH and index 1 is BLH; both the hint listener and the confirm handler
            // test for position 1.
            val modes = arrayOf("NEH（平面坐标）", "BLH（经纬度）")
            adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, modes).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
        }

        val nameEdit = android.widget.EditText(requireContext()).apply { hint = "点名" }
        // These flags allow a sign and a decimal point in numeric input.
        val coord1Edit = android.widget.EditText(requireContext()).apply { hint = "N 北坐标 (m)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED }
        val coord2Edit = android.widget.EditText(requireContext()).apply { hint = "E 东坐标 (m)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED }
        val heightEdit = android.widget.EditText(requireContext()).apply { hint = "H 高程 (m)"; inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or android.text.InputType.TYPE_NUMBER_FLAG_SIGNED }

        // 坐标系信息提示
        val configHint = android.widget.TextView(requireContext()).apply {
            val cfg = transformConfig
            text = if (cfg != null) {
                "工程坐标系: ${cfg.targetSystem.displayName} L0=${AngleUtils.decimalToDmsString(cfg.centralMeridian)}°"
            } else {
                "未配置工程参数，使用WGS84经纬度"
            }
            setPadding(0, 8, 0, 8)
            textSize = 12f
            setTextColor(0xFF666666.toInt())
        }

        coordLayout.addView(createLabel("坐标类型"))
        coordLayout.addView(coordTypeSpinner)
        coordLayout.addView(configHint)
        coordLayout.addView(createLabel("点名"))
        coordLayout.addView(nameEdit)

        // 切换坐标类型时更新 hint
        coordTypeSpinner.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: android.widget.AdapterView<*>?, view: View?, position: Int, id: Long) {
                val isBLH = position == 1
                coord1Edit.hint = if (isBLH) "纬度/B (°, DD.MMSS)" else "N 北坐标 (m)"
                coord2Edit.hint = if (isBLH) "经度/L (°, DD.MMSS)" else "E 东坐标 (m)"
                heightEdit.hint = if (isBLH) "椭球高/H (m)" else "H 高程 (m)"
            }
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {}
        }

        coordLayout.addView(createLabel("坐标值"))
        coordLayout.addView(coord1Edit)
        coordLayout.addView(coord2Edit)
        coordLayout.addView(heightEdit)

        AlertDialog.Builder(requireContext())
            .setTitle("手动输入放样坐标")
            .setView(coordLayout)
            .setPositiveButton("确定") { _, _ ->
                val name = nameEdit.text.toString().ifEmpty { "手动点" }
                val isBlh = coordTypeSpinner.selectedItemPosition == 1
                // BLH fields accept DMS strings; NEH fields are plain decimals. Blank or
                // unparsable text gives null.
                val c1 = if (isBlh) parseDmsOrDecimal(coord1Edit.text.toString()) else coord1Edit.text.toString().trim().toDoubleOrNull()
                val c2 = if (isBlh) parseDmsOrDecimal(coord2Edit.text.toString()) else coord2Edit.text.toString().trim().toDoubleOrNull()
                // The height is parsed untrimmed, and blank or invalid text becomes null, which is
                // later replaced by 0.0.
                val h = heightEdit.text.toString().toDoubleOrNull()

                // The dialog closes anyway; returning here only leaves the current target
                // unchanged.
                if (c1 == null || c2 == null) {
                    Toast.makeText(requireContext(), "请输入有效的坐标值", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }

                val config = transformConfig

                // BLH with a config is stored as both lat/lon and converted NEH. BLH without a
                // config is stored as WGS84 degrees in both field pairs. NEH input is stored as
                // plane values only.
                val target = if (isBlh) {
                    if (config != null) {
                        // BLH → 转为工程平面坐标 NEH
                        try {
                            // If the conversion throws, the error message is shown and no target
                            // is set.
                            val neh = viewModel.getShiftedPlanePosition(c1, c2, h ?: 0.0, config)
                        SurveyPoint(
                            name = name,
                            latitude = c1, longitude = c2, altitude = h ?: 0.0,
                            north = neh[0], east = neh[1], elevation = neh[2],
                            coordSystem = config.targetSystem
                        )
                        } catch (e: Exception) {
                            Toast.makeText(requireContext(), "坐标转换失败: ${e.message}", Toast.LENGTH_SHORT).show()
                            return@setPositiveButton
                        }
                    } else {
                        // 无配置，直接用 WGS84
                        SurveyPoint(
                            name = name, latitude = c1, longitude = c2, altitude = h ?: 0.0,
                            north = c1, east = c2, elevation = h ?: 0.0,
                            coordSystem = CoordSystem.WGS84
                        )
                    }
                } else {
                    // NEH → 直接构建
                    SurveyPoint(
                        name = name,
                        north = c1, east = c2, elevation = h ?: 0.0,
                        coordSystem = config?.targetSystem ?: CoordSystem.LOCAL
                    )
                }

                setTargetPoint(target)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Creates the small grey caption placed above each input group in the manual dialog.
     */
    private fun createLabel(text: String): android.widget.TextView {
        return android.widget.TextView(requireContext()).apply {
            this.text = text
            setPadding(0, 12, 0, 4)
            setTextColor(0xFF999999.toInt())
            textSize = 12f
        }
    }

    /**
     * 解析度数或小数：
     * 1. 先尝试 DMS 格式
     * 2. 回退到纯小数解析
     */
    private fun parseDmsOrDecimal(text: String): Double? {
        // Blank text returns null here, before either parser is tried.
        if (text.isBlank()) return null
        // The DMS parse is tried first; any non-null result is used, and only otherwise is plain
        // decimal parsing attempted.
        val dms = AngleUtils.dmsStringToDecimal(text)
        if (dms != null) return dms
        return text.toDoubleOrNull()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }

    /**
     * Resets the target and offset views to placeholders and zeroes the compass offset; the
     * compass azimuth is not reset here.
     */
    private fun clearTargetDisplay() {
        binding.tvTargetName.text = "未选择"
        binding.tvTargetNorth.text = "N: --"
        binding.tvTargetEast.text = "E: --"
        binding.tvTargetHeight.text = "H: --"
        binding.tvDeltaNorth.text = "--"
        binding.tvDeltaEast.text = "--"
        binding.tvDeltaHeight.text = "--"
        binding.tvHorizontalDistance.text = "水平距离: --"
        binding.tvDirection.text = "--"
        binding.tvAzimuth.text = "方位角: --"
        binding.compassView.setOffset(0.0, 0.0, 0.0)
    }
}
