/*
 * Runs a longitudinal section survey screen that steps through design points along a chain of
 * chainages and compares the live RTK position with them. onViewCreated reads the stored transform
 * configuration on an IO coroutine. It then reads the section parameters and an optional baseline,
 * generates the design points from those parameters, and starts collecting RTK state. Each state
 * update is turned into plane coordinates, a surveyed chainage and a design elevation interpolated
 * from the design points, which gives the fill or cut shown on screen. Collected points are saved
 * to the survey database under a session key unique to this fragment instance, and that key is
 * also used to count and list them.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.databinding.FragmentLongSectionSurveyBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SectionSurveyRecord
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.road.RoadAlignment
import com.fenritor.bluetooth.survey.road.SectionSurveyCollector
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class LongSectionSurveyFragment : Fragment() {

    private var _binding: FragmentLongSectionSurveyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if it is read after
     * onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!
    /**
     * Lazy because requireActivity only works once the fragment is attached; the instance comes
     * from RtkViewModel.getInstance rather than a per-fragment factory.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Defaults that stay in place only until loadParams replaces them in onViewCreated.
     */
    private var params = SectionSurveyCollector.SectionParams(type = "longitudinal")
    private var designPoints = emptyList<SectionSurveyCollector.DesignPoint>()
    private var roadId = 0L
    private var horizontalAlignments: List<RoadAlignment.HorizontalAlignment> = emptyList()
    private var verticalAlignments: List<RoadAlignment.VerticalAlignment> = emptyList()
    /**
     * Index into designPoints; updateCurrentDesignPoint clamps it after the list is regenerated.
     */
    private var currentDesignIndex = 0
    /**
     * Set from the database count for this session and pre-incremented to name the next point, so
     * names run LS-1, LS-2 and so on.
     */
    private var collectedCount = 0
    /**
     * Creation time in milliseconds, so each new fragment instance starts a fresh session and
     * earlier records are neither counted nor listed.
     */
    private val sessionKey = System.currentTimeMillis().toString()
    /**
     * Stays null until the IO coroutine in loadTransformConfig finishes; while it is null,
     * currentPositionToPlane passes latitude and longitude through unchanged.
     */
    private var transformConfig: TransformConfig? = null
    private var baselineN = 0.0
    private var baselineE = 0.0
    private var baselineAzimuth = 0.0
    /**
     * Set only when a baseline is stored; it switches calcSurveyedChainage from nearest-point
     * lookup to projection onto the baseline.
     */
    private var hasBaseline = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLongSectionSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: params must be loaded before design points are generated, and the
        // points must exist before the current one is shown. The transform load is asynchronous,
        // so early position updates may still appear in degrees.
        SoundManager.init(requireContext().applicationContext)
        loadTransformConfig()
        loadParams()
        setupButtons()
        observeViewModel()
        updateParamsDisplay()
        generateDesignPoints()
        updateCurrentDesignPoint()
    }

    private fun loadTransformConfig() {
        // The DAO query runs on the IO dispatcher, and the result is written to transformConfig
        // from that coroutine.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val prefs = requireContext().getSharedPreferences("transform_config", 0)
            // -1 means no active configuration, and the field is then left null.
            val configId = prefs.getLong("active_config_id", -1L)
            if (configId != -1L) {
                val db = SurveyDatabase.getInstance(requireContext())
                transformConfig = db.transformConfigDao().getById(configId)
            }
        }
    }

    private fun loadParams() {
        val args = arguments
        val prefs = requireContext().getSharedPreferences("section_survey", 0)

        // Precedence is fragment argument, then stored preference, then the literal default. Text
        // that parseChainage cannot read falls back to 0.0.
        val startMileage = args?.getString("start_mileage")
            ?: prefs.getString("start_mileage", "0+000") ?: "0+000"
        val start = RoadAlignment.parseChainage(startMileage) ?: 0.0

        val endMileage = args?.getString("end_mileage")
            ?: prefs.getString("end_mileage", "1+000") ?: "1+000"
        val end = RoadAlignment.parseChainage(endMileage) ?: 1000.0

        val interval = args?.getString("interval")
            ?: prefs.getString("interval", "10")
        // Non-numeric interval text falls back to 10.0, and the offset below falls back to 0.0 in
        // the same way.
        val intervalVal = interval?.toDoubleOrNull() ?: 10.0

        val offsetStr = args?.getString("offset")
            ?: prefs.getString("offset", "0")
        val offsetVal = offsetStr?.toDoubleOrNull() ?: 0.0

        params = SectionSurveyCollector.SectionParams(
            type = "longitudinal",
            startChainage = start,
            endChainage = end,
            pointInterval = intervalVal,
            longitudinalOffset = offsetVal
        )

        val slopePrefs = requireContext().getSharedPreferences("slope_stakeout", 0)
        // Only the north key is checked. A missing east value reads as 0.0 and a missing azimuth
        // as 0. North and east are stored as strings, while the azimuth is a float in degrees.
        if (slopePrefs.contains("baseline_north")) {
            baselineN = slopePrefs.getString("baseline_north", null)?.toDoubleOrNull() ?: 0.0
            baselineE = slopePrefs.getString("baseline_east", null)?.toDoubleOrNull() ?: 0.0
            baselineAzimuth = slopePrefs.getFloat("baseline_azimuth", 0f).toDouble()
            hasBaseline = true
        }
    }

    private fun setupButtons() {
        binding.btnEditParams.setOnClickListener { showEditParamsDialog() }

        binding.btnPrevPoint.setOnClickListener {
            // At either end of the list the index stays put and a toast is shown, so navigation
            // does not wrap.
            if (currentDesignIndex > 0) {
                currentDesignIndex--
                updateCurrentDesignPoint()
            } else Toast.makeText(requireContext(), "已是第一个设计点", Toast.LENGTH_SHORT).show()
        }

        binding.btnNextPoint.setOnClickListener {
            // With an empty list, size - 1 is -1, so this branch always shows the toast.
            if (currentDesignIndex < designPoints.size - 1) {
                currentDesignIndex++
                updateCurrentDesignPoint()
            } else Toast.makeText(requireContext(), "已是最后一个设计点", Toast.LENGTH_SHORT).show()
        }

        binding.btnCollect.setOnClickListener { collectCurrentPoint() }
        binding.btnViewRecords.setOnClickListener { viewRecords() }
    }

    private fun showEditParamsDialog() {
        val context = requireContext()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }
        // Wraps each EditText in a TextInputLayout, appends it to the vertical layout and returns
        // the EditText so its text can be read on confirm.
        fun addInput(hint: String, value: String): EditText {
            val til = TextInputLayout(context).apply { this.hint = hint }
            val et = EditText(til.context).apply { setText(value) }
            til.addView(et)
            layout.addView(til)
            return et
        }

        val etStart = addInput("起点桩号", RoadAlignment.formatChainage(params.startChainage))
        val etEnd = addInput("终点桩号", RoadAlignment.formatChainage(params.endChainage))
        val etInterval = addInput("测点间距 (m)", params.pointInterval.toString())
        val etOffset = addInput("偏距 (m，正=右侧)", params.longitudinalOffset.toString())

        AlertDialog.Builder(context)
            .setTitle("纵断面参数设置")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val start = RoadAlignment.parseChainage(etStart.text.toString()) ?: params.startChainage
                val end = RoadAlignment.parseChainage(etEnd.text.toString()) ?: params.endChainage
                val interval = etInterval.text.toString().toDoubleOrNull() ?: params.pointInterval
                val offset = etOffset.text.toString().toDoubleOrNull() ?: params.longitudinalOffset

                params = params.copy(startChainage = start, endChainage = end,
                    pointInterval = interval, longitudinalOffset = offset)
                // Saving first means the next loadParams sees these values. The list is then
                // regenerated before the index is reset and the display refreshed, because
                // updateCurrentDesignPoint reads the new list.
                saveParams()
                generateDesignPoints()
                currentDesignIndex = 0
                updateParamsDisplay()
                updateCurrentDesignPoint()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun saveParams() {
        // Chainages are stored through formatChainage so that loadParams can read them back with
        // parseChainage. The type key is written too.
        requireContext().getSharedPreferences("section_survey", 0).edit().apply {
            putString("type", "longitudinal")
            putString("start_mileage", RoadAlignment.formatChainage(params.startChainage))
            putString("end_mileage", RoadAlignment.formatChainage(params.endChainage))
            putString("interval", params.pointInterval.toString())
            putString("offset", params.longitudinalOffset.toString())
        }.apply()
    }

    private fun updateParamsDisplay() {
        binding.tvStartChainage.text = "起点: ${RoadAlignment.formatChainage(params.startChainage)}"
        binding.tvEndChainage.text = "终点: ${RoadAlignment.formatChainage(params.endChainage)}"
        binding.tvPointInterval.text = "测点间距: %.1fm".format(params.pointInterval)
        // %+ always prints a sign; for example, 2.5 shows as "+2.5m" and -1 as "-1.0m".
        binding.tvOffset.text = "偏距: %+.1fm".format(params.longitudinalOffset)
        binding.tvRoadId.text = "道路: ${if (roadId > 0) "ID=$roadId" else "无（线性）"}"
    }

    private fun generateDesignPoints() {
        // The offset is passed both inside params and as a separate argument.
        designPoints = SectionSurveyCollector.generateLongSectionDesignPoints(
            params, horizontalAlignments, verticalAlignments, params.longitudinalOffset
        )
    }

    private fun updateCurrentDesignPoint() {
        if (designPoints.isEmpty()) {
            binding.tvDesignChainage.text = "无设计点"
            return
        }
        // Clamping covers a list that shrank after a parameter edit; for example, index 50 with 20
        // points becomes 19.
        currentDesignIndex = currentDesignIndex.coerceIn(0, designPoints.size - 1)
        val dp = designPoints[currentDesignIndex]
        binding.tvDesignChainage.text = "设计: ${RoadAlignment.formatChainage(dp.chainage)}"

        // Each navigation re-counts the session's rows on IO and overwrites collectedCount, which
        // keeps point names in step with what is stored.
        viewLifecycleOwner.lifecycleScope.launch {
            val count = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).sectionSurveyDao().countBySession(sessionKey)
            }
            collectedCount = count
            binding.tvCollectedCount.text = "已采集: $count 点"
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is bound to the view lifecycle and stops when the view is destroyed.
            // collectLatest drops a handler that is still running when a newer state arrives.
            viewModel.rtkState.collectLatest { state -> updateRealtimeDisplay(state) }
        }
    }

    private fun updateRealtimeDisplay(state: RtkState) {
        val position = state.position
        val fixType = state.rtkStatus?.fixType

        // A position at exactly 0,0 is treated as having no position.
        if (position != null && (position.latitude != 0.0 || position.longitude != 0.0)) {
            val plane = currentPositionToPlane(position.latitude, position.longitude, position.altitude)
            // The array holds north, east and height when a transform applies; otherwise it holds
            // latitude, longitude and altitude.
            val northVal = plane[0]; val eastVal = plane[1]; val alt = plane[2]
            binding.tvCurrentNorth.text = "N: %.4f".format(northVal)
            binding.tvCurrentEast.text = "E: %.4f".format(eastVal)
            binding.tvCurrentHeight.text = "H: %.3f".format(alt)

            if (fixType == FixType.RTK_FIXED && designPoints.isNotEmpty()) {
                val surveyedChainage = calcSurveyedChainage(northVal, eastVal)
                if (surveyedChainage == null) {
                    binding.tvSurveyedChainage.text = "实测: 超出范围"
                    // Returning early leaves the difference, elevation and fill/cut fields showing
                    // whatever they held before.
                    return
                }

                binding.tvSurveyedChainage.text = "实测: ${RoadAlignment.formatChainage(surveyedChainage.first)}"
                val dp = designPoints[currentDesignIndex]
                // Positive means the receiver is past the selected design point; for example,
                // surveyed 105.30 against design 100.00 shows +5.30m.
                val diff = surveyedChainage.first - dp.chainage
                binding.tvChainageDiff.text = "%+.2fm".format(diff)

                val designElev = interpolateDesignElevation(surveyedChainage.first)
                binding.tvDesignElevation.text = "%.3fm".format(designElev)
                // Design minus surveyed, so positive means the ground is below design and needs
                // fill. For example, design 12.500 and surveyed 12.380 give 0.120 of fill.
                val fillCut = designElev - alt
                binding.tvFillCut.text = when {
                    Math.abs(fillCut) < 0.001 -> "平"
                    fillCut > 0 -> "填%.3f".format(fillCut)
                    else -> "挖%.3f".format(-fillCut)
                }
                binding.tvFillCut.setTextColor(
                    when {
                        // The colour band for level (2 mm) is wider than the text band (1 mm), so
                        // a fill of 0.0015 prints as fill in the level colour.
                        Math.abs(fillCut) < 0.002 -> Color.parseColor("#4CAF50")
                        fillCut > 0 -> Color.parseColor("#2196F3")
                        else -> Color.parseColor("#FF5722")
                    }
                )
            } else {
                binding.tvSurveyedChainage.text = "实测: 等待固定解"
                binding.tvChainageDiff.text = "--"
                binding.tvDesignElevation.text = "--"
                binding.tvFillCut.text = "--"
            }
        } else {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
            binding.tvSurveyedChainage.text = "实测: --"
            binding.tvChainageDiff.text = "--"
            binding.tvDesignElevation.text = "--"
            binding.tvFillCut.text = "--"
        }
    }

    // With a baseline: project onto its azimuth; otherwise take the nearest design point.
    private fun calcSurveyedChainage(currentN: Double, currentE: Double): Pair<Double, Double>? {
        if (hasBaseline) {
            // The azimuth is taken clockwise from north. Chainage is the distance along the
            // baseline from its origin and offset is the distance across it, positive to the
            // right.
            val azRad = Math.toRadians(baselineAzimuth)
            val alongN = currentN - baselineN; val alongE = currentE - baselineE
            val chainage = Math.cos(azRad) * alongN + Math.sin(azRad) * alongE
            // Example: with azimuth 90°, a point 10 m east of the origin gives chainage 10 and
            // offset 0, and a point 5 m north gives chainage 0 and offset -5.
            val offset = -alongN * Math.sin(azRad) + Math.cos(azRad) * alongE
            return Pair(chainage, offset)
        }
        if (designPoints.isEmpty()) return null
        // A linear scan over every design point. The result snaps to that point's chainage and
        // offset rather than the true projected position.
        var minDist = Double.MAX_VALUE
        var nearest = designPoints[0]
        for (dp in designPoints) {
            val dist = Math.sqrt((dp.north - currentN) * (dp.north - currentN) +
                    (dp.east - currentE) * (dp.east - currentE))
            if (dist < minDist) { minDist = dist; nearest = dp }
        }
        return Pair(nearest.chainage, nearest.offset)
    }

    private fun interpolateDesignElevation(chainage: Double): Double {
        if (designPoints.isEmpty()) return 0.0
        // Outside the design range the end elevation is held flat. The search assumes designPoints
        // ascend by chainage.
        if (chainage <= designPoints.first().chainage) return designPoints.first().designElevation
        if (chainage >= designPoints.last().chainage) return designPoints.last().designElevation
        for (i in 0 until designPoints.size - 1) {
            val p1 = designPoints[i]; val p2 = designPoints[i + 1]
            if (chainage in p1.chainage..p2.chainage) {
                // Example: p1 at 100 m with elevation 10.0 and p2 at 110 m with 10.5; chainage 104
                // gives ratio 0.4 and an elevation of 10.2.
                val ratio = (chainage - p1.chainage) / (p2.chainage - p1.chainage)
                return p1.designElevation + (p2.designElevation - p1.designElevation) * ratio
            }
        }
        // Reached only when no adjacent pair brackets the chainage.
        return 0.0
    }

    private fun collectCurrentPoint() {
        // Reads the latest StateFlow value at the moment of the tap, not what the screen last
        // showed, and repeats the display's checks on it.
        val state = viewModel.rtkState.value
        val position = state.position ?: run {
            Toast.makeText(requireContext(), "当前无有效定位", Toast.LENGTH_SHORT).show(); return
        }
        if (position.latitude == 0.0 && position.longitude == 0.0) {
            Toast.makeText(requireContext(), "当前无有效定位", Toast.LENGTH_SHORT).show(); return
        }
        if (state.rtkStatus?.fixType != FixType.RTK_FIXED) {
            Toast.makeText(requireContext(), "请等待RTK固定解", Toast.LENGTH_SHORT).show(); return
        }
        // Without a transform the position stays in degrees and can't be set against the design.
        if (transformConfig.let { it == null || it.centralMeridian == 0.0 }) {
            Toast.makeText(requireContext(), "请先在参数计算中设置坐标转换参数", Toast.LENGTH_SHORT).show(); return
        }

        val plane = currentPositionToPlane(position.latitude, position.longitude, position.altitude)
        val northVal = plane[0]; val eastVal = plane[1]; val elevation = plane[2]
        // A null result ends collection silently, with no toast.
        val surveyedChainage = calcSurveyedChainage(northVal, eastVal) ?: return
        val designElev = interpolateDesignElevation(surveyedChainage.first)
        val fillCut = designElev - elevation

        val record = SectionSurveyRecord(
            roadId = roadId, projectId = "默认工程", type = "longitudinal",
            sessionKey = sessionKey, chainage = surveyedChainage.first, offset = surveyedChainage.second,
            designElevation = designElev, surveyedElevation = elevation, fillCut = fillCut,
            north = northVal, east = eastVal,
            pointName = "LS-${++collectedCount}"
        )
        viewLifecycleOwner.lifecycleScope.launch {
            val id = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).sectionSurveyDao().insert(record)
            }
            // A positive row id is treated as success. With any other id nothing is shown, but the
            // incremented counter stays.
            if (id > 0) {
                binding.tvCollectedCount.text = "已采集: $collectedCount 点"
                SoundManager.playCollectBeep()
                Toast.makeText(requireContext(), "桩号${RoadAlignment.formatChainage(surveyedChainage.first)} 已采集", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun viewRecords() {
        viewLifecycleOwner.lifecycleScope.launch {
            val records = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).sectionSurveyDao().getBySession(sessionKey)
            }
            if (records.isEmpty()) {
                Toast.makeText(requireContext(), "暂无采集记录", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val sb = StringBuilder()
            sb.appendLine("纵断面共 ${records.size} 点")
            sb.appendLine("─".repeat(50))
            sb.appendLine(String.format("%-12s %8s %10s %10s %8s", "桩号", "偏距(m)", "实测高(m)", "设计高(m)", "填挖(m)"))
            // Records are listed in chainage order, not in the order they were captured.
            for (r in records.sortedBy { it.chainage }) {
                // Unlike the live display, the list shows fill with a + sign and cut as a negative
                // number, and anything under 1 mm as level.
                val fillCutStr = when {
                    Math.abs(r.fillCut) < 0.001 -> "平"
                    r.fillCut > 0 -> "+%.3f".format(r.fillCut)
                    else -> "%.3f".format(r.fillCut)
                }
                sb.appendLine(String.format("%-12s %8.3f %10.3f %10.3f %8s",
                    RoadAlignment.formatChainage(r.chainage), r.offset, r.surveyedElevation, r.designElevation, fillCutStr))
            }
            AlertDialog.Builder(requireContext())
                .setTitle("纵断面采集记录")
                .setMessage(sb.toString())
                .setPositiveButton("关闭", null)
                .show()
        }
    }

    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        val config = transformConfig
        // Uses the same test as the check in collectCurrentPoint: a central meridian of 0.0 counts
        // as no configuration.
        return if (config != null && config.centralMeridian != 0.0) {
            viewModel.getShiftedPlanePosition(lat, lon, alt, config)
        } else doubleArrayOf(lat, lon, alt)
    }

    /**
     * Truncates toward zero; for example, 20 dp at density 2.625 gives 52.5, which becomes 52.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()
    /**
     * Dropping the binding releases the destroyed view hierarchy; any later read of binding
     * throws.
     */
    override fun onDestroyView() { super.onDestroyView(); _binding = null }
}
