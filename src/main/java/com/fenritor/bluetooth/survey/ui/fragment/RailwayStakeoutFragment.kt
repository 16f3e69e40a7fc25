package com.fenritor.bluetooth.survey.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.FragmentRailwayStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.industry.IndustryEngine
import com.fenritor.bluetooth.survey.industry.IndustryEngine.RailwayElement
import com.fenritor.bluetooth.survey.industry.IndustryEngine.RailwayInverseResult
import com.fenritor.bluetooth.survey.industry.IndustryEngine.RailwayPoint
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.industry.RailwayLineEntity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 铁路放样 Fragment
 * 按桩号显示当前位置相对设计中线的前后/左右偏差
 */
class RailwayStakeoutFragment : Fragment() {

    private var _binding: FragmentRailwayStakeoutBinding? = null
    /**
     * The getter throws once _binding is null, so it is only valid between onCreateView and
     * onDestroyView; every coroutine that touches views runs in viewLifecycleOwner's scope, which
     * is cancelled when the view is destroyed.
     */
    private val binding get() = _binding!!

    /**
     * Lazy, so requireActivity() is only called on first use, after the fragment is attached; the
     * view model is a shared instance obtained through getInstance.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * These three fields stay null or empty until the coroutines started in onViewCreated finish,
     * so every reader must handle the not-yet-loaded case.
     */
    private var railwayLine: RailwayLineEntity? = null
    private var elements: List<RailwayElement> = emptyList()
    private var transformConfig: TransformConfig? = null

    /**
     * Target chainage chosen with the step buttons, kept within 0..totalLength by stepChainage and
     * reset to 0 when the line loads.
     */
    private var currentChainage = 0.0
    /**
     * Result of the last forward calculation for currentChainage; while it is null, the delta
     * display falls back to the inverse result's coordinates.
     */
    private var lastDesignPoint: RailwayPoint? = null
    /**
     * Written as a side effect of currentPositionToPlane, so it always holds the most recent plane
     * position that was converted.
     */
    private var currentPositionN: Double? = null
    private var currentPositionE: Double? = null

    /**
     * Sum of all element lengths, and the upper bound used when clamping the target chainage.
     */
    private var totalLength = 0.0
    private var chainageStep = 5.0  // 默认步长5m

    // 偏差阈值
    private val GOOD_THRESHOLD = 0.02
    /**
     * Thresholds in metres on the absolute offset: below 0.02 shows green and triggers arrival
     * feedback, below 0.05 shows amber, and anything else shows red.
     */
    private val WARNING_THRESHOLD = 0.05

    companion object {
        /**
         * Argument key for the railway line's database id; a missing or negative id stops loading
         * with a toast.
         */
        const val ARG_RAILWAY_ID = "arg_railway_id"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRailwayStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Both loaders only launch coroutines and return at once, so RTK updates may arrive before the
     * line or transform config exists; onRtkUpdate and the coordinate fallback cover those cases.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SoundManager.init(requireContext().applicationContext)
        loadTransformConfig()
        loadRailwayLine()
        setupButtons()
        setupStepChips()
        observeViewModel()
    }

    private fun loadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Mode 0 is the private preferences mode; -1 marks "no active config".
            val activeId = requireActivity()
                .getSharedPreferences("transform_config", 0)
                .getLong("active_config_id", -1L)
            // With no active id, transformConfig stays null and currentPositionToPlane uses the
            // rough degree-to-metre conversion.
            if (activeId >= 0) {
                transformConfig = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext())
                        .transformConfigDao().getById(activeId)
                }
            }
        }
    }

    private fun loadRailwayLine() {
        val lineId = arguments?.getLong(ARG_RAILWAY_ID, -1L) ?: -1L
        if (lineId < 0) {
            Toast.makeText(requireContext(), "铁路线形ID无效", Toast.LENGTH_SHORT).show()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The DAO read runs on the IO dispatcher, and the result is assigned back on the main
            // thread, where the UI and RTK callbacks read it.
            railwayLine = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext())
                    .railwayLineDao().getById(lineId)
            }
            // On success the chainage is reset to 0 and the design point is computed, which
            // updates the labels and shows the design-point toast.
            railwayLine?.let { line ->
                elements = parseElements(line.remark)
                totalLength = elements.sumOf { it.length }
                if (elements.isNotEmpty()) {
                    currentChainage = 0.0
                    calculateDesignPoint()
                } else {
                    Toast.makeText(requireContext(), "线元列表为空，请先编辑线形", Toast.LENGTH_LONG).show()
                }
            } ?: run {
                Toast.makeText(requireContext(), "未找到铁路线形", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun parseElements(remark: String): List<RailwayElement> {
        if (remark.isBlank()) return emptyList()
        // One element per line: "type,length,radius,spiralLength". Seq is the 1-based line number,
        // counting skipped lines, so indexes can have gaps. Numbers that fail to parse become 0.0.
        // The type match is case-sensitive.
        return remark.lines().mapIndexedNotNull { index, line ->
            val parts = line.trim().split(",")
            // Lines with fewer than four comma fields are dropped, and fields after the fourth are
            // ignored.
            if (parts.size >= 4) {
                val type = parts[0].trim()
                if (type in listOf("straight", "spiral", "circle")) {
                    RailwayElement(
                        seq = index + 1,
                        elementType = type,
                        length = parts[1].toDoubleOrNull() ?: 0.0,
                        radius = parts[2].toDoubleOrNull() ?: 0.0,
                        spiralLength = parts[3].toDoubleOrNull() ?: 0.0
                    )
                } else null
            } else null
        }
    }

    private fun setupButtons() {
        binding.btnChainageInc.setOnClickListener {
            stepChainage(chainageStep)
        }
        binding.btnChainageDec.setOnClickListener {
            stepChainage(-chainageStep)
        }
        binding.btnCalculate.setOnClickListener {
            calculateDesignPoint()
        }
        binding.btnCollect.setOnClickListener {
            collectCurrentPoint()
        }
    }

    private fun setupStepChips() {
        // The checks run in order, so if several chips were checked the smallest step wins; with
        // nothing checked the step returns to 5 m.
        binding.chipGroupStep.setOnCheckedStateChangeListener { _, checkedIds ->
            chainageStep = when {
                checkedIds.contains(R.id.chip_step_1) -> 1.0
                checkedIds.contains(R.id.chip_step_5) -> 5.0
                checkedIds.contains(R.id.chip_step_10) -> 10.0
                checkedIds.contains(R.id.chip_step_20) -> 20.0
                else -> 5.0
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts from the latest
            // state when it returns to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    onRtkUpdate(state)
                }
            }
        }
    }

    private fun onRtkUpdate(state: RtkState) {
        // RTK updates are ignored silently until the line has loaded and has elements.
        val line = railwayLine ?: return
        if (elements.isEmpty()) return

        // 转换当前RTK位置到平面坐标
        val currentPos = currentPositionToPlane(state) ?: return

        // 反算当前位置的桩号和偏距
        val inverseResult = IndustryEngine.inverseRailwayPoint(
            curN = currentPos[0],
            curE = currentPos[1],
            startN = line.startNorth,
            startE = line.startEast,
            startAz = line.startAzimuth,
            elements = elements
        )

        // On failure only the direction text changes; the other labels keep their last values.
        if (inverseResult == null) {
            binding.tvDirection.text = "无法反算位置"
            return
        }

        // The third component of the plane position is the height.
        updateRealtimeUI(inverseResult, currentPos[2], line)
    }

    private fun updateRealtimeUI(
        inverse: RailwayInverseResult,
        surveyedHeight: Double,
        line: RailwayLineEntity
    ) {
        // 桩号显示
        binding.tvChainageDisplay.text = formatChainage(inverse.chainage)
        // These labels are shared with calculateDesignPoint, so each live update replaces the
        // design values it wrote.
        binding.tvSegmentType.text = "线形段: ${inverse.segmentType}"

        // 设计方位角
        binding.tvDesignAzimuth.text = String.format("方位角: %.2f°", inverse.azimuth)

        // 偏距
        val offset = inverse.offset
        binding.tvOffsetDistance.text = String.format("%+.3f m", offset)
        // The colour depends only on the absolute offset; the sign is shown in the text instead.
        binding.tvOffsetDistance.setTextColor(getOffsetColor(abs(offset)))

        // 桩号偏差
        val chainageError = inverse.chainage - currentChainage
        binding.tvChainageError.text = String.format("桩号偏差: %+.3f m", chainageError)

        // 实测高程
        binding.tvSurveyedHeight.text = String.format("%.3f", surveyedHeight)

        // 偏差详情
        val deltaN = (lastDesignPoint?.north ?: inverse.north) - (currentPositionN ?: inverse.north)
        val deltaE = (lastDesignPoint?.east ?: inverse.east) - (currentPositionE ?: inverse.east)
        binding.tvDeltaN.text = String.format("%+.3f", deltaN)
        binding.tvDeltaE.text = String.format("%+.3f", deltaE)

        // 方向指示文本
        binding.tvDirection.text = buildDirectionText(inverse, chainageError)

        // 方向箭头指向目标桩号的中线点：沿线 −桩号偏差，横向 −偏距
        val arrowAngle = inverse.azimuth + Math.toDegrees(atan2(-offset, -chainageError))
        binding.ivDirectionArrow.rotation = arrowAngle.toFloat()

        // 到达提示
        if (abs(offset) < GOOD_THRESHOLD) {
            SoundManager.triggerArriveFeedback(abs(offset), GOOD_THRESHOLD)
        }
    }

    private fun buildDirectionText(inverse: RailwayInverseResult, chainageError: Double): String {
        val parts = mutableListOf<String>()

        // 前后方向（基于桩号偏差）
        if (abs(chainageError) > 0.005) {
            val fbText = if (chainageError > 0) "后退 %.2fm".format(chainageError) else "前进 %.2fm".format(-chainageError)
            parts.add(fbText)
        }

        // 左右方向（基于偏距）
        if (abs(inverse.offset) < 0.005) {
            parts.add("已在中线")
        } else if (inverse.offset > 0) {
            parts.add("向左 %.3fm".format(inverse.offset))
        } else {
            parts.add("向右 %.3fm".format(-inverse.offset))
        }

        return parts.joinToString("  ").takeIf { it.isNotEmpty() } ?: "已到达目标桩号"
    }

    /**
     * Callers pass abs(offset). For example, 0.015 gives green, 0.03 gives amber and 0.06 gives
     * red.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")
            offset < WARNING_THRESHOLD -> Color.parseColor("#FFC107")
            else -> Color.parseColor("#F44336")
        }
    }

    private fun formatChainage(chainage: Double): String {
        // Example: 12345.678 gives km=12 and m=345.678, shown as "K12+345.678". %07.3f pads the
        // metres, so 5.2 becomes "005.200". The chainage is rounded to the millimetre first, so
        // 999.9996 gives K1+000.000.
        val rounded = Math.round(chainage * 1000.0) / 1000.0
        val km = (rounded / 1000).toInt()
        val m = rounded - km * 1000
        return String.format("K%d+%07.3f", km, m)
    }

    private fun stepChainage(delta: Double) {
        if (elements.isEmpty()) return
        // The new chainage is clamped rather than rejected. For example, with a total of 100, 98 +
        // 5 becomes 100, and stepping from 0 by -5 stays at 0.
        currentChainage = (currentChainage + delta).coerceIn(0.0, totalLength)
        calculateDesignPoint()
    }

    private fun calculateDesignPoint() {
        val line = railwayLine ?: return
        if (elements.isEmpty()) return

        // Forward calculation of the centreline point at the target chainage from the line's start
        // coordinates and azimuth.
        val result = IndustryEngine.calcRailwayPoint(
            chainage = currentChainage,
            startN = line.startNorth,
            startE = line.startEast,
            startAz = line.startAzimuth,
            elements = elements
        )

        if (result == null) {
            Toast.makeText(requireContext(), "正算失败：桩号超出线形范围", Toast.LENGTH_SHORT).show()
            return
        }

        // Stored for the deltaN/deltaE display in later RTK updates.
        lastDesignPoint = result

        binding.tvChainageDisplay.text = formatChainage(result.chainage)
        binding.tvSegmentType.text = "线形段: ${result.segmentType}"
        binding.tvDesignAzimuth.text = String.format("方位角: %.2f°", result.azimuth)

        // Shown on every call, including the initial load and each step press.
        Toast.makeText(
            requireContext(),
            "设计点已计算\nN=%.3f E=%.3f\n点击下方AR可启动".format(result.north, result.east),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * 采集当前位置
     */
    private fun collectCurrentPoint() {
        val line = railwayLine ?: return
        if (elements.isEmpty()) return

        // Reads the current snapshot instead of collecting, so a collect uses whatever fix is held
        // at the moment of the tap.
        val state = viewModel.rtkState.value
        val currentPos = currentPositionToPlane(state) ?: run {
            Toast.makeText(requireContext(), "当前无定位，无法采集", Toast.LENGTH_SHORT).show()
            return
        }

        val inverse = IndustryEngine.inverseRailwayPoint(
            curN = currentPos[0],
            curE = currentPos[1],
            startN = line.startNorth,
            startE = line.startEast,
            startAz = line.startAzimuth,
            elements = elements
        ) ?: run {
            Toast.makeText(requireContext(), "反算失败，无法采集", Toast.LENGTH_SHORT).show()
            return
        }

        // The chainage is computed before the launch; the name replaces "+" with "_", so 12345.678
        // gives a suffix of K12_345.678.
        viewLifecycleOwner.lifecycleScope.launch {
            val pointName = "铁路_${line.name}_${formatChainage(inverse.chainage).replace("+", "_")}"
            val point = SurveyPoint(
                name = pointName,
                latitude = state.position?.latitude ?: 0.0,
                longitude = state.position?.longitude ?: 0.0,
                altitude = currentPos[2],
                north = currentPos[0],
                east = currentPos[1],
                remark = "桩号${formatChainage(inverse.chainage)} 偏距${String.format("%+.3f", inverse.offset)}m"
            )
            // The insert runs on IO; the beep and toast run only after it returns.
            withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).surveyPointDao().insert(point)
            }
            SoundManager.playCollectBeep()
            Toast.makeText(
                requireContext(),
                "已采集 ${formatChainage(inverse.chainage)}\n偏距 %+.3fm".format(inverse.offset),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Returns [north, east, height], or null when there is no fix; a position at exactly 0,0
     * latitude/longitude is treated as no fix.
     */
    private fun currentPositionToPlane(state: RtkState): DoubleArray? {
        val pos = state.position ?: return null
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return null

        val config = transformConfig
        val plane = if (config != null) {
            CoordinateTransformer.fullTransform(pos.latitude, pos.longitude, pos.altitude, config)
        } else null

        // 无转换参数时按经纬度粗略换算为平面坐标
        val result = plane ?: doubleArrayOf(
            pos.latitude * 111320.0,
            pos.longitude * 111320.0 * cos(Math.toRadians(pos.latitude)),
            pos.altitude
        )

        // Recorded here so updateRealtimeUI can show design-minus-current deltas.
        currentPositionN = result[0]
        currentPositionE = result[1]
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here lets the view hierarchy be freed; any later access through
        // binding throws.
        _binding = null
    }
}
