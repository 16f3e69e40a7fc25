/*
 * Stakes out a straight line from live RTK positions. A start and end point come from launch
 * arguments, saved lines, two stored survey points or typed coordinates, and setLine stores them.
 * While the view is at least STARTED, each RTK state is turned into plane coordinates and measured
 * against the line by CoordinateTransformer. The plane coordinates come from the active transform
 * configuration when one is loaded, or from a degree-to-metre approximation otherwise. The results
 * drive the compass, the chainage, offset, elevation and progress texts, graded sounds and speech.
 * In excavation mode the lateral offset also feeds a pit-edge check that remembers the last clear
 * side between frames and raises a rate-limited alarm.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.FragmentLineStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.ui.ArStakeoutActivity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.survey.util.TtsManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class LineStakeoutFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter below throws
     * outside that window, so every UI update must run while the view exists.
     */
    private var _binding: FragmentLineStakeoutBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy, so requireActivity is not called before the fragment is attached.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }
    private val coordinateTransformer = CoordinateTransformer

    /**
     * startPoint and endPoint are set together, normally through setLine. Until both are non-null,
     * updateOffsetDisplay ignores incoming RTK states.
     */
    private var startPoint: SurveyPoint? = null
    private var endPoint: SurveyPoint? = null
    /**
     * Null means no active configuration, and positions are then converted with the degree
     * approximation in updateOffsetDisplay.
     */
    private var transformConfig: TransformConfig? = null

    /* ── 开挖放坡模式状态 ── */
    private var excavationMode = false
    private var excavationDepth = 0.0       // 开挖深度 m
    private var designBottomElevation = Double.NaN  // 设计底高程 m
    /**
     * Starts false, so a session that begins inside the pit gives no alarm until the user has
     * first been outside by more than 5 mm.
     */
    private var wasOutsideLine = false       // 上一帧是否在基坑外侧
    private var lastCrossAlarmTime = 0L     // 越线警报上次触发时间

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLineStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Re-reading on every resume picks up a change of the active configuration id made while this
     * screen was hidden. On first display this runs after the load started in onViewCreated, so
     * two lookups are launched.
     */
    override fun onResume() {
        super.onResume()
        // 重新加载转换参数
        reloadTransformConfig()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化声学反馈和语音播报
        SoundManager.init(requireContext().applicationContext)
        TtsManager.init(requireContext().applicationContext)

        // Excavation settings are read before the line is loaded, and the observer starts before
        // any line exists; updates simply return until setLine has run.
        loadTransformConfig()
        loadExcavationConfig()
        setupButtons()
        observeViewModel()
        loadLineFromArguments()
    }

    /* ── 读取开挖放坡配置 ── */
    private fun loadExcavationConfig() {
        val args = arguments
        // 1. 优先从 Bundle 读取
        excavationMode = args?.getBoolean("excavation_mode", false) ?: false
        // 2. 再从 SharedPreferences 读取
        val prefs = requireActivity().getSharedPreferences("excavation", MODE_PRIVATE)
        // A true from the bundle wins, but a false or a missing key falls back to the stored
        // preference, so preferences can switch the mode on yet never off.
        if (!excavationMode) excavationMode = prefs.getBoolean("excavation_mode", false)
        excavationDepth = args?.getDouble("excavation_depth", 0.0) ?: prefs.getFloat("excavation_depth", 0f).toDouble()
        // A bundle depth of exactly 0.0 is treated as unset. For example, bundle 0.0 with a stored
        // 1.5f gives 1.5, because the stored float is read again.
        if (excavationDepth == 0.0) excavationDepth = prefs.getFloat("excavation_depth", 0f).toDouble()
        // When a bundle exists but lacks this key, the value is NaN and the next line re-reads the
        // preferences, so the stored float is used either way.
        designBottomElevation = args?.getDouble("design_bottom_elev", Double.NaN) ?: prefs.getFloat("design_bottom_elev", Float.NaN).toDouble()
        if (designBottomElevation.isNaN()) designBottomElevation = prefs.getFloat("design_bottom_elev", Float.NaN).toDouble()

        if (excavationMode) {
            binding.cardExcavation.visibility = View.VISIBLE
            // 若没有直接指定设计底高程但有深度，用起点高程减深度计算（未选线段时留给 setLine）
            if (designBottomElevation.isNaN() && excavationDepth > 0) {
                // This runs before loadLineFromArguments, so startPoint is normally still null and
                // the value stays NaN. setLine then computes it from the start elevation.
                startPoint?.let { designBottomElevation = it.elevation - excavationDepth }
            }
        } else {
            binding.cardExcavation.visibility = View.GONE
        }
    }

    /**
     * 如果 Fragment 由参数启动（lineId > 0），自动加载对应线段，无需手动选择。
     */
    private fun loadLineFromArguments() {
        // Missing arguments give -1, and any id of zero or below skips loading, leaving the line
        // to be chosen by hand.
        val lineId = arguments?.getLong("line_id", -1L) ?: -1L
        if (lineId <= 0) return
        // The lookup runs on the IO dispatcher. A missing row ends the coroutine silently, and it
        // is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val line = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).stakeoutLineDao().getById(lineId)
            } ?: return@launch
            // The stored line is rebuilt as two SurveyPoint values named after the line, so
            // setLine and the excavation estimate see the same shape as a hand-picked line.
            val sp = SurveyPoint(
                name = line.name + "-起点", north = line.startNorth, east = line.startEast, elevation = line.startElevation
            )
            val ep = SurveyPoint(
                name = line.name + "-终点", north = line.endNorth, east = line.endEast, elevation = line.endElevation
            )
            setLine(sp, ep)
        }
    }

    private fun loadTransformConfig() {
        reloadTransformConfig()
    }

    private fun reloadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val activeId = requireActivity()
                .getSharedPreferences("transform_config", MODE_PRIVATE)
                .getLong("active_config_id", -1L)
            // Only a non-negative stored id triggers a database lookup.
            if (activeId >= 0) {
                val db = SurveyDatabase.getInstance(requireContext())
                val config = withContext(Dispatchers.IO) { db.transformConfigDao().getById(activeId) }
                // The assignment happens unless both values are null. A stored id whose row is
                // gone therefore clears an earlier configuration and switches updates back to the
                // degree approximation.
                if (config != null || transformConfig != null) {
                    transformConfig = config
                }
            } else {
                if (transformConfig != null) transformConfig = null
            }
        }
    }

    private fun setupButtons() {
        binding.btnSelectLine.setOnClickListener { showLineSelectionDialog() }
        binding.btnArStakeout.setOnClickListener { launchArStakeout() }
    }

    /**
     * Both points must be set. The AR screen receives only the start point's coordinates as its
     * target, with a name joining both point names.
     */
    private fun launchArStakeout() {
        val sp = startPoint ?: run {
            Toast.makeText(requireContext(), "请先选择线段", Toast.LENGTH_SHORT).show()
            return
        }
        val ep = endPoint ?: run {
            Toast.makeText(requireContext(), "请先选择线段", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(requireContext(), ArStakeoutActivity::class.java).apply {
            putExtra("target_name", "${sp.name}→${ep.name}")
            putExtra("target_north", sp.north)
            putExtra("target_east", sp.east)
            putExtra("target_elevation", sp.elevation)
        }
        startActivity(intent)
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and resumes after each
            // restart. States arriving while it is stopped are not shown.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    updateOffsetDisplay(state)
                }
            }
        }
    }

    /**
     * Each RTK state flows through conversion, line offset, display, sound, speech and, in
     * excavation mode, the pit-edge check, in that order.
     */
    private fun updateOffsetDisplay(state: RtkState) {
        val sp = startPoint ?: return
        val ep = endPoint ?: return
        val pos = state.position ?: return

        // A fix at exactly 0,0 is treated as no position and skipped.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // Without a configuration, north is latitude × 111320 m and east is longitude × 111320 ×
        // cos(latitude). At 30° latitude, 0.001° of longitude gives 111.32 × 0.866 ≈ 96.4 m.
        // Indices 0, 1 and 2 hold north, east and height in both cases.
        val plane = try {
            transformConfig?.let { config ->
                viewModel.getShiftedPlanePosition(
                    pos.latitude, pos.longitude, pos.altitude, config
                )
            } ?: doubleArrayOf(
                pos.latitude * 111320.0,
                pos.longitude * 111320.0 * cos(Math.toRadians(pos.latitude)),
                pos.altitude
            )
        } catch (e: Exception) {
            // A failed conversion logs the error and drops this frame only; the next RTK state is
            // tried again.
            Log.e("LineStakeout", "坐标转换失败", e)
            return
        }

        // A throwaway line with id 0 is built on every update, only to feed the offset
        // calculation.
        val line = StakeoutLine(
            id = 0,
            startNorth = sp.north, startEast = sp.east, startElevation = sp.elevation,
            endNorth = ep.north, endEast = ep.east, endElevation = ep.elevation
        )

        // The compass receives the vector to the line, −perpOffset split by the line bearing
        // θ = atan2(dE, dN): north = p·sinθ and east = −p·cosθ. For a line running due north, the
        // whole offset goes to the east component.
        val offset = coordinateTransformer.calculateLineStakeoutOffset(
            plane[0], plane[1], plane[2], line
        )
        // elevationOffset is current − design; the compass and the voice take design − current,
        // whose positive sign they read as fill.
        val fillCut = -offset.elevationOffset

        // 更新指南针视图（将横向偏差分解为南北/东西分量）
        binding.compassView.setOffset(
            offset.perpOffset * sin(atan2(line.endEast - line.startEast, line.endNorth - line.startNorth)),
            -offset.perpOffset * cos(atan2(line.endEast - line.startEast, line.endNorth - line.startNorth)),
            fillCut
        )

        // 更新各字段
        binding.tvChainage.text = formatDistance(offset.alongDist)
        // This text is replaced further down with the proximity label appended. Only the colour
        // set below stays from this step.
        binding.tvOffset.text = formatOffset(offset.perpOffset)
        binding.tvElevationOffset.text = formatOffset(offset.elevationOffset)
        binding.tvDesignElevation.text = String.format("设计高程: %.3f m", offset.designElevation)
        // progress is a fraction, so 0.4237 is shown as "进度: 42.4%".
        binding.tvProgress.text = String.format("进度: %.1f%%", offset.progress * 100)

        // 引导方向文本
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        // A zero-length line gives lineLen 0, so any positive chainage is reported as past the end
        // point.
        val lineLen = Math.sqrt(dn * dn + de * de)
        binding.tvDirection.text = buildLineArrowGuide(offset.perpOffset, offset.alongDist, lineLen)

        // 偏差颜色
        val offsetColor = getOffsetColor(abs(offset.perpOffset))
        val elevColor = getOffsetColor(abs(offset.elevationOffset))
        binding.tvOffset.setTextColor(offsetColor)
        binding.tvElevationOffset.setTextColor(elevColor)

        // ── 声学分级反馈 ──
        val feedbackLevel = SoundManager.triggerGradedFeedback(abs(offset.perpOffset))
        val levelLabel = when (feedbackLevel) {
            SoundManager.FeedbackLevel.ARRIVED    -> "  ✓ 已在线上"
            SoundManager.FeedbackLevel.CRITICAL   -> "  ⚠ 临界"
            SoundManager.FeedbackLevel.NEAR       -> "  ◐ 近距"
            SoundManager.FeedbackLevel.APPROACHING -> "  ○ 接近"
            SoundManager.FeedbackLevel.FAR        -> "  · 远距"
        }
        // 在偏差文字后附加接近等级标注
        binding.tvOffset.text = formatOffset(offset.perpOffset) + levelLabel

        // ── 语音播报偏差 ──
        TtsManager.speakStakeout(requireContext(), offset.alongDist, offset.perpOffset, fillCut, abs(offset.perpOffset))

        // ── 开挖放坡越线检测 ──
        if (excavationMode) {
            // The measured height passed here is the converted plane height, not the raw GNSS
            // altitude when a configuration is active.
            updateExcavationDisplay(offset.perpOffset, plane[2])
        }
    }

    /**
     * 更新开挖放坡专用显示区
     *
     * @param perpOffset  当前位置相对开挖线的横向偏差（正 = 基坑外侧 = 安全区）
     * @param currentH    当前实测高程
     */
    private fun updateExcavationDisplay(perpOffset: Double, currentH: Double) {
        // 1. 基坑上口距离
        binding.tvDistToLine.text = String.format("距开挖线: %s",
            formatDistance(abs(perpOffset)))

        // 2. 实测高程
        binding.tvExcavationCurrentH.text = String.format("实测高程: %.3f m", currentH)

        // 3. 开挖深度
        binding.tvExcavationDepth.text = String.format("开挖深度: %.3f m", excavationDepth)

        // 4. 设计底高程
        if (!designBottomElevation.isNaN()) {
            // When no design bottom is known, this label keeps whatever text it had before.
            binding.tvDesignBottomElev.text = String.format("设计底高: %.3f m", designBottomElevation)
        }

        // 5. 检测越线警报
        val isOutside = perpOffset > 0   // 正偏差 = 基坑外侧 = 安全
        // Crossings within 5 mm of the line are ignored, and so are the side changes there: a move
        // from +0.010 to -0.003 raises the alarm only when the offset passes -0.005.
        val crossedToInside = wasOutsideLine && !isOutside && abs(perpOffset) > 0.005

        if (crossedToInside) {
            // 越线时触发警报（2 秒内不重复触发）
            val now = System.currentTimeMillis()
            // lastCrossAlarmTime starts at 0, so the first crossing always sounds. Only a move
            // from outside into the pit counts as a crossing. Alarms
            // are spaced more than 2000 ms apart, but the warning text is shown on every crossing
            // frame.
            if (now - lastCrossAlarmTime > 2000) {
                // The alarm time is recorded only when the sound actually plays, so the 2000 ms
                // window counts from the last alarm, not from the last crossing frame.
                SoundManager.triggerCrossLineAlarm()
                lastCrossAlarmTime = now
            }
            binding.tvExcavationStatus.text = "⚠ 越过开挖线！请退回"
            binding.tvExcavationStatus.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_stakeout_bad))
        } else if (isOutside) {
            binding.tvExcavationStatus.text = "状态: 基坑外侧（安全区）"
            binding.tvExcavationStatus.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_stakeout_good))
        } else {
            binding.tvExcavationStatus.text = "状态: 基坑内侧（开挖区）"
            binding.tvExcavationStatus.setTextColor(
                ContextCompat.getColor(requireContext(), R.color.color_stakeout_warning))
        }
        // This runs after the crossing test, outside the 5 mm dead band, so the next frame
        // compares against the last clear side.
        if (abs(perpOffset) > 0.005) wasOutsideLine = isOutside

        // 6. 高程提示：当前高程 vs 设计底高
        if (!designBottomElevation.isNaN()) {
            // Example: a measured height of 12.300 m over a design bottom of 10.500 m shows 1.800
            // m still to dig, and 10.400 m shows 0.100 m over-dug.
            val remaining = currentH - designBottomElevation
            val remainText = if (remaining > 0)
                String.format("剩余开挖: %.3f m", remaining)
            else
                String.format("已超挖: %.3f m", -remaining)
            // This overwrites the plain depth text set earlier in the same call, so the depth
            // label carries the remaining or over-dug amount whenever a design bottom exists.
            binding.tvExcavationDepth.text = String.format("开挖深度: %.3f m | %s",
                excavationDepth, remainText)
        }
    }

    /**
     * Decimal places shrink as the value grows: 0.4567 gives "0.457 m" and 12.34 gives "12.3 m".
     * Negative values always take the first branch, so a chainage of -25 prints as "-25.000 m".
     */
    private fun formatDistance(meters: Double): String =
        when {
            meters < 1 -> String.format("%.3f m", meters)
            meters < 10 -> String.format("%.2f m", meters)
            meters < 100 -> String.format("%.1f m", meters)
            else -> String.format("%.0f m", meters)
        }

    /**
     * Bands are chosen on the absolute value and the sign is always printed. For example, 0.0123
     * gives "+0.012 m" and -3.456 gives "-3.46 m".
     */
    private fun formatOffset(meters: Double): String =
        when {
            abs(meters) < 1 -> String.format("%+.3f m", meters)
            abs(meters) < 10 -> String.format("%+.2f m", meters)
            abs(meters) < 100 -> String.format("%+.1f m", meters)
            else -> String.format("%+.0f m", meters)
        }

    /**
     * Builds two lines of guidance. The lateral line uses a 2 cm on-line band, and a positive
     * offset means move left. The along line depends on whether the chainage lies before the
     * start, past the end or between them. For example, offset -0.15 and chainage 12 on a 50 m
     * line give "向右 0.150 m →" and "↑ 沿线 12.0 m / 50.0 m".
     */
    private fun buildLineArrowGuide(perpOffset: Double, alongDist: Double, lineLen: Double): String {
        val lateral = when {
            abs(perpOffset) < 0.02 -> "✓ 已在线上"
            perpOffset > 0         -> "← 向左 ${formatDistance(abs(perpOffset))}"
            else                   -> "向右 ${formatDistance(abs(perpOffset))} →"
        }
        val along = when {
            alongDist < 0          -> "↓ 退回起点 ${formatDistance(abs(alongDist))}"
            alongDist > lineLen    -> "↑ 超过终点 ${formatDistance(alongDist - lineLen)}"
            else                   -> "↑ 沿线 ${formatDistance(alongDist)} / ${formatDistance(lineLen)}"
        }
        return "$lateral\n$along"
    }

    /**
     * Expects an absolute offset in metres. For example, 0.03 falls in the warning band, and 0.05
     * and above is shown as bad.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < 0.02 -> ContextCompat.getColor(requireContext(), R.color.color_stakeout_good)
            offset < 0.05 -> ContextCompat.getColor(requireContext(), R.color.color_stakeout_warning)
            else -> ContextCompat.getColor(requireContext(), R.color.color_stakeout_bad)
        }
    }

    /**
     * Needs a live view, because it writes to the binding immediately. The new points take effect
     * with the next RTK state rather than redrawing at once.
     */
    fun setLine(start: SurveyPoint, end: SurveyPoint) {
        startPoint = start
        endPoint = end

        binding.tvStartPoint.text = String.format("起点: %s N=%.4f E=%.4f", start.name, start.north, start.east)
        binding.tvEndPoint.text = String.format("终点: %s N=%.4f E=%.4f", end.name, end.north, end.east)

        // 若处于开挖模式且设计底高未设置，以起点高程扣减深度估算
        if (excavationMode && designBottomElevation.isNaN() && excavationDepth > 0) {
            designBottomElevation = start.elevation - excavationDepth
        }
    }

    private fun showLineSelectionDialog() {
        viewLifecycleOwner.lifecycleScope.launch {
            val db = SurveyDatabase.getInstance(requireContext())

            // first() takes a single snapshot of each table, so the dialog does not refresh if
            // rows change while it is open.
            val lines = withContext(Dispatchers.IO) { db.stakeoutLineDao().getAll().first() }
            val points = withContext(Dispatchers.IO) { db.surveyPointDao().getAll().first() }

            val allItems = mutableListOf<String>()

            // 已保存的线段（附起终点坐标）
            lines.forEach {
                allItems.add(String.format(
                    "[线段] %s  起点(%.4f,%.4f)→终点(%.4f,%.4f)",
                    it.name, it.startNorth, it.startEast, it.endNorth, it.endEast
                ))
            }

            allItems.add("从两点创建线段")
            allItems.add("手动输入坐标")

            val dialogBuilder = AlertDialog.Builder(requireContext())
                .setTitle("选择放样线段")

            // The saved lines fill the first indices and the two fixed actions follow them. With
            // three saved lines, index 3 opens the two-point picker and index 4 opens manual
            // entry.
            dialogBuilder.setItems(allItems.toTypedArray()) { _, which ->
                when {
                    // ① 已保存的线段
                    which < lines.size -> {
                        val stakeoutLine = lines[which]
                        // The points are assigned here and then assigned again by setLine with the
                        // same values.
                        startPoint = SurveyPoint(
                            name = stakeoutLine.name + "-起点",
                            north = stakeoutLine.startNorth, east = stakeoutLine.startEast,
                            elevation = stakeoutLine.startElevation
                        )
                        endPoint = SurveyPoint(
                            name = stakeoutLine.name + "-终点",
                            north = stakeoutLine.endNorth, east = stakeoutLine.endEast,
                            elevation = stakeoutLine.endElevation
                        )
                        setLine(startPoint!!, endPoint!!)
                    }
                    // ② 从两点创建线段（弹二次选择）
                    which == lines.size -> showSelectTwoPointsDialog(points)
                    // ③ 手动输入
                    which == lines.size + 1 -> showManualLineInputDialog()
                }
            }.setNegativeButton("取消", null).show()
        }
    }

    private fun showSelectTwoPointsDialog(availablePoints: List<SurveyPoint>) {
        // With fewer than two stored points no line can be formed, so only a message is shown.
        if (availablePoints.size < 2) {
            Toast.makeText(requireContext(), "至少需要2个测量点才能创建线段", Toast.LENGTH_SHORT).show()
            return
        }
        val pointNames = availablePoints.map { "%s  N=%.4f E=%.4f H=%.3f".format(it.name, it.north, it.east, it.elevation) }.toTypedArray()
        // 第一步：选起点
        AlertDialog.Builder(requireContext())
            .setTitle("选择起点")
            .setItems(pointNames) { _, startIdx ->
                val sp = availablePoints[startIdx]
                // 第二步：在剩余点中选终点
                val remaining = availablePoints.filterIndexed { i, _ -> i != startIdx }
                val rNames = remaining.map { "%s  N=%.4f E=%.4f H=%.3f".format(it.name, it.north, it.east, it.elevation) }.toTypedArray()
                AlertDialog.Builder(requireContext())
                    .setTitle("选择终点")
                    .setItems(rNames) { _, endIdx ->
                        val ep = remaining[endIdx]
                        setLine(sp, ep)
                    }.setNegativeButton("取消", null).show()
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Builds the six input fields in code, with padding in pixels, and accepts signed decimal
     * numbers.
     */
    private fun showManualLineInputDialog() {
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 16, 48, 16)
        }

        val etStartNorth = EditText(requireContext()).apply { hint = "起点北坐标 (N)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etStartNorth)

        val etStartEast = EditText(requireContext()).apply { hint = "起点东坐标 (E)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etStartEast)

        val etStartElev = EditText(requireContext()).apply { hint = "起点高程 (H)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etStartElev)

        val etEndNorth = EditText(requireContext()).apply { hint = "终点北坐标 (N)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etEndNorth)

        val etEndEast = EditText(requireContext()).apply { hint = "终点东坐标 (E)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etEndEast)

        val etEndElev = EditText(requireContext()).apply { hint = "终点高程 (H)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED }
        layout.addView(etEndElev)

        AlertDialog.Builder(requireContext())
            .setTitle("手动输入线段坐标")
            .setView(layout)
            .setPositiveButton("确定") { _, _ ->
                val sn = etStartNorth.text.toString().toDoubleOrNull()
                val se = etStartEast.text.toString().toDoubleOrNull()
                val en = etEndNorth.text.toString().toDoubleOrNull()
                val ee = etEndEast.text.toString().toDoubleOrNull()
                // North and east of both ends are required. A missing or unreadable elevation
                // becomes 0.0, and invalid input only shows a message because the dialog closes
                // either way.
                if (sn != null && se != null && en != null && ee != null) {
                    val sp = SurveyPoint(name = "手动起点", north = sn, east = se, elevation = etStartElev.text.toString().toDoubleOrNull() ?: 0.0)
                    val ep = SurveyPoint(name = "手动终点", north = en, east = ee, elevation = etEndElev.text.toString().toDoubleOrNull() ?: 0.0)
                    setLine(sp, ep)
                } else {
                    Toast.makeText(requireContext(), "请输入有效的起点和终点坐标", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Clearing the binding matches the view lifetime. Coroutines started on viewLifecycleOwner are
     * cancelled with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
