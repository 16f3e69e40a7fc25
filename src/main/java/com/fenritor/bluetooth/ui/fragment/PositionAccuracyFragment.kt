/*
 * Plots incoming positions onto two scatter views and keeps a running count for each. Updates come
 * from the view model's rtkState flow, debounced by 500 ms. Positions with a zero latitude or
 * longitude are dropped, and the rest are throttled to at most one record per second. RTK fixed,
 * RTK float and DGPS fixes go to the fix plot, and every other fix type goes to the single-point
 * plot. The clear button resets both views and both counters together.
 */
package com.fenritor.bluetooth.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.databinding.FragmentPositionAccuracyBinding
import com.fenritor.bluetooth.model.FixType
import com.fenritor.bluetooth.model.NmeaPosition
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch

/**
 * 位置准确度测试Fragment
 *
 * 使用双组件散点图：
 * - 单点定位
 * - 固定解
 */
class PositionAccuracyFragment : Fragment() {

    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(requireActivity().application) }
    private var _binding: FragmentPositionAccuracyBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; it throws once _binding is cleared.
     */
    private val binding get() = _binding!!

    // 统计
    private var singlePointCount = 0
    /**
     * Counts RTK fixed, float and DGPS records together, matching what is added to fixScatterView.
     */
    private var fixedPointCount = 0

    // 防抖：上次记录时间
    private var lastRecordTime = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPositionAccuracyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        observePosition()
    }

    private fun setupButtons() {
        binding.btnClearPositions.setOnClickListener {
            binding.positionScatterView.clearPositions()
            binding.fixScatterView.clearPositions()
            singlePointCount = 0
            fixedPointCount = 0
            updateStats()
        }
    }

    /**
     * 观察位置数据
     */
    private fun observePosition() {
        // Scoped to the view lifecycle, so collection stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.rtkState
                .debounce(500)  // 500ms防抖
                .collect { state ->
                    val position = state.position
                    // A missing rtkStatus is treated as NO_FIX, so the point lands on the
                    // single-point plot.
                    val fixType = state.rtkStatus?.fixType ?: FixType.NO_FIX

                    // 过滤无效位置
                    if (position != null && isValidPosition(position)) {
                        recordPosition(position, fixType)
                    }
                }
        }
    }

    /**
     * 检查位置是否有效
     */
    private fun isValidPosition(position: NmeaPosition): Boolean {
        // Either coordinate being exactly 0.0 rejects the position, so (31.2, 0.0) is dropped.
        return position.latitude != 0.0 && position.longitude != 0.0
    }

    /**
     * 记录位置到散点图
     */
    private fun recordPosition(position: NmeaPosition, fixType: FixType) {
        // If one record is taken at 1000 ms, an update at 1800 ms is skipped because the 800 ms
        // gap is under RECORD_INTERVAL_MS.
        val now = System.currentTimeMillis()

        // 防抖：最小记录间隔
        if (now - lastRecordTime < RECORD_INTERVAL_MS) {
            return
        }
        // Updated only for accepted records, so skipped updates do not extend the wait.
        lastRecordTime = now

        when (fixType) {
            FixType.RTK_FIXED -> {
                // RTK固定解 - 记录到固定解散点图
                binding.fixScatterView.addPosition(position.latitude, position.longitude)
                fixedPointCount++
            }
            // Float and DGPS solutions are plotted and counted with fixed solutions, not as single
            // points.
            FixType.RTK_FLOAT, FixType.DGPS -> {
                // RTK浮点解或DGPS - 记录到固定解散点图
                binding.fixScatterView.addPosition(position.latitude, position.longitude)
                fixedPointCount++
            }
            else -> {
                // 单点定位 - 记录到单点定位散点图
                binding.positionScatterView.addPosition(position.latitude, position.longitude)
                singlePointCount++
            }
        }

        updateStats()
    }

    /**
     * 更新统计显示
     */
    private fun updateStats() {
        // Called after each record and after clearing, so the label always reflects both counters.
        binding.tvPositionStats.text = "单点: $singlePointCount | 固定: $fixedPointCount"
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private companion object {
        // 最小记录间隔（毫秒）
        const val RECORD_INTERVAL_MS = 1000L  // 1 Hz
    }
}
