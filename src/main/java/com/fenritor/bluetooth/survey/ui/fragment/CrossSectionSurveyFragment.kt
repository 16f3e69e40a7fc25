/*
 * Runs a manual cross-section survey screen. Survey parameters come from fragment arguments, then
 * stored preferences, then literal defaults, and they produce a list of section chainages that the
 * user steps through. For the selected section, a center point comes either from the horizontal
 * alignment data or from a straight baseline, and design points are generated around that center.
 * The view model's RTK state flow drives a live display that converts latitude and longitude to
 * plane coordinates and shows offset, design elevation and fill or cut once the fix is RTK fixed.
 * Tapping collect stores a record under a session key set when the fragment is created, and the
 * records dialog reads those records back with area totals.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.databinding.FragmentCrossSectionSurveyBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.road.RoadAlignment
import com.fenritor.bluetooth.survey.road.SectionSurveyCollector
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 横断面采集 Fragment
 *
 * 操作流程：设置参数 -> 选中断面 -> RTK移动到断面处 -> 收集 -> 移下一个断面
 * 不使用定时器自动收集，点击"收集"按钮手动保存
 */
class CrossSectionSurveyFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; it is nulled in
     * onDestroyView so the destroyed view hierarchy is not retained.
     */
    private var _binding: FragmentCrossSectionSurveyBinding? = null
    /**
     * Throws outside that window, so async work touches views only from coroutines in
     * viewLifecycleOwner.lifecycleScope, which are cancelled when the view is destroyed.
     */
    private val binding get() = _binding!!

    /**
     * Lazy so that requireActivity is not called before the fragment is attached; the first use is
     * in observeViewModel.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    // 参数
    private var params = SectionSurveyCollector.SectionParams("cross")
    /**
     * Values above 0 are shown as a road ID in updateParamsDisplay; otherwise the linear label is
     * shown. The value is also passed to calcSurveyedPoint.
     */
    private var roadId: Long = 0
    /**
     * Chainages in metres produced by generateSectionChainages; currentSectionIndex points into
     * this list and is clamped in updateCurrentSection.
     */
    private var sectionChainages: List<Double> = emptyList()
    private var currentSectionIndex = 0

    // 当前断面的设计点
    private var currentDesignPoints: List<SectionSurveyCollector.DesignPoint> = emptyList()

    // 当前采集会话
    private val sessionKey = System.currentTimeMillis().toString()
    // 当前断面已采集数
    private var collectedCount = 0

    // 放样基准点
    private var baselineN = 0.0
    private var baselineE = 0.0
    /**
     * Degrees, measured from north, converted with toRadians in calcCenterPoint; all three
     * baseline values come from the slope_stakeout preferences.
     */
    private var baselineAzimuth = 0.0
    private var hasBaseline = false

    // 坐标转换参数
    private var transformConfig: TransformConfig? = null

    // 有平曲线数据时使用精确计算
    private var horizontalAlignments: List<RoadAlignment.HorizontalAlignment> = emptyList()
    /**
     * Only horizontalAlignments decides whether the alignment path is used in calcCenterPoint;
     * verticalAlignments is passed along without being checked.
     */
    private var verticalAlignments: List<RoadAlignment.VerticalAlignment> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        _binding = FragmentCrossSectionSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * loadParams must run before updateParamsDisplay and updateCurrentSection, which read params
     * and sectionChainages. loadTransformConfig finishes asynchronously, so early position updates
     * may still see a null config and display raw degrees.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialised with the application context so that playCollectBeep works after a
        // successful insert.
        SoundManager.init(requireContext().applicationContext)

        loadTransformConfig()
        loadParams()
        setupButtons()
        observeViewModel()
        updateParamsDisplay()
        updateCurrentSection()
    }

    /**
     * 读取当前启用的坐标转换配置
     */
    private fun loadTransformConfig() {
        // The config is only assigned here, with no UI refresh; it takes effect on the next
        // position update or collect tap.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val sp = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            // -1 is the sentinel for no active configuration, in which case transformConfig stays
            // null.
            val configId = sp.getLong("active_config_id", -1L)
            if (configId != -1L) {
                val db = SurveyDatabase.getInstance(requireContext())
                transformConfig = db.transformConfigDao().getById(configId)
            }
        }
    }

    /**
     * A value that is present but fails to parse falls back to the literal default, not to the
     * stored preference. For example, an interval argument of "abc" yields 20.0 even if the
     * preferences hold "30".
     */
    private fun loadParams() {
        val args = arguments
        val prefs = requireContext().getSharedPreferences("section_survey", Context.MODE_PRIVATE)

        // The trailing elvis covers getString returning null; the chainage text is parsed by
        // parseChainage, and a parse failure gives 0.0.
        val startStr = args?.getString("start_mileage") ?: prefs.getString("start_mileage", "0+000") ?: "0+000"
        val startChainage = RoadAlignment.parseChainage(startStr) ?: 0.0
        val endStr = args?.getString("end_mileage") ?: prefs.getString("end_mileage", "1+000") ?: "1+000"
        val endChainage = RoadAlignment.parseChainage(endStr) ?: 1000.0

        val sectionInterval = (args?.getString("interval")
            ?: prefs.getString("interval", "20"))?.toDoubleOrNull() ?: 20.0
        val sectionWidth = (args?.getString("width")
            ?: prefs.getString("width", "50"))?.toDoubleOrNull() ?: 50.0
        val pointInterval = (args?.getString("point_interval")
            ?: prefs.getString("point_interval", "5"))?.toDoubleOrNull() ?: 5.0

        params = SectionSurveyCollector.SectionParams(
            type = "cross",
            startChainage = startChainage,
            endChainage = endChainage,
            sectionInterval = sectionInterval,
            sectionWidth = sectionWidth,
            pointInterval = pointInterval
        )

        // Baseline values are stored as strings except the azimuth, which is a float, so the
        // getter types must match how they were written.
        val slopePrefs = requireContext().getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE)
        // The baseline counts as present only if the north key exists.
        if (slopePrefs.contains("baseline_north")) {
            baselineN = slopePrefs.getString("baseline_north", null)?.toDoubleOrNull() ?: 0.0
            baselineE = slopePrefs.getString("baseline_east", null)?.toDoubleOrNull() ?: 0.0
            baselineAzimuth = slopePrefs.getFloat("baseline_azimuth", 0f).toDouble()
            hasBaseline = true
        }

        // Regenerated here and in applyEditedParams; every navigation and lookup reads this list.
        sectionChainages = SectionSurveyCollector.generateSectionChainages(params)
    }

    private fun setupButtons() {
        binding.btnEditParams.setOnClickListener { showEditParamsDialog() }

        binding.btnPrevSection.setOnClickListener {
            // With an empty list, the next-section check compares 0 < -1, which fails and shows
            // the last-section toast, so the index never leaves 0.
            if (currentSectionIndex > 0) {
                currentSectionIndex--
                updateCurrentSection()
            } else {
                Toast.makeText(requireContext(), "已是第一个断面", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnNextSection.setOnClickListener {
            if (currentSectionIndex < sectionChainages.size - 1) {
                currentSectionIndex++
                updateCurrentSection()
            } else {
                Toast.makeText(requireContext(), "已是最后一个断面", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCollect.setOnClickListener { collectCurrentPoint() }
        binding.btnViewRecords.setOnClickListener { viewCurrentSectionRecords() }
    }

    /**
     * Builds the form in code, with each field prefilled from the current params.
     */
    private fun showEditParamsDialog() {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // The formatted chainage is parsed again on confirm, so formatChainage output must
        // round-trip through parseChainage.
        val etStart = addInput(ctx, layout, "起点桩号 (如 K0+000)", RoadAlignment.formatChainage(params.startChainage))
        val etEnd = addInput(ctx, layout, "终点桩号 (如 K1+000)", RoadAlignment.formatChainage(params.endChainage))
        val etInterval = addInput(ctx, layout, "断面间距 (m)", "${params.sectionInterval}")
        val etWidth = addInput(ctx, layout, "断面宽度 (m，单侧)", "${params.sectionWidth}")
        val etPointInterval = addInput(ctx, layout, "测点间距 (m)", "${params.pointInterval}")

        AlertDialog.Builder(ctx)
            .setTitle("横断面参数设置")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                applyEditedParams(etStart, etEnd, etInterval, etWidth, etPointInterval)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * The EditText uses the TextInputLayout's context so it takes that layout's styling, and the
     * hint on the TextInputLayout acts as the field label.
     */
    private fun addInput(ctx: android.content.Context, layout: android.widget.LinearLayout, hint: String, value: String): EditText {
        val til = TextInputLayout(ctx).apply { this.hint = hint }
        val et = EditText(til.context).apply { setText(value) }
        til.addView(et)
        layout.addView(til)
        return et
    }

    /**
     * A blank or unparsable field keeps its current value, unlike loadParams, which falls back to
     * literals; for example, clearing the interval keeps 20.0 if that was set.
     */
    private fun applyEditedParams(
        etStart: EditText, etEnd: EditText, etInterval: EditText,
        etWidth: EditText, etPointInterval: EditText
    ) {
        val startChainage = RoadAlignment.parseChainage(etStart.text.toString()) ?: params.startChainage
        val endChainage = RoadAlignment.parseChainage(etEnd.text.toString()) ?: params.endChainage
        val sectionInterval = etInterval.text.toString().toDoubleOrNull() ?: params.sectionInterval
        val sectionWidth = etWidth.text.toString().toDoubleOrNull() ?: params.sectionWidth
        val pointInterval = etPointInterval.text.toString().toDoubleOrNull() ?: params.pointInterval

        params = params.copy(
            startChainage = startChainage,
            endChainage = endChainage,
            sectionInterval = sectionInterval,
            sectionWidth = sectionWidth,
            pointInterval = pointInterval
        )

        // The list is rebuilt and the index is reset to 0, because the old index may point at a
        // different chainage or lie past the end of the new list.
        saveParams()
        sectionChainages = SectionSurveyCollector.generateSectionChainages(params)
        currentSectionIndex = 0
        updateParamsDisplay()
        updateCurrentSection()
    }

    private fun saveParams() {
        // The first apply is Kotlin's scope function. The trailing apply() commits the editor
        // asynchronously. Numbers are stored as strings because loadParams reads them with
        // getString.
        requireContext().getSharedPreferences("section_survey", Context.MODE_PRIVATE).edit().apply {
            putString("type", "cross")
            putString("start_mileage", RoadAlignment.formatChainage(params.startChainage))
            putString("end_mileage", RoadAlignment.formatChainage(params.endChainage))
            putString("interval", "${params.sectionInterval}")
            putString("width", "${params.sectionWidth}")
            putString("point_interval", "${params.pointInterval}")
        }.apply()
    }

    private fun updateParamsDisplay() {
        binding.tvStartChainage.text = "起点: ${RoadAlignment.formatChainage(params.startChainage)}"
        binding.tvEndChainage.text = "终点: ${RoadAlignment.formatChainage(params.endChainage)}"
        binding.tvSectionInterval.text = "断面间距: ${"%.1f".format(params.sectionInterval)}m"
        binding.tvSectionWidth.text = "断面宽度: ${"%.1f".format(params.sectionWidth)}m"
        binding.tvPointInterval.text = "测点间距: ${"%.1f".format(params.pointInterval)}m"
        binding.tvRoadId.text = "道路: ${if (roadId > 0) "ID=$roadId" else "无（线性）"}"
    }

    private fun updateCurrentSection() {
        if (sectionChainages.isEmpty()) {
            binding.tvCurrentSection.text = "无断面"
            return
        }

        // Needed after list changes; for example, index 7 with a 5-element list becomes 4.
        currentSectionIndex = currentSectionIndex.coerceIn(0, sectionChainages.size - 1)
        val chainage = sectionChainages[currentSectionIndex]
        binding.tvCurrentSection.text = RoadAlignment.formatChainage(chainage)
        binding.tvSectionProgress.text = "进度: ${currentSectionIndex + 1}/${sectionChainages.size}"

        // Destructures Quadruple through its component functions in n, e, az, h order.
        val (centerN, centerE, centerAz, designH) = calcCenterPoint(chainage)
        currentDesignPoints = SectionSurveyCollector.generateCrossSectionDesignPoints(
            chainage, params, centerN, centerE, centerAz, designH
        )

        // 更新已采集数
        viewLifecycleOwner.lifecycleScope.launch {
            // The count is limited to this fragment's sessionKey, so records from earlier sessions
            // at the same chainage are not counted.
            val count = withContext(Dispatchers.IO) {
                val db = SurveyDatabase.getInstance(requireContext())
                db.sectionSurveyDao().countBySessionAndChainage(sessionKey, chainage)
            }
            // Drops a stale result if the user moved to another section while the query ran; for
            // example, a count for index 2 arriving after tapping next no longer matches and is
            // ignored.
            if (sectionChainages.getOrNull(currentSectionIndex) != chainage) return@launch
            collectedCount = count
            binding.tvCollectedCount.text = "已采集: $count 点"
        }
    }

    /** 计算断面中心桩号点坐标（中心线位置）*/
    private fun calcCenterPoint(chainage: Double): Quadruple {
        // The alignment result is used only when it is non-null; otherwise the baseline line below
        // is used.
        if (horizontalAlignments.isNotEmpty()) {
            val result = RoadAlignment.calcRoadPoint(
                chainage, 0.0,
                horizontalAlignments, verticalAlignments
            )
            if (result != null) {
                return Quadruple(result.north, result.east, result.azimuth, result.elevation)
            }
        }
        // The chainage is treated as distance along the baseline from its origin. Example:
        // baseline (1000, 2000) with azimuth 90° and chainage 40 gives N≈1000, E=2040. The design
        // height is 0.0 on this path.
        val azRad = Math.toRadians(baselineAzimuth)
        val n = baselineN + chainage * Math.cos(azRad)
        val e = baselineE + chainage * Math.sin(azRad)
        return Quadruple(n, e, baselineAzimuth, 0.0)
    }

    private fun observeViewModel() {
        // collectLatest cancels an unfinished handler when a newer state arrives; since
        // updateRealtimeDisplay does not suspend, each state is rendered in turn.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.rtkState.collectLatest { state ->
                updateRealtimeDisplay(state)
            }
        }
    }

    /**
     * A position exactly at latitude 0 and longitude 0 is treated as no fix.
     */
    private fun updateRealtimeDisplay(state: com.fenritor.bluetooth.model.RtkState) {
        val pos = state.position
        val fixType = state.rtkStatus?.fixType

        // 有效定位判定：经纬度不同时为0即视为有定位数据
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
            binding.tvOffset.text = "--"
            binding.tvDesignElevation.text = "--"
            binding.tvFillCut.text = "--"
            return
        }

        // 将经纬度转换为平面坐标
        val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        // Index 0 is north, 1 is east and 2 is height. Without a transform these hold latitude,
        // longitude and altitude in degrees and metres.
        binding.tvCurrentNorth.text = "N: %.4f".format(plane[0])
        binding.tvCurrentEast.text = "E: %.4f".format(plane[1])
        binding.tvCurrentHeight.text = "H: %.3f".format(plane[2])

        // If the fix is fixed but there are no design points, the offset and fill fields keep
        // their previous text.
        if (fixType == FixType.RTK_FIXED) {
            if (currentDesignPoints.isNotEmpty()) {
                val chainage = sectionChainages.getOrNull(currentSectionIndex) ?: return
                // 用平面坐标计算偏距与填挖
                val record = SectionSurveyCollector.calcSurveyedPoint(
                    plane[0], plane[1], plane[2], currentDesignPoints, chainage, roadId, params
                )
                binding.tvOffset.text = "%+.3fm".format(record.offset)
                binding.tvDesignElevation.text = "%.3fm".format(record.designElevation)
                
                // A positive fillCut means fill and a negative one means cut, shown as its
                // magnitude. The text shows level below 0.001 m while the colour uses 0.002 m, so
                // 0.0015 m gets fill text with the level colour.
                val fillCut = if (abs(record.fillCut) < 0.001) "平"
                    else if (record.fillCut > 0) "填%.3f".format(record.fillCut)
                    else "挖%.3f".format(-record.fillCut)
                binding.tvFillCut.text = fillCut

                binding.tvFillCut.setTextColor(
                    when {
                        abs(record.fillCut) < 0.002 -> android.graphics.Color.parseColor("#4CAF50")
                        record.fillCut > 0 -> android.graphics.Color.parseColor("#2196F3") // 填方
                        else -> android.graphics.Color.parseColor("#FF5722") // 挖方
                    }
                )
            }
        } else {
            binding.tvOffset.text = "等待固定解"
            binding.tvDesignElevation.text = "--"
            binding.tvFillCut.text = "--"
        }
    }

    /**
     * Checks run in order: position, fix type, design points, then transform. The first one that
     * fails shows its toast and stops.
     */
    private fun collectCurrentPoint() {
        // Reads the flow's current value directly, so the saved point is the latest state rather
        // than the last rendered one.
        val state = viewModel.rtkState.value
        val pos = state.position
        
        // 与 updateRealtimeDisplay 相同的有效定位判定
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(requireContext(), "当前无有效定位", Toast.LENGTH_SHORT).show()
            return
        }
        val fixType = state.rtkStatus?.fixType
        if (fixType != FixType.RTK_FIXED) {
            Toast.makeText(requireContext(), "请等待RTK固定解", Toast.LENGTH_SHORT).show()
            return
        }
        if (currentDesignPoints.isEmpty()) {
            Toast.makeText(requireContext(), "无设计点数据", Toast.LENGTH_SHORT).show()
            return
        }
        // Without a transform the position stays in degrees and can't be set against the design.
        if (transformConfig.let { it == null || it.centralMeridian == 0.0 }) {
            Toast.makeText(requireContext(), "请先在参数计算中设置坐标转换参数", Toast.LENGTH_SHORT).show()
            return
        }

        val chainage = sectionChainages.getOrNull(currentSectionIndex) ?: return
        
        // 将当前定位转换为平面坐标
        val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        
        // The point name is XS-section number-count, with the count pre-incremented; for example,
        // the third point at index 4 is XS-5-3. collectedCount advances here, before the insert
        // runs.
        val record = SectionSurveyCollector.calcSurveyedPoint(
            plane[0], plane[1], plane[2], currentDesignPoints,
            chainage, roadId, params,
            "XS-${currentSectionIndex + 1}-${++collectedCount}"
        ).copy(projectId = "默认工程", sessionKey = sessionKey)

        viewLifecycleOwner.lifecycleScope.launch {
            val id = withContext(Dispatchers.IO) {
                val db = SurveyDatabase.getInstance(requireContext())
                db.sectionSurveyDao().insert(record)
            }
            // The insert result is treated as a row id, and only a positive id triggers the UI
            // update, beep and toast.
            if (id > 0) {
                binding.tvCollectedCount.text = "已采集: $collectedCount 点"
                SoundManager.playCollectBeep()
                // Unlike the live display, this has no level case, so a fillCut of exactly 0 reads
                // as cut 0.000.
                val fcText = if (record.fillCut > 0) "填%.3f".format(record.fillCut) else "挖%.3f".format(-record.fillCut)
                Toast.makeText(
                    requireContext(),
                    "已采集：偏距%.2fm 高程%.3fm %s".format(record.offset, record.surveyedElevation, fcText),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Does nothing when there is no section at the current index, such as when the list is empty.
     */
    private fun viewCurrentSectionRecords() {
        val chainage = sectionChainages.getOrNull(currentSectionIndex) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val records = withContext(Dispatchers.IO) {
                val db = SurveyDatabase.getInstance(requireContext())
                db.sectionSurveyDao().getBySessionAndChainage(sessionKey, chainage)
            }
            if (records.isEmpty()) {
                Toast.makeText(requireContext(), "本断面暂无采集记录", Toast.LENGTH_SHORT).show()
                return@launch
            }

            val sb = StringBuilder()
            sb.appendLine("断面 ${RoadAlignment.formatChainage(chainage)} 共 ${records.size} 点")
            sb.appendLine("─".repeat(40))
            sb.appendLine("%-8s %10s %10s %10s %8s".format("点名", "偏距(m)", "实测高(m)", "设计高(m)", "填挖(m)"))
            // Rows are listed in ascending offset order regardless of the order they were
            // collected.
            for (r in records.sortedBy { it.offset }) {
                val fc = if (abs(r.fillCut) < 0.001) "平"
                    else if (r.fillCut > 0) "+%.3f".format(r.fillCut) else "%.3f".format(r.fillCut)
                sb.appendLine("%-8s %10.3f %10.3f %10.3f %8s".format(
                    r.pointName, r.offset, r.surveyedElevation, r.designElevation, fc
                ))
            }

            // Fill and cut areas are computed by the collector from every record of this section
            // in this session.
            val (fillArea, cutArea) = SectionSurveyCollector.calcSectionArea(records)
            sb.appendLine("─".repeat(40))
            sb.appendLine("填方面积: %.2f m²".format(fillArea))
            sb.appendLine("挖方面积: %.2f m²".format(cutArea))

            AlertDialog.Builder(requireContext())
                .setTitle("断面采集记录")
                .setMessage(sb.toString())
                .setPositiveButton("关闭", null)
                .show()
        }
    }

    /**
     * 将经纬度转换为平面坐标
     */
    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        // A central meridian of 0.0 counts as unconfigured, the same rule that collectCurrentPoint
        // uses to block saving.
        val config = transformConfig
        if (config != null && config.centralMeridian != 0.0) {
            return viewModel.getShiftedPlanePosition(lat, lon, alt, config)
        }
        // 无可用转换参数时直接返回原始经纬度与高程
        return doubleArrayOf(lat, lon, alt)
    }

    /**
     * Truncates toward zero; for example, 20 dp at density 2.75 becomes 55 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Holds north, east, azimuth in degrees and design height, returned by calcCenterPoint.
     */
    private data class Quadruple(val n: Double, val e: Double, val az: Double, val h: Double)
}
