/*
 * Guides an RTK receiver to each photovoltaic pile of one array in turn and marks a pile staked
 * when the user collects it. Piles are loaded from the database by array id, and currentIndex
 * selects the target. Each RTK state from the view model is converted to plane north/east
 * coordinates and compared with that pile to drive the distance, azimuth, delta and arrow views.
 * The piles list and currentIndex are shared by the buttons, the RTK callback and the collect
 * coroutine. Because loading is asynchronous, every reader returns early while piles is still
 * empty.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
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
import com.fenritor.bluetooth.databinding.FragmentElectricTowerStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.industry.PhotovoltaicPileEntity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * 光伏桩位放样Fragment
 * 逐一引导RTK前往每个桩位，点击采集后标记为已放样
 */
class PvPileStakeoutFragment : Fragment() {

    /**
     * Bundle keys. The array id is required; the target pile id only chooses the starting pile.
     */
    companion object {
        const val ARG_ARRAY_ID    = "arg_array_id"
        const val ARG_TARGET_PILE_ID = "arg_target_pile_id"  // 可选：指定起始桩位ID
    }

    private var _binding: FragmentElectricTowerStakeoutBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Resolved on first access, which happens in observeViewModel after the view exists, so
     * requireActivity() has an attached activity.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Stays null until loadTransformConfig finishes, or for good when no active config id is
     * stored; while null, positions use the flat approximation.
     */
    private var transformConfig: TransformConfig? = null

    // 桩位列表
    var piles: List<PhotovoltaicPileEntity> = emptyList()
    /**
     * Index into piles. Every change is bounds-checked, so it stays within 0..piles.size-1 once
     * piles is non-empty.
     */
    var currentIndex = 0

    /**
     * Distances in metres: under 0.02 counts as arrived and is green, 0.3 is amber, and 0.6 is
     * red.
     */
    private val GOOD_THRESHOLD    = 0.02  // 2cm
    private val WARN_THRESHOLD    = 0.5   // 50cm

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentElectricTowerStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Initialised before observeViewModel can trigger arrival or collect sounds.
        SoundManager.init(requireContext().applicationContext)
        // The two loads run in separate coroutines and may finish after observation starts. Early
        // RTK updates are therefore skipped on empty piles, or use the approximation without a
        // config.
        loadTransformConfig()
        loadPiles()
        setupButtons()
        observeViewModel()
    }

    // ─────────────────────────────────────────
    //  数据加载
    // ─────────────────────────────────────────

    private fun loadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val sp = requireActivity().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            // -1 means no active config, so transformConfig is left null.
            val activeConfigId = sp.getLong("active_config_id", -1L)
            if (activeConfigId >= 0) {
                transformConfig = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext()).transformConfigDao()
                        .getById(activeConfigId)
                }
            }
        }
    }

    private fun loadPiles() {
        // With missing arguments or key this is -1; the method shows a toast and returns, leaving
        // piles empty so the whole screen is inert.
        val arrayId = arguments?.getLong(ARG_ARRAY_ID, -1L) ?: -1L
        if (arrayId < 0) {
            Toast.makeText(requireContext(), "阵列ID无效", Toast.LENGTH_SHORT).show()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The list is replaced in one assignment, so the other methods see either the old list
            // or the complete new one.
            piles = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).photovoltaicPileDao()
                    .getByArrayId(arrayId)
            }

            if (piles.isEmpty()) {
                Toast.makeText(requireContext(), "该阵列无桩位数据，请先生成", Toast.LENGTH_LONG).show()
                return@launch
            }

            // 找到指定起始桩，否则从第一个开始
            val startId = arguments?.getLong(ARG_TARGET_PILE_ID, -1L) ?: -1L
            currentIndex = if (startId >= 0) {
                // indexOfFirst gives -1 for an unknown id; coerceAtLeast(0) then falls back to the
                // first pile.
                piles.indexOfFirst { it.id == startId }.coerceAtLeast(0)
            } else 0

            updateTargetUI()
        }
    }

    private fun setupButtons() {
        binding.btnPrev.setOnClickListener {
            if (currentIndex > 0) {
                currentIndex--
                updateTargetUI()
            } else {
                Toast.makeText(requireContext(), "已是第一个桩位", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnNext.setOnClickListener {
            // With empty piles this compares against -1, fails, and only shows the toast.
            if (currentIndex < piles.size - 1) {
                currentIndex++
                updateTargetUI()
            } else {
                Toast.makeText(requireContext(), "已是最后一个桩位", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCollect.setOnClickListener {
            collectCurrentPile()
        }
    }

    private fun updateTargetUI() {
        if (piles.isEmpty()) return
        // Relies on currentIndex being in range, which the bounds checks on every move keep true.
        val pile = piles[currentIndex]

        // 目标桩信息
        binding.tvTargetTowerName.text = "${pile.name} (行${pile.row} 列${pile.col})"
        binding.tvTargetTowerCoord.text = "N: %.3f  E: %.3f".format(pile.north, pile.east)

        // 放样状态
        val (statusText, statusColor) = if (pile.isStaked)
            "✓ 已放样" to Color.parseColor("#4CAF50")
        else
            "未放样" to requireContext().getColor(R.color.primary)
        binding.tvStakedStatus.text = statusText
        binding.tvStakedStatus.setTextColor(statusColor)
    }

    // ─────────────────────────────────────────
    //  RTK 位置更新
    // ─────────────────────────────────────────

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state -> onRtkUpdate(state) }
            }
        }
    }

    private fun onRtkUpdate(state: RtkState) {
        if (piles.isEmpty()) return
        val pile = piles[currentIndex]

        // A missing position or a 0/0 fix yields null; the views then keep their last values.
        val currentPlane = currentPositionToPlane(state) ?: return
        val currentN = currentPlane[0]
        val currentE = currentPlane[1]

        // The deltas point from the receiver to the pile: positive deltaN means the pile lies to
        // the north.
        val deltaN = pile.north - currentN
        val deltaE = pile.east - currentE
        val distance = sqrt(deltaN * deltaN + deltaE * deltaE)

        // 方位角（0°=北，顺时针）
        val azimuth = Math.toDegrees(atan2(deltaE, deltaN)).let {
            if (it < 0) it + 360.0 else it
        }

        // ── 更新距离UI ──
        binding.tvDistance.text = "%.3f m".format(distance)
        binding.tvDistance.setTextColor(when {
            distance < GOOD_THRESHOLD -> Color.parseColor("#4CAF50")
            distance < WARN_THRESHOLD -> Color.parseColor("#FFC107")
            else                      -> Color.parseColor("#F44336")
        })

        binding.tvAzimuth.text = "%.1f°".format(azimuth)
        binding.tvDeltaN.text  = "%+.3f".format(deltaN)
        binding.tvDeltaE.text  = "%+.3f".format(deltaE)

        // ── 箭头旋转 ──
        binding.ivDirectionArrow.rotation = azimuth.toFloat()

        // ── 方向文字 ──
        binding.tvDirection.text = buildDirectionText(azimuth, distance)

        // ── 到达反馈 ──
        if (distance < GOOD_THRESHOLD) {
            // Called on every update while inside the threshold, not once per arrival.
            SoundManager.triggerArriveFeedback(distance, GOOD_THRESHOLD)
        }
    }

    private fun buildDirectionText(azimuth: Double, distance: Double): String {
        if (distance < GOOD_THRESHOLD) return "✓ 已到达目标桩位"
        val compass = when {
            // Ranges are inclusive at both ends, so a boundary value goes to the first matching
            // branch: 22.5 gives north, and 100° gives east.
            azimuth in 337.5..360.0 || azimuth in 0.0..22.5  -> "向北"
            azimuth in 22.5..67.5   -> "向东北"
            azimuth in 67.5..112.5  -> "向东"
            azimuth in 112.5..157.5 -> "向东南"
            azimuth in 157.5..202.5 -> "向南"
            azimuth in 202.5..247.5 -> "向西南"
            azimuth in 247.5..292.5 -> "向西"
            else                     -> "向西北"
        }
        return "$compass  方位角 %.1f°".format(azimuth)
    }

    // ─────────────────────────────────────────
    //  采集当前桩位
    // ─────────────────────────────────────────

    private fun collectCurrentPile() {
        if (piles.isEmpty()) return
        // The index is captured so the database write and list update hit the pile shown at tap
        // time, even if the user navigates before the IO finishes.
        val pileIndex = currentIndex
        val pile = piles[pileIndex]

        viewLifecycleOwner.lifecycleScope.launch {
            val updated = pile.copy(isStaked = true)
            withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).photovoltaicPileDao().update(updated)
            }

            // 更新本地缓存中的状态
            piles = piles.toMutableList().apply { set(pileIndex, updated) }
            updateTargetUI()
            SoundManager.playCollectBeep()

            Toast.makeText(
                requireContext(),
                "已采集 %s\nN=%.3f E=%.3f".format(pile.name, pile.north, pile.east),
                Toast.LENGTH_SHORT
            ).show()

            // 自动跳到下一个
            if (currentIndex < piles.size - 1) {
                currentIndex++
                updateTargetUI()
            }
        }
    }

    // ─────────────────────────────────────────
    //  坐标转换
    // ─────────────────────────────────────────

    private fun currentPositionToPlane(state: RtkState): DoubleArray? {
        val pos = state.position ?: return null
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return null
        // A null result from fullTransform falls through to the approximation; `return it` exits
        // currentPositionToPlane directly.
        transformConfig?.let { cfg ->
            CoordinateTransformer.fullTransform(
                pos.latitude, pos.longitude, pos.altitude, cfg
            )?.let { return it }
        }
        // 无转换参数或转换失败时的近似平面坐标
        val latRad = Math.toRadians(pos.latitude)
        // Uses 111320 m per degree of latitude, with longitude scaled by cos(latitude). At 30° N,
        // one degree east gives about 96400 m. Altitude is carried in the third slot, but only the
        // first two are read.
        val north  = pos.latitude  * 111320.0
        val east   = pos.longitude * 111320.0 * cos(latRad)
        return doubleArrayOf(north, east, pos.altitude)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // lives on.
        _binding = null
    }
}
