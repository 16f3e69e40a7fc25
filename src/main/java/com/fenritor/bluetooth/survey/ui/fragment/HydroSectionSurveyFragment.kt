/*
 * Runs a field screen that records the measured cross-section of a water channel against a stored
 * design section. Once the section and the active coordinate-transform config load asynchronously,
 * each RTK position update is converted to plane coordinates (north, east, height). That point is
 * then projected onto the section's start→end axis to show the offset along the axis, the
 * elevation and the perpendicular deviation. The collect button appends an (offset, elevation)
 * pair and recomputes the wetted area against the design water level. It then rewrites the whole
 * point list as JSON into the section row; the list adapter shows a copy sorted by offset.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.databinding.FragmentHydroSectionSurveyBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.industry.IndustryEngine
import com.fenritor.bluetooth.survey.industry.IndustryEngine.HydroPoint
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.model.industry.HydroSectionEntity
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.sqrt

/**
 * 过水断面 RT 采集 + 过水面积实测
 *
 * 流程：
 *   1. 沿设计断面 A→B 走到测量点
 *   2. 读实时断面偏距 + 当前高程
 *   3. 采集点写入 surveyedPointsJson → points adapter 更新
 *   4. 显示实测过水面积
 */
class HydroSectionSurveyFragment : Fragment() {

    /**
     * Backing binding is set in onCreateView and cleared in onDestroyView, so the non-null getter
     * throws if it is touched outside that window.
     */
    private var _binding: FragmentHydroSectionSurveyBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy, so requireActivity runs only on first use after the fragment is attached.
     */
    private val viewModel: RtkViewModel by lazy {
        RtkViewModel.getInstance(requireActivity().application)
    }

    /**
     * Stays null until loadSection's coroutine finishes; every handler below returns early while
     * it is null.
     */
    private var section: HydroSectionEntity? = null
    private var transformConfig: TransformConfig? = null
    /**
     * Kept in collection order: area and saved JSON use this order, and only the adapter gets a
     * sorted copy.
     */
    private val points = mutableListOf<HydroPoint>()

    private val gson = Gson()
    private val pointsAdapter = PointsAdapter()

    // ════════════════════════════════════════════════════════════════════════
    //  生命周期
    // ════════════════════════════════════════════════════════════════════════

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHydroSectionSurveyBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both loaders launch coroutines with no fixed completion order; positions use the lat/lon
        // approximation until transformConfig arrives.
        SoundManager.init(requireContext().applicationContext)
        loadTransformConfig()
        loadSection()

        binding.rvPoints.layoutManager = LinearLayoutManager(requireContext())
        binding.rvPoints.adapter = pointsAdapter

        binding.btnCollect.setOnClickListener { collectCurrentPoint() }
        binding.btnClear.setOnClickListener { clearPoints() }

        observeViewModel()
    }

    private fun loadTransformConfig() {
        viewLifecycleOwner.lifecycleScope.launch {
            val sp = requireActivity().getSharedPreferences(
                "transform_config",
                android.content.Context.MODE_PRIVATE
            )
            // -1 marks "no active config"; only ids >= 0 are looked up.
            val activeId = sp.getLong(
                "active_config_id", -1L
            )
            if (activeId >= 0) {
                transformConfig = withContext(Dispatchers.IO) {
                    SurveyDatabase.getInstance(requireContext()).transformConfigDao().getById(activeId)
                }
            }
        }
    }

    private fun loadSection() {
        // Missing arguments and a missing key both give -1, leaving section null so collecting
        // does nothing.
        val sectionId = arguments?.getLong(ARG_SECTION_ID, -1L) ?: -1L
        if (sectionId < 0) return

        viewLifecycleOwner.lifecycleScope.launch {
            section = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).hydroSectionDao().getById(sectionId)
            }
            section?.let { sec ->
                binding.tvSectionName.text = sec.name
                binding.tvSectionInfo.text = "设计水位: %.2fm  河底: %.2fm  底宽: %.1fm  坡率 1:%.2f"
                    .format(sec.designWaterLevel, sec.designBedElevation, sec.bedWidth, sec.bankSlopeRatio)

                // 恢复已采集点
                points.clear()
                // Restores earlier points; parsePoints yields an empty list for blank or malformed
                // JSON.
                points.addAll(parsePoints(sec.surveyedPointsJson))
                pointsAdapter.submit(points.sortedBy { it.offset })
                updateArea()
            }
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle, so binding exists while onRtkUpdate runs.
            viewModel.rtkState.collectLatest { state ->
                onRtkUpdate(state)
            }
        }
    }

    /**
     * Worked example: start (N0,E0), end (N0,E10), current (N3,E4) gives ab=(0,10), abLenSq=100,
     * t=(3·0+4·10)/100=0.4, offset=4 m and foot (0,4). The deviation is then 3 m, which turns red
     * because it is above 0.5.
     */
    private fun onRtkUpdate(state: RtkState) {
        val sec = section ?: return
        val plane = currentPositionToPlane(state) ?: return
        val currentN = plane[0]
        val currentE = plane[1]
        val currentH = plane[2]

        // 投影到 A→B 轴线上
        val abN = sec.endNorth - sec.startNorth
        val abE = sec.endEast - sec.startEast
        val abLenSq = abN * abN + abE * abE
        // Start and end coincide, so there is no axis to project on, and dividing by abLenSq would
        // blow up.
        if (abLenSq < 1e-10) return

        val apN = currentN - sec.startNorth
        val apE = currentE - sec.startEast
        // t is the fraction along A→B: negative before A, above 1 past B. Offset is the signed
        // distance from A along the axis.
        val t = (apN * abN + apE * abE) / abLenSq
        val abLen = sqrt(abLenSq)
        val offset = t * abLen
        val projN = sec.startNorth + t * abN
        val projE = sec.startEast + t * abE
        val devN = currentN - projN
        val devE = currentE - projE
        val deviation = sqrt(devN * devN + devE * devE)

        binding.tvOffset.text = "%.2f m".format(offset)
        binding.tvElevation.text = "%.3f m".format(currentH)
        binding.tvDeviation.text = "%.3f m".format(deviation)
        binding.tvDeviation.setTextColor(
            if (deviation > 0.5) Color.parseColor("#F44336") else
                ContextCompat.getColor(requireContext(), R.color.text_secondary)
        )
    }

    private fun collectCurrentPoint() {
        val sec = section ?: return
        // Uses the latest state already held by the view model rather than waiting for a new fix.
        val plane = currentPositionToPlane(viewModel.rtkState.value) ?: run {
            Toast.makeText(requireContext(), "无有效定位", Toast.LENGTH_SHORT).show()
            return
        }
        val currentN = plane[0]
        val currentE = plane[1]
        val currentH = plane[2]

        // 投影计算偏距
        val abN = sec.endNorth - sec.startNorth
        val abE = sec.endEast - sec.startEast
        val abLenSq = abN * abN + abE * abE
        // Degenerate axis: returns without a toast or any record.
        if (abLenSq < 1e-10) return

        val apN = currentN - sec.startNorth
        val apE = currentE - sec.startEast
        val t = (apN * abN + apE * abE) / abLenSq
        val abLen = sqrt(abLenSq)
        // Same projection as onRtkUpdate, but only the offset is kept; deviation is not checked
        // before recording.
        val offset = t * abLen

        // Appended even when an equal offset already exists.
        points.add(IndustryEngine.HydroPoint(offset, currentH))
        pointsAdapter.submit(points.sortedBy { it.offset })
        updateArea()
        // Every collect rewrites the full list to the database.
        savePoints()

        SoundManager.playCollectBeep()
        Toast.makeText(requireContext(), "已采集: 偏距 %.2fm  高程 %.3fm".format(offset, currentH), Toast.LENGTH_SHORT).show()
    }

    private fun clearPoints() {
        // Empty list: nothing to confirm, so no dialog.
        if (points.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setTitle("清空采集点")
            .setMessage("确定清空所有 %d 个采集点？".format(points.size))
            .setPositiveButton("清空") { _, _ ->
                points.clear()
                pointsAdapter.submit(emptyList())
                updateArea()
                savePoints()
                Toast.makeText(requireContext(), "已清空", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun updateArea() {
        val sec = section ?: return
        // Area comes from the unsorted points and the section's design water level.
        val area = IndustryEngine.calcSectionArea(points, sec.designWaterLevel)
        binding.tvArea.text = "过水面积: %.4f m²".format(area)
    }

    private fun savePoints() {
        val sec = section ?: return
        // Stored as a JSON array of two-element arrays [offset, elevation], the shape parsePoints
        // reads back.
        val json = gson.toJson(points.map { doubleArrayOf(it.offset, it.elevation) })
        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Writes a copy of the section as loaded, with new JSON and timestamp; the
                // in-memory section field is not replaced.
                SurveyDatabase.getInstance(requireContext()).hydroSectionDao()
                    .update(sec.copy(surveyedPointsJson = json, surveyTime = System.currentTimeMillis()))
            }
        }
    }

    private fun parsePoints(json: String): List<HydroPoint> {
        // Shortcut for blank text and an empty JSON array.
        if (json.isBlank() || json == "[]") return emptyList()
        return try {
            val type = object : TypeToken<List<@JvmSuppressWildcards DoubleArray>>() {}.type
            val raw: List<DoubleArray> = gson.fromJson(json, type)
            // Each inner array must hold at least two numbers. A shorter one throws, and the catch
            // drops the whole list, not just that entry.
            raw.map { HydroPoint(it[0], it[1]) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    private fun currentPositionToPlane(state: RtkState): DoubleArray? {
        val pos = state.position ?: return null
        // Latitude and longitude both exactly 0 are treated as no fix.
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return null
        val cfg = transformConfig
        if (cfg != null) {
            // Callers index the result as [north, east, height]; a null transform result falls
            // through to the approximation.
            CoordinateTransformer.fullTransform(pos.latitude, pos.longitude, pos.altitude, cfg)?.let { return it }
        }
        // 无转换参数或转换失败时，按经纬度近似换算平面坐标
        val northing = pos.latitude * 111_320.0
        val easting  = pos.longitude * 111_320.0 * Math.cos(Math.toRadians(pos.latitude))
        return doubleArrayOf(northing, easting, pos.altitude)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view is not retained past the fragment.
        _binding = null
    }

    // ════════════════════════════════════════════════════════════════════════
    //  RecyclerView Adapter
    // ════════════════════════════════════════════════════════════════════════

    private inner class PointsAdapter : RecyclerView.Adapter<PointsAdapter.VH>() {
        /**
         * The adapter's own list, refilled from whatever list submit receives.
         */
        private val items = mutableListOf<HydroPoint>()

        fun submit(list: List<HydroPoint>) {
            // Replaces the contents wholesale and redraws every row.
            items.clear(); items.addAll(list); notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv = TextView(parent.context).apply {
                // setPadding takes raw pixels, so spacing varies with screen density.
                setPadding(48, 24, 48, 24); textSize = 13f
                setTextColor(ContextCompat.getColor(parent.context, R.color.text_primary))
            }
            return VH(tv)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = items[position]
            // Numbering follows the sorted display order, not collection order; %+ always prints
            // the offset's sign.
            holder.tv.text = "%d. 偏距 %+.2fm   高程 %.3fm".format(position + 1, p.offset, p.elevation)
        }

        override fun getItemCount() = items.size
        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tv = itemView as TextView
        }
    }

    companion object {
        /**
         * Bundle key the creator of this fragment must set to the section row id.
         */
        const val ARG_SECTION_ID = "arg_section_id"
    }
}
