/*
 * Collects RTK fixed-solution epochs for a control point at a set interval, feeds them to a
 * ControlPointCalculator, shows live mean, spread and maximum residual, and saves one record to
 * the survey database when collection ends. Starting clears the calculator, sets isCollecting,
 * takes one epoch at once and posts collectRunnable and timerRunnable on a main-thread Handler.
 * collectRunnable reposts itself until the calculator holds targetEpochCount epochs, then stops.
 * isCollecting is shared by both runnables and the view-model observer, which refreshes the live
 * position only while idle. Parameters come from fragment arguments first, then the
 * "control_survey" preferences.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.databinding.FragmentControlPointSurveyBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.ControlPointRecord
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.road.ControlPointCalculator
import com.fenritor.bluetooth.survey.ui.ControlPointResultActivity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * 控制点测量界面
 *
 * 按设定间隔采集RTK固定解历元，计算均值、标准差与最大残差，并保存记录。
 */
class ControlPointSurveyFragment : Fragment() {

    private var _binding: FragmentControlPointSurveyBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    val binding get() = _binding!!

    private val viewModel: RtkViewModel by lazy {
        // Lazy because requireActivity only works once the fragment is attached.
        RtkViewModel.getInstance(requireActivity().application)
    }

    private val calculator = ControlPointCalculator()
    /**
     * A fragment field, so it outlives view recreation; onViewCreated uses it to resume a running
     * collection.
     */
    private var isCollecting = false
    /**
     * Filled from an IO coroutine in loadTransformConfig; while it is still null,
     * currentPositionToPlane returns raw latitude, longitude and altitude.
     */
    private var transformConfig: TransformConfig? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Wall-clock milliseconds at start, used for the elapsed-time display and passed to
     * buildRecord.
     */
    private var startTime = 0L

    // 默认参数 / Default parameters
    private var pointName = "CP01"
    private var mode = "控制点"
    private var targetEpochCount = 60
    private var sampleIntervalSec = 5 // 采样间隔（秒）
    private var cutoffAngle = 15 // 截止高度角（度）

    /**
     * Fixed when the fragment is constructed, so every record saved by this instance carries the
     * same key across repeated collections.
     */
    private val sessionKey = System.currentTimeMillis().toString()

    /** 采集触发：按间隔自动采集 */
    private val collectRunnable = object : Runnable {
        override fun run() {
            // Returning without reposting ends the loop once collection has been turned off.
            if (!isCollecting) return
            collectOneEpoch()
            // Skipped epochs do not raise size(), so they extend the run; with 60 epochs at 5 s
            // and none skipped, the last one lands 295 s after the immediate first epoch.
            if (calculator.size() >= targetEpochCount) {
                stopCollection(autoStop = true)
                return
            }
            handler.postDelayed(this, sampleIntervalSec * 1000L)
        }
    }

    /** 计时 Runnable */
    private val timerRunnable = object : Runnable {
        override fun run() {
            if (!isCollecting) return
            val elapsed = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            binding.tvElapsedTime.text = "已用时: ${elapsed}s"
            // Estimate that ignores skipped epochs; for example, 12 of 60 collected at 5 s gives
            // (60 − 12) × 5 = 240 s.
            val remaining = (targetEpochCount - calculator.size()) * sampleIntervalSec
            binding.tvRemainingTime.text = "剩余: ~${remaining}s"
            handler.postDelayed(this, 1000L)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentControlPointSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SoundManager.init(requireContext().applicationContext)
        loadTransformConfig()
        loadParams()
        setupButtons()
        observeViewModel()
        updateParamsDisplay()
        // onDestroyView removed both callbacks but left isCollecting true, so a recreated view
        // restores the button states and restarts both loops here.
        if (isCollecting) {
            binding.btnStart.isEnabled = false
            binding.btnStart.text = "采集中..."
            binding.btnStop.isEnabled = true
            binding.btnEditParams.isEnabled = false
            updateProgress()
            handler.postDelayed(collectRunnable, sampleIntervalSec * 1000L)
            handler.post(timerRunnable)
        }
    }

    private fun loadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val prefs = requireContext().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            // -1 means no active configuration is stored, and transformConfig then stays null.
            val activeId = prefs.getLong("active_config_id", -1L)
            if (activeId != -1L) {
                transformConfig = SurveyDatabase.getInstance(requireContext())
                    .transformConfigDao().getById(activeId)
            }
        }
    }

    private fun loadParams() {
        val args = arguments
        val prefs = requireContext().getSharedPreferences("control_survey", Context.MODE_PRIVATE)
        // 优先使用传入的参数，其次使用已保存的设置
        pointName = args?.getString("point_name")
            ?: prefs.getString("point_name", "CP01") ?: "CP01"
        mode = args?.getString("control_mode")
            ?: prefs.getString("mode", "控制点") ?: "控制点"
        // If arguments exist but lack the key, getInt falls back to the stored preference; a
        // result of 0 or less becomes 60.
        targetEpochCount = (args?.getInt("epoch_count", prefs.getInt("epoch_count", 0))
            ?: prefs.getInt("epoch_count", 0)).let { if (it <= 0) 60 else it }
        // Same precedence as the epoch count; 0 or a negative value becomes 5 seconds.
        sampleIntervalSec = (args?.getInt("interval_sec", prefs.getInt("interval_sec", 5))
            ?: prefs.getInt("interval_sec", 5)).let { if (it <= 0) 5 else it }
        // The cutoff angle is taken only from preferences, never from arguments.
        cutoffAngle = prefs.getInt("cutoff_deg", 15)
    }

    private fun setupButtons() {
        binding.btnEditParams.setOnClickListener {
            showEditParamsDialog()
        }

        binding.btnStart.setOnClickListener {
            // Blocks a second start, which would otherwise clear the calculator and post duplicate
            // runnables.
            if (isCollecting) {
                Toast.makeText(requireContext(), "正在采集中", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            startCollection()
        }

        binding.btnStop.setOnClickListener {
            if (!isCollecting) return@setOnClickListener
            stopCollection(autoStop = false)
        }
    }

    private fun showEditParamsDialog() {
        val ctx = requireContext()
        val dialogView = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // Padding is given in dp and converted with the screen density.
            setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(8))
        }

        // 点名
        val tilName = TextInputLayout(ctx).apply {
            hint = "控制点点名"
        }
        val etName = EditText(tilName.context).apply { setText(pointName) }
        tilName.addView(etName)
        dialogView.addView(tilName)

        // 目标历元数
        val etEpoch = addInput(ctx, dialogView, "目标历元数", targetEpochCount.toString())
        // 采样间隔
        val etInterval = addInput(ctx, dialogView, "采样间隔（秒）", sampleIntervalSec.toString())
        // 截止高度角
        val etCutoff = addInput(ctx, dialogView, "截止高度角（度）", cutoffAngle.toString())

        // 模式选择
        val modes = arrayOf("静态测量", "快速静态", "动态测量", "控制点")
        val tvMode = TextView(ctx).apply {
            text = "当前模式: $mode"
            textSize = 14f
            setTextColor(ContextCompat.getColor(ctx, com.fenritor.bluetooth.R.color.primary_variant))
            setPadding(0, dpToPx(12), 0, 0)
        }
        dialogView.addView(tvMode)

        AlertDialog.Builder(ctx)
            .setTitle("控制点测量参数")
            .setView(dialogView)
            .setSingleChoiceItems(modes, modes.indexOf(mode)) { _, which ->
                mode = modes[which]
                tvMode.text = "当前模式: $mode"
            }
            .setPositiveButton("确定") { _, _ ->
                pointName = etName.text.toString().ifEmpty { "CP01" }
                // Empty or non-numeric text falls back to 60, and values below 1 are raised to 1.
                targetEpochCount = etEpoch.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 60
                sampleIntervalSec = etInterval.text.toString().toIntOrNull()?.coerceAtLeast(1) ?: 5
                // Clamped to 0–90 degrees, so "120" becomes 90; text that does not parse gives 15.
                cutoffAngle = etCutoff.text.toString().toIntOrNull()?.coerceIn(0, 90) ?: 15
                saveParams()
                updateParamsDisplay()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun addInput(ctx: Context, parent: LinearLayout, hint: String, value: String): EditText {
        val til = TextInputLayout(ctx).apply { this.hint = hint }
        val et = EditText(til.context).apply {
            setText(value)
            // The decimal flag lets the user type "2.5", which toIntOrNull rejects, so the field
            // falls back to its default.
            inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        til.addView(et)
        parent.addView(til)
        return et
    }

    private fun saveParams() {
        requireContext().getSharedPreferences("control_survey", Context.MODE_PRIVATE).edit().apply {
            putString("point_name", pointName)
            putString("mode", mode)
            putInt("epoch_count", targetEpochCount)
            putInt("interval_sec", sampleIntervalSec)
            putInt("cutoff_deg", cutoffAngle)
            putBoolean("active", true)
        }.apply()
    }

    private fun updateParamsDisplay() {
        binding.tvPointName.text = "点名: $pointName"
        binding.tvMode.text = "模式: $mode"
        binding.tvTargetEpoch.text = "目标历元: $targetEpochCount"
        binding.tvInterval.text = "间隔: ${sampleIntervalSec}s"
    }

    /** 开始采集 */
    private fun startCollection() {
        val state = viewModel.rtkState.value
        // The fix type is read from rtkStatus, not from the position object.
        if (state.rtkStatus?.fixType != FixType.RTK_FIXED) {
            Toast.makeText(requireContext(), "请等待RTK固定解后再开始采集", Toast.LENGTH_SHORT).show()
            return
        }

        // Clearing first keeps epochs from an earlier run out of this run's statistics.
        calculator.clear()
        isCollecting = true
        startTime = System.currentTimeMillis()

        binding.btnStart.isEnabled = false
        binding.btnStart.text = "采集中..."
        binding.btnStop.isEnabled = true
        binding.btnEditParams.isEnabled = false

        // 立即采集第一个历元
        collectOneEpoch()
        // 按间隔定时采集
        handler.postDelayed(collectRunnable, sampleIntervalSec * 1000L)
        handler.post(timerRunnable)

        SoundManager.playBeep()
        Toast.makeText(requireContext(), "开始采集：目标 $targetEpochCount 历元，间隔 ${sampleIntervalSec}s", Toast.LENGTH_SHORT).show()
    }

    /** 采集单个历元 */
    private fun collectOneEpoch() {
        val state = viewModel.rtkState.value
        val pos = state.position
        // A null position, or one at exactly 0,0 latitude and longitude, counts as invalid and
        // shows a toast on every attempt.
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            Toast.makeText(requireContext(), "跳过无效历元", Toast.LENGTH_SHORT).show()
            return
        }

        // Epochs without a fixed solution are dropped silently; the stored fix name comes from
        // pos.fixType, while this check uses rtkStatus.
        if (state.rtkStatus?.fixType != FixType.RTK_FIXED) {
            return // RTK非固定解，跳过此历元
        }

        // Destructures the three-element array: plane N, E, H when a transform applies, otherwise
        // latitude, longitude and altitude.
        val (n, e, h) = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)

        val epoch = ControlPointRecord.Epoch(
            pos.latitude,
            pos.longitude,
            pos.altitude,
            n,
            e,
            h,
            pos.fixType.displayName,
            pos.satellitesUsed,
            pos.hdop,
            System.currentTimeMillis()
        )
        calculator.addEpoch(epoch)

        updateProgress()
        updateStatistics()
        SoundManager.playBeep() // 每历元提示音
    }

    /** 更新采集进度显示 */
    private fun updateProgress() {
        val count = calculator.size()
        binding.tvEpochCount.text = "$count / $targetEpochCount"
        // Integer percentage; for example, 12 of 60 gives 12 / 60 × 100 = 20.
        binding.progressBar.progress = (count.toFloat() / targetEpochCount * 100).toInt()
    }

    /** 更新实时统计 */
    private fun updateStatistics() {
        if (calculator.size() == 0) return

        // Recomputed over all stored epochs after each addition.
        val (mean, stddev, maxRes) = calculator.calculate()

        // 当前位置（实时更新）
        val state = viewModel.rtkState.value
        val pos = state.position
        if (pos != null) {
            val (n, e, h) = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
            binding.tvCurrentN.text = String.format("N: %.4f", n)
            binding.tvCurrentE.text = String.format("E: %.4f", e)
            binding.tvCurrentH.text = String.format("H: %.3f", h)
        }

        // 平均值
        binding.tvMeanN.text = String.format("%.4f", mean.north)
        binding.tvMeanE.text = String.format("%.4f", mean.east)
        binding.tvMeanH.text = String.format("%.3f", mean.elevation)

        // 标准差
        binding.tvStdH.text = String.format("水平σ: %.4fm", stddev.horizontal)

        // 最大残差
        binding.tvMaxResidual.text = String.format("最大残差: %.4fm", maxRes)

        // 状态
        val fixType = state.rtkStatus?.fixType
        binding.tvFixStatus.text = "状态: ${fixType?.displayName ?: "--"}"
        binding.tvFixStatus.setTextColor(
            if (fixType == FixType.RTK_FIXED) Color.parseColor("#4CAF50")
            else Color.parseColor("#F44336")
        )
    }

    /** 停止采集 */
    private fun stopCollection(autoStop: Boolean) {
        // Clearing the flag before removing callbacks makes any runnable still running return
        // without reposting.
        isCollecting = false
        handler.removeCallbacks(collectRunnable)
        handler.removeCallbacks(timerRunnable)

        binding.btnStart.isEnabled = true
        binding.btnStart.text = "开始采集"
        binding.btnStop.isEnabled = false
        binding.btnEditParams.isEnabled = true

        // With no epochs there is nothing to save, so the buttons are reset and no record is
        // built.
        if (calculator.size() == 0) {
            Toast.makeText(requireContext(), "未采集到有效历元", Toast.LENGTH_SHORT).show()
            return
        }

        // 构建并保存记录
        viewLifecycleOwner.lifecycleScope.launch {
            // The record is built on the main thread; only the insert runs on Dispatchers.IO.
            val record = calculator.buildRecord(
                pointName,
                mode,
                sessionKey,
                "默认工程",
                targetEpochCount,
                sampleIntervalSec,
                cutoffAngle,
                startTime,
                if (autoStop) "自动完成" else "手动停止"
            )

            val id = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).controlPointDao().insert(record)
            }

            // Only a positive row id counts as a successful insert; otherwise nothing further is
            // shown.
            if (id > 0) {
                // 播放收测提示音
                SoundManager.playCollectBeep()
                Toast.makeText(
                    requireContext(),
                    "${if (autoStop) "采集完成" else "已停止"}：共 ${calculator.size()} 历元，已保存",
                    Toast.LENGTH_SHORT
                ).show()

                // 显示结果
                showResultDialog(id, record)
            }
        }
    }

    /** 显示结果对话框 */
    private fun showResultDialog(recordId: Long, record: ControlPointRecord) {
        // msg is later used as a format string, so any % in the user-entered point name or mode is
        // doubled to print literally.
        val msg = """
            |控制点：${record.pointName.replace("%", "%%")}
            |模式：${record.mode.replace("%", "%%")}
            |───────────────
            |历元数：${record.epochCount} / ${record.targetEpochCount}
            |观测时长：${record.durationSec}s
            |───────────────
            |均值 N：%.4f m
            |均值 E：%.4f m
            |均值 H：%.3f m
            |───────────────
            |水平标准差：%.4f m
            |高程标准差：%.4f m
            |最大残差：%.4f m
        """.trimMargin()

        AlertDialog.Builder(requireContext())
            .setTitle("控制点测量结果")
            .setMessage(
                String.format(
                    msg,
                    record.meanNorth, record.meanEast, record.meanElevation,
                    record.stdHorizontal, record.stdElevation, record.maxResidual
                )
            )
            .setPositiveButton("查看详情") { _, _ ->
                // 跳转到结果页面
                val intent = Intent(requireContext(), ControlPointResultActivity::class.java).apply {
                    // Only the row id is passed; the result screen receives no other record data.
                    putExtra("record_id", recordId)
                }
                startActivity(intent)
            }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // While collecting, the live position and status are refreshed only by
            // updateStatistics on each accepted epoch, not by this collector.
            viewModel.rtkState.collectLatest { state ->
                if (!isCollecting) {
                    // 非采集状态，更新实时显示
                    val pos = state.position
                    val fixType = state.rtkStatus?.fixType
                    if (pos != null && (pos.latitude != 0.0 || pos.longitude != 0.0)) {
                        val (n, e, h) = currentPositionToPlane(pos.latitude, pos.longitude, pos.altitude)
                        binding.tvCurrentN.text = String.format("N: %.4f", n)
                        binding.tvCurrentE.text = String.format("E: %.4f", e)
                        binding.tvCurrentH.text = String.format("H: %.3f", h)
                    }
                    binding.tvFixStatus.text = "状态: ${fixType?.displayName ?: "--"}"
                    binding.tvFixStatus.setTextColor(
                        if (fixType == FixType.RTK_FIXED) Color.parseColor("#4CAF50")
                        else Color.parseColor("#F44336")
                    )
                }
            }
        }
    }

    /** 地理→平面；无有效转换参数时返回原始经纬度与高程 */
    fun currentPositionToPlane(lat: Double, lon: Double, alt: Double): DoubleArray {
        val config = transformConfig
        // A central meridian of 0.0 is treated as having no usable transform.
        if (config == null || config.centralMeridian == 0.0) {
            return doubleArrayOf(lat, lon, alt)
        }
        // Planar conversion is delegated to the view model using the active transform
        // configuration.
        return viewModel.getShiftedPlanePosition(lat, lon, alt, config)
    }

    /**
     * Truncates; for example, 20 dp at density 2.75 gives 55 px.
     */
    private fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing callbacks stops runnables from touching the binding after it is nulled;
        // isCollecting is left as is so onViewCreated can resume.
        handler.removeCallbacks(collectRunnable)
        handler.removeCallbacks(timerRunnable)
        _binding = null
    }
}
