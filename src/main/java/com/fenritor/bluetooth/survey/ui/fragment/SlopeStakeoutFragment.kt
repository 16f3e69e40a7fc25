/*
 * Drives a live road-slope stakeout screen. It loads slope parameters and a centreline baseline
 * from fragment arguments or SharedPreferences. For each RTK state from the shared RtkViewModel,
 * it converts the position to plane coordinates, projects it onto the baseline as a signed
 * perpendicular offset, and asks SlopeCalculator for the design offset, design elevation and
 * fill/cut. Results appear only under an RTK fixed solution, coloured against 2 cm and 5 cm
 * tolerances, with text guidance and sound feedback. One dialog writes edited parameters back to
 * the same preference keys; another stores the current position as a SurveyPoint through
 * SurveyDatabase.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.databinding.FragmentSlopeStakeoutBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.SurveyPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.road.SlopeCalculator
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 边坡放样Fragment
 * 实时显示设计高和方向引导
 */
class SlopeStakeoutFragment : Fragment() {

    /**
     * Backing field for the view binding; it is non-null only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentSlopeStakeoutBinding? = null
    /**
     * Throws if read outside the view lifetime, so every UI update must run while the view exists;
     * the observer below is tied to viewLifecycleOwner for that reason.
     */
    private val binding get() = _binding!!

    /**
     * Uses the process-wide instance from RtkViewModel.getInstance rather than a fragment-scoped
     * ViewModel, so this screen reads the same rtkState stream as the rest of the app.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Stays null until the IO coroutine in loadTransformConfig finishes; until then positions pass
     * through currentPositionToPlane unconverted.
     */
    private var transformConfig: TransformConfig? = null

    // 边坡参数
    private var slopeParams = SlopeCalculator.SlopeParams()

    // 基准线参数
    private var baselineNorth = 0.0
    /**
     * Baseline north, east and azimuth only mean something once hasBaseline is true; every offset
     * calculation checks that flag first.
     */
    private var baselineEast = 0.0
    /**
     * Degrees clockwise from north, as the dialog hint states; calcOffsetFromBaseline converts it
     * to radians.
     */
    private var baselineAzimuth = 0.0  // 路线方位角
    /**
     * Set by loadBaseline or by the edit dialog, and never cleared again while the fragment
     * exists.
     */
    private var hasBaseline = false

    // 放样验收阈值（米）
    private val GOOD_THRESHOLD = 0.020    // <2cm 绿色
    /**
     * GOOD_THRESHOLD also serves as the "arrived" tolerance in buildDirectionGuide, so changing it
     * moves the green band and the arrival message together.
     */
    private val WARNING_THRESHOLD = 0.050 // 2~5cm 黄色，>5cm 红色

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before onViewCreated, because every helper called there reads
        // binding.
        _binding = FragmentSlopeStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialised before observeViewModel starts, because each state update can trigger
        // arrival feedback.
        SoundManager.init(requireContext().applicationContext)

        // The transform loads asynchronously, while slope parameters and baseline load
        // synchronously. The first RTK emissions can therefore use the new parameters but still
        // show raw latitude/longitude.
        loadTransformConfig()
        loadSlopeParams()
        loadBaseline()
        setupButtons()
        observeViewModel()
        updateParamsDisplay()
    }

    /**
     * 加载坐标转换配置
     */
    private fun loadTransformConfig() {
        // Runs on the IO dispatcher because the DAO lookup blocks. The launch is tied to the view
        // lifecycle, so it is cancelled if the view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val prefs = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            // -1 means no active configuration was chosen; the database is queried only for a real
            // id.
            val configId = prefs.getLong("active_config_id", -1L)
            if (configId != -1L) {
                val db = SurveyDatabase.getInstance(requireContext())
                // A missing row leaves transformConfig unchanged rather than resetting it.
                db.transformConfigDao().getById(configId)?.let {
                    transformConfig = it
                }
            }
        }
    }

    /**
     * 加载边坡参数
     */
    private fun loadSlopeParams() {
        // Each getFloat default is used when the key is absent, which gives a first-run profile of
        // slope 1:1.5, 10 m road, 5 m slope and single-stage.
        val prefs = requireContext().getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE)
        slopeParams = SlopeCalculator.SlopeParams(
            slopeRatio = prefs.getFloat("slope_ratio", 1.5f).toDouble(),
            halfWidth = prefs.getFloat("road_width", 10.0f).toDouble() / 2.0,
            roadElevation = prefs.getFloat("road_height", 0.0f).toDouble(),
            slopeHeight = prefs.getFloat("slope_height", 5.0f).toDouble(),
            stepHeight = prefs.getFloat("step_height", 0.0f).toDouble(),
            stepWidth = prefs.getFloat("step_width", 2.0f).toDouble(),
            isLeftSide = prefs.getBoolean("is_left_side", false)
        )
    }

    /**
     * 加载基准线参数（从参数或SharedPreferences）
     */
    private fun loadBaseline() {
        val args = arguments
        // Fragment arguments take priority over stored preferences; stored values are consulted
        // only when no baseline_north argument was passed.
        if (args != null && args.containsKey("baseline_north")) {
            baselineNorth = args.getDouble("baseline_north")
            baselineEast = args.getDouble("baseline_east")
            baselineAzimuth = args.getDouble("baseline_azimuth")
            hasBaseline = true
        } else {
            // 尝试从SharedPreferences读取
            val prefs = requireContext().getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE)
            // North and east are stored as strings so full Double precision survives, since
            // SharedPreferences has no double type and a Float would round large grid coordinates.
            // An unparsable string falls back to 0.0 but still marks the baseline as present.
            if (prefs.contains("baseline_north")) {
                baselineNorth = prefs.getString("baseline_north", null)?.toDoubleOrNull() ?: 0.0
                baselineEast = prefs.getString("baseline_east", null)?.toDoubleOrNull() ?: 0.0
                baselineAzimuth = prefs.getFloat("baseline_azimuth", 0f).toDouble()
                hasBaseline = true
            }
        }
    }

    private fun setupButtons() {
        // 编辑参数
        binding.btnEditParams.setOnClickListener {
            showEditParamsDialog()
        }

        // 保存点
        binding.btnSavePoint.setOnClickListener {
            saveSlopeStakePoint()
        }

        // 查看记录
        binding.btnViewRecords.setOnClickListener {
            // Opens the point list as a separate activity, so points saved here are seen there
            // through the shared database.
            val intent = android.content.Intent(requireContext(), com.fenritor.bluetooth.survey.ui.PointLibraryActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * 编辑边坡参数对话框
     */
    private fun showEditParamsDialog() {
        val context = requireContext()

        // The form is built in code. Each field is pre-filled from the current slopeParams and
        // baseline so that pressing Save without edits keeps the values.
        val container = android.widget.LinearLayout(context).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // 坡率
        val tilSlopeRatio = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "坡率 (1:m，如 1.5)"
        }
        val etSlopeRatio = android.widget.EditText(tilSlopeRatio.context).apply {
            setText(slopeParams.slopeRatio.toString())
        }
        tilSlopeRatio.addView(etSlopeRatio)
        container.addView(tilSlopeRatio)

        // 路面宽度
        val tilRoadWidth = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "路面宽度 (m，全宽)"
        }
        val etRoadWidth = android.widget.EditText(tilRoadWidth.context).apply {
            // The dialog edits full width, so a halfWidth of 5.0 is shown as 10.0.
            setText((slopeParams.halfWidth * 2).toString())
        }
        tilRoadWidth.addView(etRoadWidth)
        container.addView(tilRoadWidth)

        // 路面设计高
        val tilRoadHeight = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "路面设计高程 (m)"
        }
        val etRoadHeight = android.widget.EditText(tilRoadHeight.context).apply {
            setText(slopeParams.roadElevation.toString())
        }
        tilRoadHeight.addView(etRoadHeight)
        container.addView(tilRoadHeight)

        // 边坡高度
        val tilSlopeHeight = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "边坡高度 (m)"
        }
        val etSlopeHeight = android.widget.EditText(tilSlopeHeight.context).apply {
            setText(slopeParams.slopeHeight.toString())
        }
        tilSlopeHeight.addView(etSlopeHeight)
        container.addView(tilSlopeHeight)

        // 单级限高（多级边坡）
        val tilStepHeight = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "单级限高 (m，0=单级边坡)"
        }
        val etStepHeight = android.widget.EditText(tilStepHeight.context).apply {
            setText(slopeParams.stepHeight.toString())
        }
        tilStepHeight.addView(etStepHeight)
        container.addView(tilStepHeight)

        // 平台宽度（多级边坡）
        val tilStepWidth = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "平台宽度 (m，多级边坡用)"
        }
        val etStepWidth = android.widget.EditText(tilStepWidth.context).apply {
            setText(slopeParams.stepWidth.toString())
        }
        tilStepWidth.addView(etStepWidth)
        container.addView(tilStepWidth)

        // 基准线参数（手动输入）
        val tilBaseN = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "中线基准点 N（可选）"
        }
        val etBaseN = android.widget.EditText(tilBaseN.context).apply {
            // Baseline fields are blank when no baseline exists; leaving them blank on Save keeps
            // hasBaseline false.
            setText(if (hasBaseline) String.format("%.4f", baselineNorth) else "")
        }
        tilBaseN.addView(etBaseN)
        container.addView(tilBaseN)

        val tilBaseE = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "中线基准点 E（可选）"
        }
        val etBaseE = android.widget.EditText(tilBaseE.context).apply {
            setText(if (hasBaseline) String.format("%.4f", baselineEast) else "")
        }
        tilBaseE.addView(etBaseE)
        container.addView(tilBaseE)

        val tilBaseAz = com.google.android.material.textfield.TextInputLayout(context).apply {
            hint = "中线方位角 (°，0=北)"
        }
        val etBaseAz = android.widget.EditText(tilBaseAz.context).apply {
            // Azimuth shows 0 rather than blank when there is no baseline, matching the 0.0
            // fallback used on Save.
            setText(if (hasBaseline) String.format("%.4f", baselineAzimuth) else "0")
        }
        tilBaseAz.addView(etBaseAz)
        container.addView(tilBaseAz)

        AlertDialog.Builder(context)
            .setTitle("边坡参数设置")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val slopeRatio = etSlopeRatio.text.toString().toDoubleOrNull() ?: 1.5
                // An unparsable entry falls back to the first-run default, not to the previous
                // value. Clearing the width field therefore resets it to 10 m, giving a half width
                // of 5 m.
                val roadWidth = etRoadWidth.text.toString().toDoubleOrNull() ?: 10.0
                val roadHeight = etRoadHeight.text.toString().toDoubleOrNull() ?: 0.0
                val slopeHeight = etSlopeHeight.text.toString().toDoubleOrNull() ?: 5.0
                val stepHeight = etStepHeight.text.toString().toDoubleOrNull() ?: 0.0
                val stepWidth = etStepWidth.text.toString().toDoubleOrNull() ?: 2.0
                // Baseline N and E have no default: null means "not entered" and is tested below.
                val baseN = etBaseN.text.toString().toDoubleOrNull()
                val baseE = etBaseE.text.toString().toDoubleOrNull()
                val baseAz = etBaseAz.text.toString().toDoubleOrNull() ?: 0.0

                // This dialog keeps the current side setting, since it has no field for it.
                slopeParams = SlopeCalculator.SlopeParams(
                    slopeRatio = slopeRatio,
                    halfWidth = roadWidth / 2.0,
                    roadElevation = roadHeight,
                    slopeHeight = slopeHeight,
                    stepHeight = stepHeight,
                    stepWidth = stepWidth,
                    isLeftSide = slopeParams.isLeftSide
                )

                // The baseline is replaced only when both N and E parse; if either is blank or
                // invalid, the earlier baseline, including its azimuth, is kept unchanged.
                if (baseN != null && baseE != null) {
                    baselineNorth = baseN
                    baselineEast = baseE
                    baselineAzimuth = baseAz
                    hasBaseline = true
                }

                // Persisting before refreshing the labels means a later visit to this screen
                // reloads exactly what is now displayed.
                saveSlopeParams()
                updateParamsDisplay()
                Toast.makeText(context, "边坡参数已保存", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun dpToPx(dp: Int): Int {
        // The result is truncated, so 20 dp at density 2.625 gives 52 px rather than 53.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun saveSlopeParams() {
        val prefs = requireContext().getSharedPreferences("slope_stakeout", Context.MODE_PRIVATE)
        // The keys mirror loadSlopeParams and loadBaseline, so any rename must be made in both
        // places. apply() writes asynchronously without blocking the click handler.
        prefs.edit().apply {
            putFloat("slope_ratio", slopeParams.slopeRatio.toFloat())
            putFloat("road_width", (slopeParams.halfWidth * 2).toFloat())
            putFloat("road_height", slopeParams.roadElevation.toFloat())
            putFloat("slope_height", slopeParams.slopeHeight.toFloat())
            putFloat("step_height", slopeParams.stepHeight.toFloat())
            putFloat("step_width", slopeParams.stepWidth.toFloat())
            putBoolean("is_left_side", slopeParams.isLeftSide)
            // Baseline keys are written only when a baseline exists, so a previously stored
            // baseline is never overwritten with zeros.
            if (hasBaseline) {
                putString("baseline_north", baselineNorth.toString())
                putString("baseline_east", baselineEast.toString())
                putFloat("baseline_azimuth", baselineAzimuth.toFloat())
            }
            // Nothing in this class reads this flag.
            putBoolean("active", true)
        }.apply()
    }

    /**
     * 更新参数显示
     */
    private fun updateParamsDisplay() {
        // toeOffset is read from SlopeParams itself rather than computed here, so it always
        // reflects the params object just built.
        binding.tvSlopeRatio.text = String.format("坡率: 1:%.2f", slopeParams.slopeRatio)
        binding.tvHalfWidth.text = String.format("半宽: %.2fm", slopeParams.halfWidth)
        binding.tvRoadElevation.text = String.format("路面高: %.3fm", slopeParams.roadElevation)
        binding.tvSlopeHeight.text = String.format("边坡高: %.2fm", slopeParams.slopeHeight)
        binding.tvToeOffset.text = String.format("坡脚偏距: %.2fm", slopeParams.toeOffset)
        binding.tvSide.text = String.format("侧别: %s", if (slopeParams.isLeftSide) "左侧" else "右侧")

        // 显示多级边坡信息
        if (slopeParams.stepHeight > 0 && slopeParams.slopeHeight > slopeParams.stepHeight) {
            binding.tvStepInfo.text = String.format("多级边坡：单级限高 %.1fm，平台宽 %.1fm", slopeParams.stepHeight, slopeParams.stepWidth)
        } else {
            binding.tvStepInfo.text = "单级边坡"
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts on return, so
            // no binding writes happen in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest drops unfinished handling of an older state when a newer one
                // arrives; both updates read the same state snapshot.
                viewModel.rtkState.collectLatest { state ->
                    updateCurrentPosition(state)
                    updateSlopeOffset(state)
                }
            }
        }
    }

    private fun updateCurrentPosition(state: RtkState) {
        val pos = state.position
        // Only RTK_FIXED counts as fixed; float or single solutions get the non-fixed colour.
        val isFixed = state.rtkStatus?.fixType == FixType.RTK_FIXED

        binding.tvFixStatus.text = "状态: ${state.rtkStatus?.fixType?.displayName ?: "--"}"
        binding.tvFixStatus.setTextColor(
            if (isFixed) android.graphics.Color.parseColor("#4CAF50")
            else android.graphics.Color.parseColor("#F44336")
        )

        // A position at exactly 0,0 latitude/longitude is treated as "no position", the same test
        // used in updateSlopeOffset and saveSlopeStakePoint.
        if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
            val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
            // This repeats the test inside currentPositionToPlane, so the labels switch to grid
            // format exactly when the conversion really happened.
            val hasTransform = transformConfig != null && transformConfig!!.centralMeridian != 0.0

            if (hasTransform) {
                binding.tvCurrentNorth.text = String.format("N: %.4f", plane[0])
                binding.tvCurrentEast.text = String.format("E: %.4f", plane[1])
                binding.tvCurrentHeight.text = String.format("H: %.3f", plane[2])
            } else {
                // Without a transform the array holds degrees, so eight decimals are shown instead
                // of the four used for metres.
                binding.tvCurrentNorth.text = String.format("N: %.8f", pos.latitude)
                binding.tvCurrentEast.text = String.format("E: %.8f", pos.longitude)
                binding.tvCurrentHeight.text = String.format("H: %.3f", pos.altitude)
            }
        } else {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
        }
    }

    private fun updateSlopeOffset(state: RtkState) {
        // Early returns leave the offset and elevation labels showing the last computed values;
        // only tvPositionType is rewritten for the waiting cases.
        val pos = state.position ?: return
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // 状态门禁
        if (state.rtkStatus?.fixType != FixType.RTK_FIXED) {
            binding.tvPositionType.text = "等待RTK固定解..."
            return
        }

        val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        val curNorth = plane[0]
        val curEast = plane[1]
        val curHeight = plane[2]

        if (!hasBaseline) {
            binding.tvPositionType.text = "请先设置中线基准点"
            return
        }

        // 计算相对偏距（带符号）
        val offsetSigned = calcOffsetFromBaseline(curNorth, curEast)
        // The sign tells the side of the centreline: positive is to the right when facing along
        // the baseline azimuth. The calculator below receives only the magnitude.
        binding.tvCurrentOffset.text = String.format("当前偏距: %+.3fm", offsetSigned)

        // 计算边坡放样
        val absOffset = kotlin.math.abs(offsetSigned)
        // The side of the slope comes from slopeParams.isLeftSide, not from the sign of
        // offsetSigned, so the calculator is always given the configured side.
        val result = SlopeCalculator.calcSlopeStakeout(
            currentOffset = absOffset,
            currentElevation = curHeight,
            params = slopeParams
        )

        // 设计偏距
        binding.tvDesignOffset.text = String.format("%.3f m", result.offset)
        // Colour reflects how far the current offset is from the design offset. For example,
        // design 12.500 and current 12.465 differ by 0.035, which gives yellow.
        binding.tvDesignOffset.setTextColor(getOffsetColor(kotlin.math.abs(result.offset - absOffset)))

        // 位置类型
        binding.tvPositionType.text = buildString {
            append(result.positionType.displayName)
            if (result.stepInfo.isNotEmpty()) append(" · ${result.stepInfo}")
        }

        // 当前位置相对中线
        binding.tvDistToCenter.text = String.format("%.3fm", absOffset)
        binding.tvDistToCenter.setTextColor(getOffsetColor(kotlin.math.abs(result.offset - absOffset)))

        // 距坡脚
        binding.tvDistToToe.text = String.format("%+.3fm", result.distToToe)
        // Distance to toe is coloured by its own magnitude, independent of the design-offset
        // difference used above.
        binding.tvDistToToe.setTextColor(getOffsetColor(kotlin.math.abs(result.distToToe)))

        // 填挖方
        binding.tvFillCut.text = SlopeCalculator.formatFillCut(result.fillCut)
        binding.tvFillCut.setTextColor(
            when {
                // Within 2 mm of design elevation counts as on grade, the same 0.002 tolerance
                // used in buildDirectionGuide.
                kotlin.math.abs(result.fillCut) < 0.002 -> android.graphics.Color.parseColor("#4CAF50")
                result.fillCut > 0 -> android.graphics.Color.parseColor("#2196F3") // 填方=蓝
                else -> android.graphics.Color.parseColor("#FF5722") // 挖方=橙
            }
        )

        // 高程
        binding.tvDesignElevation.text = String.format("设计高: %.3fm", result.designElevation)
        binding.tvSurveyedElevation.text = String.format("实测高: %.3fm", result.surveyedElevation)

        // 方向引导
        binding.tvDirectionGuide.text = buildDirectionGuide(result, offsetSigned)

        // 声音反馈
        val distanceToDesign = kotlin.math.abs(result.offset - absOffset)
        // Called on every fixed-solution update with the lateral miss in metres; any throttling is
        // left to SoundManager.
        SoundManager.triggerArriveFeedback(distanceToDesign)
    }

    /**
     * 计算相对于基准线的偏距（带符号）
     */
    private fun calcOffsetFromBaseline(curN: Double, curE: Double): Double {
        // Rotates the baseline-relative vector into a frame whose axis runs along the azimuth and
        // keeps only the cross-line component. With azimuth 90° (heading east), a point 3 m north
        // gives -3: left of the line.
        val azRad = Math.toRadians(baselineAzimuth)
        val dN = curN - baselineNorth
        val dE = curE - baselineEast

        // 旋转到局部坐标系
        val localY = -dN * kotlin.math.sin(azRad) + dE * kotlin.math.cos(azRad)
        // The along-line component is never computed, so chainage is not checked; a point far
        // ahead on the same line still yields 0.
        return localY
    }

    /**
     * 构建方向引导文字
     */
    private fun buildDirectionGuide(result: SlopeCalculator.SlopeResult, offsetSigned: Double): String {
        val absOffset = kotlin.math.abs(offsetSigned)
        // Positive diff means the design line lies farther from the centreline than the rover. For
        // example, design 12.5 and current 12.0 give diff 0.5 and "外移 0.500m".
        val diff = result.offset - absOffset
        // The side word comes from the configured side, not from which side of the baseline the
        // rover is currently on.
        val direction = if (slopeParams.isLeftSide) "左" else "右"

        val lateralGuide = when {
            // A miss under 2 cm reports arrival. That is the same band that colours the offsets
            // green, so the text and the colours agree.
            kotlin.math.abs(diff) < GOOD_THRESHOLD -> "✓ 已到位"
            diff > 0 -> String.format("%s侧 外移 %.3fm", direction, diff)
            else -> String.format("%s侧 内移 %.3fm", direction, -diff)
        }

        val heightGuide = when {
            kotlin.math.abs(result.fillCut) < 0.002 -> "高程已到设计"
            result.fillCut > 0 -> String.format("需填 %.3fm", result.fillCut)
            else -> String.format("需挖 %.3fm", -result.fillCut)
        }

        // Two lines: lateral guidance first, then height guidance.
        return "$lateralGuide\n$heightGuide"
    }

    private fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        val config = transformConfig
        // A zero central meridian is treated as "no usable projection". In that case the array
        // holds latitude, longitude and altitude in the north, east and height slots.
        return if (config != null && config.centralMeridian != 0.0) {
            viewModel.getShiftedPlanePosition(lat, lon, alt, config)
        } else {
            doubleArrayOf(lat, lon, alt)
        }
    }

    /**
     * Takes an absolute miss in metres. For example, 0.015 gives green, 0.035 gives yellow, and
     * 0.050 or more gives red.
     */
    private fun getOffsetColor(offset: Double): Int {
        return when {
            offset < GOOD_THRESHOLD -> android.graphics.Color.parseColor("#4CAF50")    // 绿色 <2cm
            offset < WARNING_THRESHOLD -> android.graphics.Color.parseColor("#FFC107")  // 黄色 2~5cm
            else -> android.graphics.Color.parseColor("#F44336")                          // 红色 >5cm
        }
    }

    /**
     * 保存边坡放样点
     */
    private fun saveSlopeStakePoint() {
        // Reads a single snapshot of the state flow; the position stored later is the one captured
        // here, even if the rover moves while the dialog is open.
        val state = viewModel.rtkState.value
        val pos = state.position ?: run {
            Toast.makeText(requireContext(), "当前无有效定位", Toast.LENGTH_SHORT).show()
            return
        }

        if (pos.latitude == 0.0 && pos.longitude == 0.0) {
            Toast.makeText(requireContext(), "当前无有效定位", Toast.LENGTH_SHORT).show()
            return
        }

        // 状态门禁
        if (state.rtkStatus?.fixType != FixType.RTK_FIXED) {
            Toast.makeText(requireContext(), "请等待RTK固定解", Toast.LENGTH_SHORT).show()
            return
        }

        val plane = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
        val curN = plane[0]
        val curE = plane[1]
        val curH = plane[2]

        // 计算偏距
        val absOffset = if (hasBaseline) {
            kotlin.math.abs(calcOffsetFromBaseline(curN, curE))
        } else 0.0

        // Runs the same calculation as the live screen, but only for the preview text; none of its
        // fields are copied into the saved point.
        val result = SlopeCalculator.calcSlopeStakeout(absOffset, curH, slopeParams)

        // 弹出输入对话框
        val editText = EditText(requireContext()).apply {
            hint = "点名"
            // The default name uses the last five digits of the millisecond clock, so a clock
            // ending in 12345 gives SLOPE_12345. Names can repeat across long sessions.
            setText("SLOPE_${System.currentTimeMillis() % 100000}")
        }
        val container = android.widget.LinearLayout(requireContext()).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 24)
            addView(editText)

            // 填挖方显示
            val infoText = TextView(requireContext()).apply {
                text = String.format("偏距: %.3fm\n设计高: %.3fm\n实测高: %.3fm\n填挖: %s",
                    absOffset, result.designElevation, result.surveyedElevation,
                    SlopeCalculator.formatFillCut(result.fillCut))
                setPadding(0, 16, 0, 0)
            }
            addView(infoText)
        }

        AlertDialog.Builder(requireContext())
            .setTitle("采集坡位桩")
            .setView(container)
            .setPositiveButton("保存") { _, _ ->
                val pointName = editText.text.toString().ifEmpty {
                    "SLOPE_${System.currentTimeMillis() % 100000}"
                }

                // Stores both geodetic and plane coordinates. Without a transform, north and east
                // hold the same degrees as latitude and longitude.
                val point = SurveyPoint(
                    name = pointName,
                    remark = "边坡桩",
                    latitude = pos.latitude,
                    longitude = pos.longitude,
                    altitude = pos.altitude,
                    north = plane[0],
                    east = plane[1],
                    elevation = curH,
                    fixType = pos.fixType.displayName,
                    satellites = pos.satellitesUsed,
                    hdop = pos.hdop,
                    accuracy = pos.latError,
                    timestamp = System.currentTimeMillis()
                )

                viewLifecycleOwner.lifecycleScope.launch {
                    // The insert runs on IO, and its returned id is checked back on the main
                    // thread before any UI feedback.
                    val id = withContext(Dispatchers.IO) {
                        SurveyDatabase.getInstance(requireContext())
                            .surveyPointDao().insert(point)
                    }
                    // A non-positive id shows no toast and plays no beep, so the user gets no
                    // message in that case.
                    if (id > 0) {
                        Toast.makeText(requireContext(), "已保存: $pointName", Toast.LENGTH_SHORT).show()
                        SoundManager.playCollectBeep()
                    }
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy; any later binding access throws, which
        // is why all collectors are bound to viewLifecycleOwner.
        _binding = null
    }
}
