/*
 * Guides a surveyor to each tower of one power line in turn: tower records for the line id passed
 * in the arguments are read from the database, and each RTK position from the shared view model is
 * turned into plane north/east and compared with the selected tower. The state shared across
 * methods is towers plus currentIndex. The prev/next buttons and collection move currentIndex,
 * while updateTargetUI and onRtkUpdate both read towers[currentIndex] and return early while the
 * list is empty. Database calls run on Dispatchers.IO inside view-lifecycle coroutines, and the
 * views are updated once those calls return. Collecting a tower marks it staked in the database
 * and in memory, then moves to the next tower.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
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
import com.fenritor.bluetooth.survey.model.industry.ElectricTowerEntity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * 电力塔位放样 Fragment
 *
 * 功能：
 *  - 从数据库加载线路下所有塔位
 *  - 前进后退按钮切换目标塔位
 *  - 实时显示当前位置到目标塔位的距离和方向
 *  - 距离 < 0.02m 时触发到达反馈
 */
class ElectricTowerStakeoutFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * span.
     */
    private var _binding: FragmentElectricTowerStakeoutBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy, so requireActivity is first called from observeViewModel, after the fragment is
     * attached.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Always replaced with a new list, never mutated in place, by loadTowers and
     * collectCurrentTower; it stays empty until the query returns, or if the line has no towers.
     */
    private var towers: List<ElectricTowerEntity> = emptyList()
    /**
     * Kept within 0..towers.size-1 by the button checks and by the coerced lookup in loadTowers.
     */
    private var currentIndex: Int = 0
    /**
     * Null when no active id is stored, when the lookup finds nothing, or before the async load
     * finishes; currentPositionToPlane then uses its approximation.
     */
    private var transformConfig: TransformConfig? = null

    /** 到达阈值（离目标塔位此距离内触发反馈） */
    private val GOOD_THRESHOLD = 0.02

    companion object {
        const val ARG_LINE_ID = "arg_line_id"
        const val ARG_TARGET_TOWER_ID = "arg_target_tower_id"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentElectricTowerStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化声音管理器
        SoundManager.init(requireContext().applicationContext)

        // Both loads launch coroutines and return at once, so positions may arrive before towers
        // or config; onRtkUpdate copes by returning on an empty list and by using the fallback
        // projection.
        loadTransformConfig()
        loadTowers()
        setupButtons()
        observeViewModel()
    }

    private fun loadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val configId = requireActivity()
                .getSharedPreferences("transform_config", Context.MODE_PRIVATE)
                .getLong("active_config_id", -1L)
            // -1 is the default for a missing preference, and any negative id skips the query.
            if (configId >= 0) {
                transformConfig = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext())
                        .transformConfigDao()
                        .getById(configId)
                }
            }
        }
    }

    private fun loadTowers() {
        // Missing arguments and a missing key both give -1, which shows a toast and leaves towers
        // empty.
        val lineId = arguments?.getLong(ARG_LINE_ID, -1L) ?: -1L
        if (lineId < 0) {
            Toast.makeText(requireContext(), "线路ID无效", Toast.LENGTH_SHORT).show()
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            towers = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext())
                    .electricTowerDao()
                    .getByLineId(lineId)
            }

            if (towers.isEmpty()) {
                Toast.makeText(requireContext(), "该线路无塔位数据，请先生成", Toast.LENGTH_LONG).show()
                return@launch
            }

            // 定位到传入的目标塔位
            val targetTowerId = arguments?.getLong(ARG_TARGET_TOWER_ID, -1L) ?: -1L
            currentIndex = if (targetTowerId >= 0) {
                // An id not in the list makes indexOfFirst return -1, which is coerced to the
                // first tower.
                towers.indexOfFirst { it.id == targetTowerId }.coerceAtLeast(0)
            } else {
                0
            }

            updateTargetUI()
        }
    }

    private fun setupButtons() {
        binding.btnPrev.setOnClickListener {
            if (currentIndex > 0) {
                currentIndex--
                updateTargetUI()
            } else {
                Toast.makeText(requireContext(), "已是第一座塔", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnNext.setOnClickListener {
            // With an empty list, size - 1 is -1, so the check fails and the toast shows.
            if (currentIndex < towers.size - 1) {
                currentIndex++
                updateTargetUI()
            } else {
                Toast.makeText(requireContext(), "已是最后一座塔", Toast.LENGTH_SHORT).show()
            }
        }

        binding.btnCollect.setOnClickListener {
            collectCurrentTower()
        }
    }

    private fun updateTargetUI() {
        if (towers.isEmpty()) return
        val tower = towers[currentIndex]
        binding.tvTargetTowerName.text = "${tower.name} (${tower.towerType})"
        binding.tvTargetTowerCoord.text = "N: %.3f  E: %.3f  桩号: %.1fm".format(
            tower.north, tower.east, tower.chainage
        )
        binding.tvStakedStatus.text = if (tower.isStaked) "✓ 已放样" else "未放样"
        binding.tvStakedStatus.setTextColor(
            if (tower.isStaked) android.graphics.Color.parseColor("#4CAF50")
            else requireContext().getColor(R.color.primary)
        )
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts when the view returns to STARTED;
            // collectLatest cancels a still-running update when a newer state arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    onRtkUpdate(state)
                }
            }
        }
    }

    private fun onRtkUpdate(state: RtkState) {
        if (towers.isEmpty()) return
        val tower = towers[currentIndex]

        val plane = currentPositionToPlane(state) ?: return
        val currentN = plane[0]
        val currentE = plane[1]

        // dN and dE point from the current position to the tower. For example, tower N=100, E=50
        // and current N=97, E=54 give dN=3, dE=-4 and a distance of 5.
        val dN = tower.north - currentN
        val dE = tower.east - currentE
        val distance = sqrt(dN * dN + dE * dE)

        // 真北方位角（0-360，北=0，东=90）
        var azimuth = Math.toDegrees(atan2(dE, dN))
        // atan2(dE, dN) counts clockwise from north. In the example, atan2(-4, 3) is about
        // -53.13°, and adding 360 gives 306.87°.
        if (azimuth < 0) azimuth += 360.0

        // 距离显示
        binding.tvDistance.text = "%.3f m".format(distance)
        binding.tvDistance.setTextColor(
            when {
                // The distance is green under 0.02, amber from 0.02 up to 0.5, and red from 0.5.
                distance < GOOD_THRESHOLD -> android.graphics.Color.parseColor("#4CAF50")
                distance < 0.5 -> android.graphics.Color.parseColor("#FFC107")
                else -> android.graphics.Color.parseColor("#F44336")
            }
        )

        // 方位角
        binding.tvAzimuth.text = "%.1f°".format(azimuth)

        // ΔN / ΔE
        binding.tvDeltaN.text = "%+.3f".format(dN)
        binding.tvDeltaE.text = "%+.3f".format(dE)

        // 箭头旋转
        binding.ivDirectionArrow.rotation = azimuth.toFloat()

        // 方向文字
        binding.tvDirection.text = buildDirectionText(azimuth, distance)

        // ── 到达反馈（距离 < 0.02m） ──
        if (distance < GOOD_THRESHOLD) {
            SoundManager.triggerArriveFeedback(distance, GOOD_THRESHOLD)
        }
    }

    private fun buildDirectionText(azimuth: Double, distance: Double): String {
        // Uses the same threshold as the green colour, so the text and the colour change together.
        if (distance < GOOD_THRESHOLD) return "✓ 已到达目标塔位"
        val dir = when {
            // Both bounds are inclusive, so a boundary value such as 22.5 takes the earlier branch
            // (north). 306.87° matches none of the listed ranges and falls to the northwest else
            // branch.
            azimuth.isInRange(337.5, 360.0) || azimuth.isInRange(0.0, 22.5) -> "向北"
            azimuth.isInRange(22.5, 67.5) -> "向东北"
            azimuth.isInRange(67.5, 112.5) -> "向东"
            azimuth.isInRange(112.5, 157.5) -> "向东南"
            azimuth.isInRange(157.5, 202.5) -> "向南"
            azimuth.isInRange(202.5, 247.5) -> "向西南"
            azimuth.isInRange(247.5, 292.5) -> "向西"
            else -> "向西北"
        }
        return "$dir  方位角 ${"%.1f".format(azimuth)}°"
    }

    private fun Double.isInRange(min: Double, max: Double) = this >= min && this <= max

    private fun collectCurrentTower() {
        if (towers.isEmpty()) return
        // The index and tower are captured before launching, so the write and the list update
        // target the tower shown at tap time even if the buttons move currentIndex during the IO
        // call.
        val index = currentIndex
        val tower = towers[index]
        viewLifecycleOwner.lifecycleScope.launch {
            // copy changes only isStaked; the old entity object is left untouched.
            val updated = tower.copy(isStaked = true)
            withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext())
                    .electricTowerDao()
                    .update(updated)
            }
            // 更新本地列表标记
            val newList = towers.toMutableList()
            newList[index] = updated
            towers = newList
            updateTargetUI()

            // 采集到位音效
            SoundManager.playCollectBeep()

            Toast.makeText(
                requireContext(),
                "已采集 %s\nN=%.3f E=%.3f".format(tower.name, tower.north, tower.east),
                Toast.LENGTH_SHORT
            ).show()

            // 自动跳到下一塔
            if (currentIndex < towers.size - 1) {
                // Advances from currentIndex as it is after the write. On the last tower the index
                // stays put and the staked status is shown.
                currentIndex++
                updateTargetUI()
            }
        }
    }

    private fun currentPositionToPlane(state: RtkState): DoubleArray? {
        val pos = state.position ?: return null
        // An exact 0,0 position is treated as having no fix.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return null
        val config = transformConfig
        if (config != null) {
            // A non-null result from fullTransform is returned as is; null falls through to the
            // approximation.
            CoordinateTransformer.fullTransform(pos.latitude, pos.longitude, pos.altitude, config)?.let { return it }
        }
        // 无转换参数或转换失败时使用近似平面坐标
        val n = pos.latitude * 111_320.0
        // Fallback: latitude is scaled by a fixed factor, and longitude by the same factor times
        // cos(latitude). For latitude 30.0, n = 3,339,600 and the east factor is about 0.866.
        // onRtkUpdate reads only the first two elements.
        val e = pos.longitude * 111_320.0 * cos(Math.toRadians(pos.latitude))
        return doubleArrayOf(n, e, pos.altitude)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here means the destroyed view is not retained; coroutines in the
        // view-lifecycle scope are cancelled along with that lifecycle.
        _binding = null
    }
}
