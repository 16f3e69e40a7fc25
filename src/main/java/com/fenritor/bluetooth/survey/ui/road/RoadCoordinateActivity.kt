/*
 * Converts between road chainage plus offset and plane N/E for a road chosen from the database.
 * onCreate loads every road into the dropdown and preselects one, and the toggle switches between
 * the forward and inverse input layouts. calculate loads the road's context through
 * RoadDesignViewModel and calls RoadStakeoutEngine: calcDesignPoint for forward,
 * calcChainageFromPoint for inverse. It writes the formatted result, or a toast at the first
 * failing step.
 */
package com.fenritor.bluetooth.survey.ui.road

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.ActivityRoadCoordinateBinding
import com.fenritor.bluetooth.survey.model.road.RoadEntity
import com.fenritor.bluetooth.survey.road.RoadStakeoutEngine
import kotlinx.coroutines.launch

/**
 * 道路坐标计算：桩号+偏距 → N/E（正算），N/E → 桩号+偏距（反算）。
 * EXTRA_ROAD_ID（可选）：预选的道路。
 */
class RoadCoordinateActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRoadCoordinateBinding
    private val viewModel by lazy { RoadDesignViewModel.getInstance(application) }
    private var roads: List<RoadEntity> = emptyList()
    /**
     * Set to the preset or first road once loaded, and to any dropdown pick. It is null when there
     * are no roads, which calculate reports with a toast.
     */
    private var selectedRoad: RoadEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoadCoordinateBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            title = "道路坐标计算"
        }
        binding.toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        binding.toggleMode.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (!isChecked) return@addOnButtonCheckedListener
            val forward = checkedId == R.id.btn_forward
            binding.layoutForward.visibility = if (forward) View.VISIBLE else View.GONE
            binding.layoutInverse.visibility = if (forward) View.GONE else View.VISIBLE
            // Clearing the result keeps a value from the other mode from standing beside the new
            // inputs.
            binding.tvResult.text = ""
        }
        // The dropdown list is roads mapped in the same order, so a position indexes roads
        // directly.
        binding.actvRoad.setOnItemClickListener { _, _, position, _ -> selectedRoad = roads[position] }
        binding.btnCalc.setOnClickListener { calculate() }

        lifecycleScope.launch {
            roads = viewModel.roadDao.getAllList()
            binding.actvRoad.setAdapter(ArrayAdapter(this@RoadCoordinateActivity,
                android.R.layout.simple_dropdown_item_1line, roads.map { it.name }))
            // -1 means no preset. An unknown or missing id falls back to the first road, and an
            // empty table leaves the selection null.
            val preset = intent.getLongExtra(EXTRA_ROAD_ID, -1L)
            selectedRoad = roads.firstOrNull { it.id == preset } ?: roads.firstOrNull()
            selectedRoad?.let { binding.actvRoad.setText(it.name, false) }
        }
    }

    private fun calculate() {
        val road = selectedRoad ?: run {
            Toast.makeText(this, "请先选择道路", Toast.LENGTH_SHORT).show()
            return
        }
        // Forward unless the inverse button is checked, so with nothing checked the forward fields
        // are read.
        val forward = binding.toggleMode.checkedButtonId != R.id.btn_inverse
        lifecycleScope.launch {
            // The context is loaded for each calculation; null means the road has no alignment
            // elements.
            val ctx = viewModel.loadRoadContext(road.id) ?: run {
                Toast.makeText(this@RoadCoordinateActivity, "道路无线元数据，请在道路设计中添加平曲线", Toast.LENGTH_LONG).show()
                return@launch
            }
            if (forward) {
                val chainage = RoadStakeoutEngine.parseChainage(binding.etChainage.text.toString()) ?: run {
                    Toast.makeText(this@RoadCoordinateActivity, "桩号格式错误，请输入如 K0+100 或纯数字", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // A blank or non-numeric offset counts as 0.0, as in road stakeout.
                val offset = binding.etOffset.text.toString().toDoubleOrNull() ?: 0.0
                // Null means the chainage lies outside the road's range.
                val dp = RoadStakeoutEngine.calcDesignPoint(chainage, offset, ctx) ?: run {
                    Toast.makeText(this@RoadCoordinateActivity, "桩号超出道路范围", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // displayChainage is turned back into chainage text, with the offset to 3
                // decimals, N/E to 4 and the azimuth in degrees.
                binding.tvResult.text = "桩号: %s  偏距: %.3f\nN: %.4f\nE: %.4f\n设计高程: %.3f\n方位角: %.4f°"
                    .format(RoadStakeoutEngine.formatChainage(dp.displayChainage), dp.offset,
                        dp.north, dp.east, dp.elevation, dp.azimuth)
            } else {
                val n = binding.etNorth.text.toString().toDoubleOrNull()
                val e = binding.etEast.text.toString().toDoubleOrNull()
                if (n == null || e == null) {
                    Toast.makeText(this@RoadCoordinateActivity, "请输入N、E坐标", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // A null result from the inverse calculation ends with a toast; otherwise its
                // chainage, offset, north, east and azimuth fill the result text.
                val inv = RoadStakeoutEngine.calcChainageFromPoint(n, e, ctx) ?: run {
                    Toast.makeText(this@RoadCoordinateActivity, "反算失败", Toast.LENGTH_SHORT).show()
                    return@launch
                }
                binding.tvResult.text = "桩号: %s\n偏距: %.4f\n中桩 N: %.4f  E: %.4f\n方位角: %.4f°"
                    .format(RoadStakeoutEngine.formatChainage(inv.displayChainage), inv.offset,
                        inv.north, inv.east, inv.azimuth)
            }
        }
    }

    companion object {
        /**
         * Intent extra key for a Long road id to preselect; -1 or absent means none.
         */
        const val EXTRA_ROAD_ID = "road_id"
    }
}
