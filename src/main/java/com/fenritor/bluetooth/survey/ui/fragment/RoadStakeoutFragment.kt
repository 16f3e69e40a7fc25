/*
 * Guides road stakeout: the user picks a road, its road context is loaded, and a design point is
 * computed from the chainage and offset fields. Each RTK state is converted to plane coordinates
 * and inverse-computed against that context. The result drives the labels, compass, cross-section
 * view, graded sound and TTS. Button handlers and the RTK update path share the fields below, and
 * nothing updates live until a road is loaded. Collecting saves a RoadStakeoutRecord built from
 * the latest inverse result, and volume or Bluetooth shortcuts are routed here only while the
 * fragment is resumed.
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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.FragmentRoadStakeoutV2Binding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.model.road.RoadStakeoutRecord
import com.fenritor.bluetooth.survey.road.RoadStakeoutEngine
import com.fenritor.bluetooth.survey.ui.ArStakeoutActivity
import com.fenritor.bluetooth.survey.ui.road.RoadDesignViewModel
import com.fenritor.bluetooth.survey.util.ShortcutManager
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * 道路放样 — 实时放样引导模块
 *
 * 核心流程:
 * 1. 选择道路 → roadContext
 * 2. GPS 实时反算 → InverseResult + 横断面
 * 3. 声音反馈 + TTS
 * 4. 采集当前点 → 保存 RoadStakeoutRecord
 */
class RoadStakeoutFragment : Fragment(), ShortcutManager.ShortcutListener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so coroutines touching views must run in the view lifecycle scope.
     */
    private var _binding: FragmentRoadStakeoutV2Binding? = null
    private val binding get() = _binding!!

    /**
     * Both view models come from application-scoped getInstance calls on first use, so they need
     * an attached activity at that moment.
     */
    private val viewModel by lazy { RtkViewModel.getInstance(requireActivity().application) }
    internal val roadViewModel by lazy { RoadDesignViewModel.getInstance(requireActivity().application) }

    // ── 状态 ──
    private var transformConfig: TransformConfig? = null
    /**
     * Stays null until loadRoadContext succeeds; onRtkUpdate, calculateDesignPoint and
     * collectCurrentPoint all stop early while it is null.
     */
    private var roadContext: RoadStakeoutEngine.RoadContext? = null
    /**
     * Target chainage in metres, set by road load, stepping and calculateDesignPoint; the live
     * chainage is compared against it for direction text and chainage error.
     */
    private var currentChainage = 0.0
    private var chainageStep = 5.0
    /**
     * Only copied into saved records and used to zero the offset in centre-line mode; the
     * calculations shown here do not read it.
     */
    private var stakeoutMode = "center_line"
    /**
     * Taken from the offset field in calculateDesignPoint; used for the sound-feedback error, the
     * cross-section target and the recorded offset error.
     */
    private var targetOffset = 0.0
    /**
     * Latest successful inverse result; cleared when a new road loads, and required before a point
     * can be collected.
     */
    private var lastStakeoutResult: RoadStakeoutEngine.StakeoutResult? = null
    /**
     * Set to null when the forward calculation fails, so AR stakeout and the design-coordinate
     * labels fall back or refuse until a valid chainage is computed.
     */
    private var lastDesignPoint: RoadStakeoutEngine.DesignPoint? = null

    // ── 精度阈值 (米) ──
    private val GOOD_THRESHOLD = 0.02   // < 20mm 绿
    /**
     * Shared by the offset and fill/cut colours: 0.015 m is green, 0.03 m yellow, 0.05 m or more
     * red.
     */
    private val WARNING_THRESHOLD = 0.05 // < 50mm 黄 / >= 50mm 红

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRoadStakeoutV2Binding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Reloading on every resume makes a scheme chosen elsewhere apply without recreating the view.
     */
    override fun onResume() {
        super.onResume()
        // 每次回到放样页时重新加载方案配置
        reloadTransformConfig()
        ShortcutManager.setListener(this)
    }

    override fun onPause() {
        super.onPause()
        // Clearing the listener keeps hardware keys from collecting or stepping while this page is
        // not in front.
        ShortcutManager.setListener(null)
    }

    // 宿主页把音量键/蓝牙按键交给 ShortcutManager（本页无语音开关与求解模式，这两项不动作）
    override fun onShortcutAction(action: Int) {
        // The when has no else branch, so any other action code is ignored.
        when (action) {
            ShortcutManager.ACTION_COLLECT -> collectCurrentPoint()
            ShortcutManager.ACTION_NEXT_POINT -> stepChainage(+chainageStep)
            ShortcutManager.ACTION_PREV_POINT -> stepChainage(-chainageStep)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Application context is passed so the sound and TTS singletons do not hold this
        // fragment's activity.
        SoundManager.init(requireContext().applicationContext)
        TtsManager.init(requireContext().applicationContext)

        loadTransformConfig()
        setupButtons()
        setupStepChips()
        setupModeToggle()
        observeViewModel()
    }

    /**
     * Kept as a separate entry point from onViewCreated; it currently just delegates.
     */
    private fun loadTransformConfig() {
        reloadTransformConfig()
    }

    /** 重新从数据库加载方案配置 */
    private fun reloadTransformConfig() {
        // Reads the active scheme id from preferences, where -1 means none, then looks the row up
        // on the IO dispatcher.
        viewLifecycleOwner.lifecycleScope.launch {
            val configId = requireActivity()
                .getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .getLong("active_config_id", -1L)
            if (configId >= 0) {
                val config = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext()).transformConfigDao().getById(configId)
                }
                // Across both branches the field ends equal to the lookup result: null when the id
                // is negative or no row matches.
                if (config != null || transformConfig != null) {
                    transformConfig = config
                }
            } else if (transformConfig != null) {
                transformConfig = null
            }
        }
    }

    // ════════════════════════════════════════════════════════════
    //  按钮 & 控件
    // ════════════════════════════════════════════════════════════

    private fun setupButtons() {
        // 选择道路
        binding.btnSelectRoad.setOnClickListener { showRoadSelectionDialog() }

        // 添加道路（跳转道路设计页面录入）
        binding.btnAddRoad.setOnClickListener { showAddRoadHint() }

        // 正算 — 手动输入桩号时计算设计点坐标
        binding.btnCalculate.setOnClickListener { calculateDesignPoint() }

        // 采集当前点
        binding.btnCollect.setOnClickListener { collectCurrentPoint() }

        // 桩号步进加/减
        binding.btnChainageInc.setOnClickListener { stepChainage(+chainageStep) }
        // Steps use the chip-selected size; both directions recompute the design point through
        // stepChainage.
        binding.btnChainageDec.setOnClickListener { stepChainage(-chainageStep) }

        // AR放样
        binding.btnArStakeout.setOnClickListener {
            // AR needs a forward-calculated design point; the plane north, east and elevation are
            // passed as extras.
            val dp = lastDesignPoint ?: run {
                Toast.makeText(requireContext(), "请先正算设计点", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val intent = Intent(requireContext(), ArStakeoutActivity::class.java).apply {
                putExtra("target_name", "道路放样 ${RoadStakeoutEngine.formatChainage(dp.displayChainage)}")
                putExtra("target_north", dp.north)
                putExtra("target_east", dp.east)
                putExtra("target_elevation", dp.elevation)
            }
            startActivity(intent)
        }
    }

    private fun setupStepChips() {
        // With no chip checked the else branch restores the 5 m default.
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

    private fun setupModeToggle() {
        binding.toggleMode.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            stakeoutMode = when (checkedId) {
                R.id.btn_mode_center -> "center_line"
                R.id.btn_mode_edge -> "edge_line"
                R.id.btn_mode_toe -> "slope_toe"
                R.id.btn_mode_top -> "slope_top"
                else -> "center_line"
            }
            // 中线模式自动归零目标偏距
            if (stakeoutMode == "center_line") {
                // Only the field text changes here, so the design point shown is not recomputed
                // until the next calculation.
                targetOffset = 0.0
                binding.etOffset.setText("0")
            } else {
                Toast.makeText(requireContext(), "请输入目标偏距（正=右，负=左）", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ════════════════════════════════════════════════════════════
    //  RTK 状态管线
    // ════════════════════════════════════════════════════════════

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on return, so
            // no UI updates happen while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    onRtkUpdate(state)
                }
            }
        }
    }

    /**
     * Pipeline per RTK state: bail without a road or position, treat 0,0 latitude/longitude as no
     * fix, convert to plane, inverse-compute, then redraw.
     */
    internal fun onRtkUpdate(state: RtkState) {
        val ctx = roadContext ?: return
        val pos = state.position ?: return
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // 坐标转平面
        val planePos = currentPositionToPlane(state) ?: return
        // The array is destructured in the order currentPositionToPlane returns it: north, east,
        // height.
        val (north, east, height) = planePos

        // 反算
        val result = RoadStakeoutEngine.calcStakeout(north, east, height, ctx)
        // A null inverse keeps the previous lastStakeoutResult, so collecting still uses the last
        // good fix.
        if (result == null) {
            binding.tvDirection.text = "无法反算位置"
            return
        }
        lastStakeoutResult = result

        updateRealtimeUI(result, north, east)
    }

    // ════════════════════════════════════════════════════════════
    //  UI 更新
    // ════════════════════════════════════════════════════════════

    private fun updateRealtimeUI(result: RoadStakeoutEngine.StakeoutResult, north: Double, east: Double) {
        val inv = result.inverse

        // 桩号
        binding.tvChainageDisplay.text = RoadStakeoutEngine.formatChainage(inv.displayChainage)
        binding.tvSegmentType.text = segmentTypeLabel(inv.segmentType)

        // 偏距
        val offset = inv.offset
        val offsetAbs = abs(offset)
        // This plain text is overwritten further down once the feedback level tag is known.
        binding.tvOffsetDistance.text = "%+.3f m".format(offset)
        binding.tvOffsetDistance.setTextColor(getOffsetColor(offsetAbs))

        // 标高
        binding.tvDesignHeight.text = "%.3f".format(result.designElevation)
        binding.tvSurveyedHeight.text = "%.3f".format(result.surveyedElevation)
        binding.tvFillCut.text = "%+.3f".format(result.fillCutHeight)
        binding.tvFillCut.setTextColor(
            if (abs(result.fillCutHeight) < GOOD_THRESHOLD) Color.parseColor("#4CAF50")
            else if (abs(result.fillCutHeight) < WARNING_THRESHOLD) Color.parseColor("#FFC107")
            else Color.parseColor("#F44336")
        )

        // 桩号偏差
        val chainageErr = inv.displayChainage - currentChainage
        // Live minus target: live 105.2 with target 100 shows +5.200 m.
        binding.tvChainageError.text = "桩号偏差: %+.3f m".format(chainageErr)

        // 距坡脚
        if (result.slopeResult != null) {
            // Remaining distance is the toe offset minus the absolute current offset, e.g. 12.5 −
            // 3.2 gives 9.30 m.
            binding.tvSlopeToe.text = "距坡脚: %.2f m".format(result.slopeToeOffset - abs(inv.offset))
        } else {
            binding.tvSlopeToe.text = "距坡脚: --"
        }

        // 方向文字
        binding.tvDirection.text = buildDirectionText(inv)

        // ── 设计坐标 & 方位角 ──
        lastDesignPoint?.let { dp ->
            binding.tvDesignNorth.text = "N: %.4f".format(dp.north)
            binding.tvDesignEast.text = "E: %.4f".format(dp.east)
            binding.tvDesignAzimuth.text = "方位角: %.2f°".format(dp.azimuth)
            // 增量
            val dN = dp.north - north
            val dE = dp.east - east
            val dH = dp.elevation - result.surveyedElevation
            binding.tvDeltaNorth.text = "ΔN: %+.3f".format(dN)
            binding.tvDeltaEast.text = "ΔE: %+.3f".format(dE)
            binding.tvDeltaHeight.text = "ΔH: %+.3f".format(dH)
        }

        // ── 罗盘（实时根据当前增量更新指南针箭头）──
        val dN = (lastDesignPoint?.north ?: inv.north) - north
        val dE = (lastDesignPoint?.east ?: inv.east) - east
        val dH = (lastDesignPoint?.elevation ?: result.designElevation) - result.surveyedElevation
        binding.compassView.setOffset(dN, dE, dH)

        // ── 横断面 ──
        binding.crossSectionView.setSection(
            result.crossSection,
            result.slopeResult,
            inv.offset,
            result.fillCutHeight,
            targetOffset,
            0.0
        )

        // ── 声音反馈 ──
        val offsetErr = abs(inv.offset - targetOffset)
        // The level is graded on the error from the target offset, not from the centre line:
        // offset 1.25 with target 1.00 gives 0.25.
        val level = SoundManager.triggerGradedFeedback(offsetErr)
        val levelTag = when (level) {
            SoundManager.FeedbackLevel.ARRIVED  -> "  ✓ 已到位"
            SoundManager.FeedbackLevel.CRITICAL -> "  ⚠ 临界"
            SoundManager.FeedbackLevel.NEAR     -> "  ◐ 近距"
            SoundManager.FeedbackLevel.APPROACHING -> "  ○ 接近"
            SoundManager.FeedbackLevel.FAR      -> "  · 远距"
        }

        // 更新偏距显示（带精度标注）
        binding.tvOffsetDistance.text = "%+.3f m%s".format(offset, levelTag)

        // TTS 播报
        TtsManager.speakStakeout(
            requireContext(),
            inv.displayChainage,
            inv.offset,
            result.fillCutHeight,
            offsetErr
        )
    }

    /**
     * Builds the longitudinal and lateral instruction from the target chainage and the live
     * offset, joined with two spaces.
     */
    private fun buildDirectionText(inv: RoadStakeoutEngine.InverseResult): String {
        val parts = mutableListOf<String>()

        // 纵向（前进/后退）
        val chainageDiff = currentChainage - inv.displayChainage
        if (abs(chainageDiff) > 0.005) {
            parts.add(
                if (chainageDiff > 0) "前进 %.2fm".format(chainageDiff)
                else "后退 %.2fm".format(-chainageDiff)
            )
        }

        // 横向（左/右）
        if (abs(inv.offset) < 0.005) {
            parts.add("已在中线")
        } else if (inv.offset > 0) {
            parts.add("向左 %.3fm".format(inv.offset))
        } else {
            parts.add("向右 %.3fm".format(-inv.offset))
        }

        return parts.joinToString("  ")
    }

    private fun getOffsetColor(offsetAbs: Double): Int {
        return when {
            offsetAbs < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")
            offsetAbs < WARNING_THRESHOLD -> Color.parseColor("#FFC107")
            else -> Color.parseColor("#F44336")
        }
    }

    /**
     * An empty type shows "--"; unknown codes are displayed unchanged.
     */
    private fun segmentTypeLabel(type: String): String {
        return when (type) {
            "straight" -> "直线"
            "circle_left" -> "左圆曲线"
            "circle_right" -> "右圆曲线"
            "spiral_left" -> "左缓和曲线"
            "spiral_right" -> "右缓和曲线"
            else -> if (type.isEmpty()) "--" else type
        }
    }

    // ════════════════════════════════════════════════════════════
    //  道路选择 & 正算
    // ════════════════════════════════════════════════════════════

    private fun showRoadSelectionDialog() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Takes only the first emission of the road list flow, read on the IO dispatcher.
            val roads = withContext(Dispatchers.IO) { roadViewModel.roadDao.getAll().first() }
            if (roads.isEmpty()) {
                Toast.makeText(requireContext(), "暂无道路，请先在「道路设计」中创建", Toast.LENGTH_LONG).show()
                return@launch
            }
            // Start chainage is shown as kilometres plus metres: 1234.5 becomes K1+234.500.
            val items = roads.map { "${it.name} (K${(it.startChainage / 1000).toInt()}+${String.format("%.3f", it.startChainage % 1000)})" }.toTypedArray()
            AlertDialog.Builder(requireContext())
                .setTitle("选择道路")
                .setItems(items) { _, which ->
                    val selected = roads[which]
                    loadRoadContext(selected)
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    /**
     * Loads the road context on IO; a null context leaves all existing state untouched. On success
     * it resets the last result and sets the chainage to the road start. The start chainage is
     * written to the field before calculateDesignPoint runs, because that method reparses the
     * field, so parseChainage must accept formatChainage output.
     */
    private fun loadRoadContext(road: RoadEntity) {
        viewLifecycleOwner.lifecycleScope.launch {
            val ctx = withContext(Dispatchers.IO) {
                roadViewModel.loadRoadContext(road.id)
            }
            if (ctx == null) {
                Toast.makeText(requireContext(), "道路无线元数据，请在道路设计中添加平曲线", Toast.LENGTH_LONG).show()
                return@launch
            }
            roadContext = ctx
            lastStakeoutResult = null
            currentChainage = road.startChainage

            binding.tvRoadName.text = "当前道路: ${road.name}"
            binding.etChainage.setText(RoadStakeoutEngine.formatChainage(currentChainage))

            // 自动正算
            calculateDesignPoint()

            Toast.makeText(requireContext(), "已加载道路: ${road.name}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The road manager screen is opened by class name; any lookup or start failure ends in a
     * toast.
     */
    private fun showAddRoadHint() {
        AlertDialog.Builder(requireContext())
            .setTitle("添加道路")
            .setMessage("请使用「工具 → 道路设计」创建道路并录入平曲线/竖曲线/横断面等数据，\n然后返回此处选择道路进行放样。")
            .setPositiveButton("前往道路设计") { _, _ ->
                try {
                    val intent = Intent(requireContext(),
                        Class.forName("com.fenritor.bluetooth.survey.ui.road.RoadManagerActivity"))
                    startActivity(intent)
                } catch (_: Exception) {
                    Toast.makeText(requireContext(), "道路设计入口未找到", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Clamped at zero, so 3 − 5 gives 0. The new value is written to the field because
     * calculateDesignPoint reads the field rather than this variable. Without a road the chainage
     * still changes before the toast.
     */
    private fun stepChainage(delta: Double) {
        currentChainage = (currentChainage + delta).coerceAtLeast(0.0)
        binding.etChainage.setText(RoadStakeoutEngine.formatChainage(currentChainage))
        calculateDesignPoint()
    }

    /**
     * An unparsable chainage stops before any state changes, while an unparsable offset silently
     * becomes 0.
     */
    private fun calculateDesignPoint() {
        val ctx = roadContext ?: run {
            Toast.makeText(requireContext(), "请先选择道路", Toast.LENGTH_SHORT).show()
            return
        }

        val chainageStr = binding.etChainage.text.toString()
        val offsetStr = binding.etOffset.text.toString()

        val chainage = RoadStakeoutEngine.parseChainage(chainageStr)
        if (chainage == null) {
            Toast.makeText(requireContext(), "桩号格式错误，请输入如 K0+100 或纯数字", Toast.LENGTH_SHORT).show()
            return
        }

        val offset = offsetStr.toDoubleOrNull() ?: 0.0
        // The target offset and chainage are stored before the forward calculation, so an
        // out-of-range chainage still becomes the target while lastDesignPoint is cleared.
        targetOffset = offset
        currentChainage = chainage

        val dp = RoadStakeoutEngine.calcDesignPoint(chainage, offset, ctx)
        if (dp == null) {
            lastDesignPoint = null
            Toast.makeText(requireContext(), "桩号超出道路范围", Toast.LENGTH_SHORT).show()
            return
        }
        lastDesignPoint = dp

        binding.tvChainageDisplay.text = RoadStakeoutEngine.formatChainage(dp.displayChainage)
        binding.tvSegmentType.text = segmentTypeLabel(dp.segmentType)

        // 设计坐标
        binding.tvDesignNorth.text = "N: %.4f".format(dp.north)
        binding.tvDesignEast.text = "E: %.4f".format(dp.east)
        binding.tvDesignHeight.text = "%.3f".format(dp.elevation)
        binding.tvDesignAzimuth.text = "方位角: %.2f°".format(dp.azimuth)
    }

    /**
     * Needs a road and a live inverse result; the design point is optional, and its coordinates
     * fall back to the foot point.
     */
    private fun collectCurrentPoint() {
        val ctx = roadContext
        val result = lastStakeoutResult
        val dp = lastDesignPoint
        if (ctx == null || result == null) {
            Toast.makeText(requireContext(), "无放样数据可采集", Toast.LENGTH_SHORT).show()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The foot point is moved along the perpendicular at azimuth + 90°, with north by cos
            // and east by sin. With azimuth 0 and offset 2, N is unchanged and E gains 2. The
            // stored surveyed position is therefore rebuilt from the inverse result rather than
            // taken from the raw fix.
            val normalAz = Math.toRadians(result.inverse.azimuth + 90.0)
            val innerN = result.inverse.north + result.inverse.offset * cos(normalAz)
            val innerE = result.inverse.east + result.inverse.offset * sin(normalAz)

            val record = RoadStakeoutRecord(
                roadId = ctx.road.id,
                chainage = result.inverse.displayChainage,
                offset = result.inverse.offset,
                surveyedNorth = innerN,
                surveyedEast = innerE,
                surveyedHeight = result.surveyedElevation,
                designNorth = dp?.north ?: result.inverse.north,
                designEast = dp?.east ?: result.inverse.east,
                designHeight = result.designElevation,
                chainageError = result.inverse.displayChainage - currentChainage,
                offsetError = result.inverse.offset - targetOffset,
                fillCutHeight = result.fillCutHeight,
                horizontalError = result.inverse.distanceToCenter,
                segmentType = result.inverse.segmentType,
                stakeoutMode = stakeoutMode,
                pointName = RoadStakeoutEngine.formatChainage(result.inverse.displayChainage),
                timestamp = System.currentTimeMillis()
            )

            // The beep and toast run only after the IO save returns.
            withContext(Dispatchers.IO) {
                roadViewModel.saveStakeoutRecord(record)
            }

            SoundManager.playCollectBeep()
            Toast.makeText(requireContext(), "已采集: ${record.pointName}", Toast.LENGTH_SHORT).show()
        }
    }

    // ════════════════════════════════════════════════════════════
    //  坐标转换（复用 RtkViewModel 的 getShiftedPlanePosition）
    // ════════════════════════════════════════════════════════════

    private fun currentPositionToPlane(state: RtkState): DoubleArray? {
        val pos = state.position ?: return null
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return null

        try {
            transformConfig?.let { tc ->
                val result = viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, tc)
                if (result != null) return result
            }
            // 无方案或转换无结果时用经纬度近似换算平面坐标
            val mPerDegLat = 111320.0
            val mPerDegLon = 111320.0 * cos(Math.toRadians(pos.latitude))
            return doubleArrayOf(pos.latitude * mPerDegLat, pos.longitude * mPerDegLon, pos.altitude)
        } catch (e: Exception) {
            Log.e("RoadStakeout", "坐标转换失败", e)
            return null
        }
    }

    // ════════════════════════════════════════════════════════════
    //  生命周期
    // ════════════════════════════════════════════════════════════

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released after the view is destroyed; coroutines in the view lifecycle
        // scope are cancelled at the same point.
        _binding = null
    }
}
