/*
 * Lets the user stake out a stored polygon: it shows live whether the receiver is inside or
 * outside the polygon and how far it is from the boundary. The vertices come from a database
 * record when an area id argument is passed, and otherwise from the "area_stakeout" preferences.
 * The vertices sit in three parallel lists, and both the metrics and the live status read them.
 * Every RtkState emission converts the position to plane coordinates and runs the inside test, the
 * nearest-boundary query and the feedback. The transform config loads asynchronously, so until it
 * arrives the fallback degree conversion is used.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fenritor.bluetooth.databinding.FragmentAreaStakeoutBinding
import com.fenritor.bluetooth.model.RtkState
import com.fenritor.bluetooth.survey.coord.CoordinateTransformer
import com.fenritor.bluetooth.survey.data.SurveyDatabase
import com.fenritor.bluetooth.survey.model.AreaMeasurement
import com.fenritor.bluetooth.survey.model.TransformConfig
import com.fenritor.bluetooth.survey.util.SoundManager
import com.fenritor.bluetooth.viewmodel.RtkViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * 面放样。
 * 加载已有面测量记录（多边形）→ 实时显示当前位置与多边形关系（面内/面外 + 距边界距离）。
 */
class AreaStakeoutFragment : Fragment() {

    companion object {
        const val EXTRA_AREA_ID = "area_id"
    }

    private var _binding: FragmentAreaStakeoutBinding? = null
    private val binding get() = _binding!!

    /**
     * Lazy, so requireActivity() is not called before the fragment is attached. The instance comes
     * from RtkViewModel.getInstance, not from a fragment-scoped delegate.
     */
    private val viewModel: RtkViewModel by lazy { RtkViewModel.getInstance(requireActivity().application) }
    private val coordinateTransformer = CoordinateTransformer

    // 多边形
    private val polyN = mutableListOf<Double>()
    /**
     * polyN, polyE and polyH are parallel lists. Index i in each belongs to the same vertex, so
     * they are always cleared and appended together.
     */
    private val polyE = mutableListOf<Double>()
    private val polyH = mutableListOf<Double>()
    private var polygonName: String = "放样面"
    private var polygonArea: Double = 0.0
    private var polygonPerimeter: Double = 0.0

    // 坐标系配置
    private var transformConfig: TransformConfig? = null

    // 面内/面外状态（用于检测跨越）
    private var wasInside: Boolean? = null
    /**
     * Timestamp in milliseconds of the last boundary-crossing beep. It throttles repeat alerts
     * when the position jitters across an edge.
     */
    private var lastCrossFeedbackTime: Long = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAreaStakeoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SoundManager.init(requireContext().applicationContext)

        loadTransformConfig()
        setupButtons()
        observeViewModel()

        // 尝试读取参数传递的面 ID
        val areaId = arguments?.getLong(EXTRA_AREA_ID, -1L) ?: -1L
        // A missing argument reads as -1. Any id of 0 or less falls back to the saved preference
        // polygon.
        if (areaId > 0) {
            loadAreaFromDatabase(areaId)
        } else {
            // 无传入参数，从 SharedPreferences 加载
            loadPolygonFromPrefs()
        }
    }

    // ============================================================
    // 多边形数据加载
    // ============================================================

    /**
     * 从 SharedPreferences 加载多边形边界。
     */
    private fun loadPolygonFromPrefs() {
        val prefs = requireContext().getSharedPreferences("area_stakeout", Context.MODE_PRIVATE)
        val count = prefs.getInt("point_count", 0)
        // A vertex missing N or E is skipped, so the remaining points are compacted and keep their
        // order. A missing H defaults to 0.0.
        polyN.clear(); polyE.clear(); polyH.clear()
        for (i in 0 until count) {
            val n = prefs.getString("point_${i}_n", null)?.toDoubleOrNull() ?: continue
            val e = prefs.getString("point_${i}_e", null)?.toDoubleOrNull() ?: continue
            val h = prefs.getString("point_${i}_h", null)?.toDoubleOrNull() ?: 0.0
            polyN.add(n); polyE.add(e); polyH.add(h)
        }
        // Fewer than 3 usable vertices cannot form an area. The lists stay filled, but
        // updateStakeoutStatus returns early while the size is below 3.
        if (polyN.size >= 3) {
            recalcPolygonMetrics()
            updateAreaDisplay()
        } else {
            binding.tvAreaInfo.text = "未设置边界点（至少需要3个）\n请返回「面放样」重新设置"
        }
    }

    /**
     * 从数据库加载指定面的多边形顶点。
     * @param areaId 面数据库ID
     */
    private fun loadAreaFromDatabase(areaId: Long) {
        lifecycleScope.launch {
            val area = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).areaMeasurementDao().getById(areaId)
            }
            // An unknown id falls back to the preference polygon, so the screen still tries to
            // show something.
            if (area == null) {
                Toast.makeText(requireContext(), "未找到面记录(id=$areaId)", Toast.LENGTH_SHORT).show()
                loadPolygonFromPrefs()
                return@launch
            }
            applyAreaMeasurement(area)
        }
    }

    /**
     * 将面测量记录的顶点数据加载到本页面多边形变量中。
     */
    private fun applyAreaMeasurement(area: AreaMeasurement) {
        polygonName = area.name
        polyN.clear(); polyE.clear(); polyH.clear()
        for (p in area.points) {
            polyN.add(p.north)
            polyE.add(p.east)
            polyH.add(p.elevation)
        }
        // With fewer than 3 points the lists are still replaced, but the info text is left showing
        // whatever was there before.
        if (polyN.size >= 3) {
            recalcPolygonMetrics()
            updateAreaDisplay()
        }
    }

    /** 重新计算面积和周长 */
    private fun recalcPolygonMetrics() {
        polygonArea = coordinateTransformer.calculateArea(polyN, polyE)
        polygonPerimeter = 0.0
        for (i in polyN.indices) {
            // The modulo wraps the last vertex back to the first to close the ring. For a 10 m
            // square the four edges sum to 40 m.
            val next = (i + 1) % polyN.size
            val dn = polyN[next] - polyN[i]
            val de = polyE[next] - polyE[i]
            polygonPerimeter += sqrt(dn * dn + de * de)
        }
    }

    /** 更新面信息显示 */
    private fun updateAreaDisplay() {
        // Divides by 666.667 m² per mu, as the label says. For example, 2000 m² becomes about
        // 3.0000 mu and 0.200000 ha.
        val areaMu = polygonArea / 666.667
        val areaHa = polygonArea / 10000.0
        binding.tvAreaInfo.text = String.format(
            "%s | ${polyN.size}个顶点\n面积: %.2f m² (%.4f亩 / %.6f公顷)  周长: %.2f m",
            polygonName, polygonArea, areaMu, areaHa, polygonPerimeter
        )

        // 更新顶点列表
        val sb = StringBuilder()
        for (i in polyN.indices) {
            sb.append(String.format("P${i + 1}: N=%.4f E=%.4f", polyN[i], polyE[i]))
            // An elevation of exactly 0.0 is treated as absent, which is also the preference
            // default, so no H is printed for it.
            if (polyH.isNotEmpty() && polyH[i] != 0.0) {
                sb.append(String.format(" H=%.3f", polyH[i]))
            }
            sb.append("\n")
        }
        binding.tvVertexList.text = sb.toString().trimEnd()
    }

    // ============================================================
    // 坐标系配置
    // ============================================================

    private fun loadTransformConfig() {
        lifecycleScope.launch {
            val prefs = requireActivity().getSharedPreferences("transform_config", Context.MODE_PRIVATE)
            val activeId = prefs.getLong("active_config_id", -1L)
            // While this coroutine is pending, or when no config is active, transformConfig stays
            // null. Positions are then shown in degrees and converted with the flat approximation.
            if (activeId >= 0) {
                val db = SurveyDatabase.getInstance(requireContext())
                transformConfig = withContext(Dispatchers.IO) {
                    db.transformConfigDao().getById(activeId)
                }
            }
        }
    }

    // ============================================================
    // UI
    // ============================================================

    private fun setupButtons() {
        // 重新选择面按钮
        binding.btnSelectArea.setOnClickListener {
            showAreaSelectionDialog()
        }
    }

    /**
     * 显示面选择对话框，从数据库加载所有面并列出。
     */
    private fun showAreaSelectionDialog() {
        lifecycleScope.launch {
            val areas = withContext(Dispatchers.IO) {
                SurveyDatabase.getInstance(requireContext()).areaMeasurementDao().getAllList()
            }
            if (areas.isEmpty()) {
                Toast.makeText(requireContext(), "面库为空，请先在「面积测量」中采集面", Toast.LENGTH_SHORT).show()
                return@launch
            }
            val items = areas.map { "%s  ${it.points.size}点  %.1f m²".format(it.name, it.area) }.toTypedArray()
            AlertDialog.Builder(requireContext())
                .setTitle("选择放样面")
                .setItems(items) { _, which ->
                    applyAreaMeasurement(areas[which])
                    // Resetting wasInside stops the first fix against the new polygon from
                    // counting as a boundary crossing.
                    wasInside = null
                    Toast.makeText(requireContext(), "已加载: ${areas[which].name}", Toast.LENGTH_SHORT).show()
                }
                .setNegativeButton("取消", null)
                .show()
        }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so
            // binding is only touched while the view exists.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rtkState.collectLatest { state ->
                    updateCurrentPosition(state)
                    updateStakeoutStatus(state)
                }
            }
        }
    }

    private fun updateCurrentPosition(state: RtkState) {
        val pos = state.position
        // A 0/0 latitude and longitude is treated as no fix.
        if (pos == null || (pos.latitude == 0.0 && pos.longitude == 0.0)) {
            binding.tvCurrentNorth.text = "N: --"
            binding.tvCurrentEast.text = "E: --"
            binding.tvCurrentHeight.text = "H: --"
            return
        }
        val config = transformConfig
        // A central meridian of 0.0 counts as unconfigured. In that case raw latitude and
        // longitude are shown with 8 decimals instead of plane N/E.
        if (config != null && config.centralMeridian != 0.0) {
            val planePos = viewModel.getShiftedPlanePosition(
                pos.latitude, pos.longitude, pos.altitude, config
            )
            binding.tvCurrentNorth.text = String.format("N: %.4f", planePos[0])
            binding.tvCurrentEast.text = String.format("E: %.4f", planePos[1])
            binding.tvCurrentHeight.text = String.format("H: %.3f", planePos[2])
        } else {
            binding.tvCurrentNorth.text = String.format("N: %.8f", pos.latitude)
            binding.tvCurrentEast.text = String.format("E: %.8f", pos.longitude)
            binding.tvCurrentHeight.text = String.format("H: %.3f", pos.altitude)
        }
    }

    private fun updateStakeoutStatus(state: RtkState) {
        if (polyN.size < 3) return

        val pos = state.position ?: return
        if (pos.latitude == 0.0 && pos.longitude == 0.0) return

        // 将当前位置转到平面坐标系
        val currentPlane = if (transformConfig != null && transformConfig!!.centralMeridian != 0.0) {
            viewModel.getShiftedPlanePosition(pos.latitude, pos.longitude, pos.altitude, transformConfig!!)
        } else {
            // Flat approximation: degrees are scaled by 111320 m per degree, and east is also
            // scaled by cos(latitude). At latitude 30° one degree of longitude becomes about
            // 96,406 m. No projection offset is applied.
            doubleArrayOf(
                pos.latitude * 111320.0,
                pos.longitude * 111320.0 * cos(Math.toRadians(pos.latitude)),
                pos.altitude
            )
        }

        val curN = currentPlane[0]
        val curE = currentPlane[1]

        // 面内外判定
        val inside = coordinateTransformer.pointInPolygon(curN, curE, polyN, polyE)

        // 距边界距离
        val nearest = coordinateTransformer.distanceToPolygon(curN, curE, polyN, polyE)

        // 面内/面外
        binding.tvInOutStatus.text = if (inside) "● 在面内" else "○ 在面外"
        // The color follows the same inside flag as the text.
        binding.tvInOutStatus.setTextColor(if (inside) Color.parseColor("#4CAF50") else Color.parseColor("#F44336"))

        // 距边界距离
        binding.tvBoundaryDistance.text = String.format("距边界: %.3f m", nearest.distance)

        // 距边界方向
        binding.tvBoundaryDirection.text = buildBoundaryDirectionText(
            nearest.nearestPointN - curN,
            nearest.nearestPointE - curE,
            inside
        )

        // 距边界距离颜色
        binding.tvBoundaryDistance.setTextColor(getDistanceColor(nearest.distance))

        // 跨越面边界检测震动
        val now = System.currentTimeMillis()
        // A beep needs a previous state, a changed state and more than 2000 ms since the last
        // alert. A crossing at t=1000 ms alerts, and another at t=2500 ms is silent. The state is
        // still updated either way.
        if (wasInside != null && wasInside != inside && now - lastCrossFeedbackTime > 2_000) {
            lastCrossFeedbackTime = now
            SoundManager.vibrate(400)
            SoundManager.playBeep(53, 300)
        }
        wasInside = inside

        // 到达提示
        SoundManager.triggerArriveFeedback(nearest.distance)
    }

    /**
     * The deltas run from the current position to the nearest boundary point. The text therefore
     * tells the user which way to walk: outward when inside, inward when outside.
     */
    private fun buildBoundaryDirectionText(deltaN: Double, deltaE: Double, inside: Boolean): String {
        val action = if (inside) "出界方向" else "入面方向"
        val parts = mutableListOf<String>()
        // Offsets of 1 mm or less are dropped. If both are dropped, the text says the user is on
        // the boundary.
        if (abs(deltaN) > 0.001) {
            parts.add(if (deltaN > 0) String.format("向北 %.3fm", abs(deltaN))
            else String.format("向南 %.3fm", abs(deltaN)))
        }
        if (abs(deltaE) > 0.001) {
            parts.add(if (deltaE > 0) String.format("向东 %.3fm", abs(deltaE))
            else String.format("向西 %.3fm", abs(deltaE)))
        }
        // atan2(E, N) gives an azimuth measured clockwise from north. For deltaN=-3 and deltaE=4
        // it is 126.87°, which prints as "south 3.000m, east 4.000m (126.9°)". Negative angles are
        // shifted into 0–360.
        val angle = Math.toDegrees(atan2(deltaE, deltaN))
        val azimuth = if (angle < 0) angle + 360.0 else angle
        return if (parts.isEmpty()) "$action: 已在边界上"
        else "$action: ${parts.joinToString("，")} (${String.format("%.1f", azimuth)}°)"
    }

    /**
     * Three bands: under 2 cm, under 10 cm, and 10 cm or more. The smallest band shares the
     * inside-status color.
     */
    private fun getDistanceColor(dist: Double): Int {
        return when {
            dist < 0.02 -> Color.parseColor("#4CAF50")
            dist < 0.10 -> Color.parseColor("#FFC107")
            else -> Color.parseColor("#2196F3")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding. Any binding access after this would throw through the !!
        // getter.
        _binding = null
    }
}
