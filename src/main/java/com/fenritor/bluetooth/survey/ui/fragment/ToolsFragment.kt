package com.fenritor.bluetooth.survey.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.sqrt

class ToolsFragment : Fragment() {

    private lateinit var functionItems: List<FunctionItem>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_grid_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initFunctions must run first because setupGrid reads the lateinit functionItems, which
        // would otherwise throw on access.
        initFunctions()
        setupGrid()
    }

    private fun initFunctions() {
        // The list order is the grid order, and each item carries its own click action.
        functionItems = listOf(
            FunctionItem("底图校正", R.drawable.ic_map_correction) { showMapCorrectionDialog() },
            FunctionItem("土方计算", R.drawable.ic_earthwork)       { showEarthworkCalcDialog() },
            FunctionItem("周长面积", R.drawable.ic_perimeter_area)   { showPerimeterAreaDialog() },
            FunctionItem("坡面计算", R.drawable.ic_slope_calc)       { showSlopeCalcDialog() },
            FunctionItem("反算计算", R.drawable.ic_inverse_calc)     { showInverseCalcDialog() },
            FunctionItem("角度转换", R.drawable.ic_angle_convert)    { showAngleConvertDialog() },
            FunctionItem("点线距离", R.drawable.ic_point_line_dist)  { showPointLineDistDialog() },
            FunctionItem("偏心点",   R.drawable.ic_eccentric_point)  { showEccentricPointDialog() },
            FunctionItem("偏转角",   R.drawable.ic_deflection_angle) { showDeflectionAngleDialog() },
            FunctionItem("计算旋转", R.drawable.ic_rotation_calc)    { showRotationCalcDialog() },
            FunctionItem("算交汇点", R.drawable.ic_intersection)     { showIntersectionDialog() },
            FunctionItem("算等分角", R.drawable.ic_equal_angle)      { showEqualAngleDialog() },
            FunctionItem("划分线",   R.drawable.ic_divide_line)      { showDivideLineDialog() },
            FunctionItem("测点平均值", R.drawable.ic_point_average)  { showPointAverageDialog() },
            FunctionItem("更多",     R.drawable.ic_more)             { showMoreToolsMenu() },
        )
    }

    private fun setupGrid() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            // Four columns, so the 15 items fill three full rows and a fourth row of three.
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = FunctionGridAdapter(functionItems) { it.onClick() }
        }
    }

    // Reads a number from an EditText; missing view or unparsable text yields 0.0
    private fun getText(view: View, id: Int): Double =
        view.findViewById<EditText>(id)?.text?.toString()?.toDoubleOrNull() ?: 0.0

    // ═══════════════════════════════════════════════════════
    //  土方计算（平均断面法）
    // ═══════════════════════════════════════════════════════
    private fun showEarthworkCalcDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_earthwork_calc, null)
        AlertDialog.Builder(requireContext())
            .setTitle("土方计算（平均断面法）")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val a1 = getText(v, R.id.et_area_a1)
                    val a2 = getText(v, R.id.et_area_a2)
                    val l  = getText(v, R.id.et_distance_l)
                    // Only the spacing is checked. Blank areas read as 0.0, and negative areas
                    // pass through. For example, A1=10, A2=20, L=5 gives an average of 15 m² and
                    // 75 m³.
                    if (l <= 0) { Toast.makeText(requireContext(), "间距必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                    val avgArea = (a1 + a2) / 2.0
                    val volume  = avgArea * l
                    showResult("土方计算结果", String.format(
                        "断面A1: %.2f m²\n断面A2: %.2f m²\n间距L:   %.2f m\n" +
                        "─────────────────\n平均面积: %.2f m²\n土方量:   %.2f m³",
                        a1, a2, l, avgArea, volume))
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // ═══════════════════════════════════════════════════════
    //  坡面计算
    // ═══════════════════════════════════════════════════════
    private fun showSlopeCalcDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_slope_calc, null)
        AlertDialog.Builder(requireContext())
            .setTitle("坡面计算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val horizDist = getText(v, R.id.et_horizontal_dist)
                    val vertDiff  = getText(v, R.id.et_vertical_diff)
                    // Double division by zero gives Infinity or NaN instead of throwing, so the
                    // zero case is rejected here rather than left to the catch.
                    if (horizDist <= 0) { Toast.makeText(requireContext(), "水平距离必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                    // abs makes the result independent of the sign of the height difference. For
                    // example, 20 m horizontal and -5 m vertical gives 25%, 1:4.00 and 14.04°.
                    val slopePercent = abs(vertDiff / horizDist) * 100.0
                    // A zero height difference makes this Infinity, which is printed rather than
                    // thrown.
                    val slopeRatio   = horizDist / abs(vertDiff)
                    val slopeAngle   = Math.toDegrees(atan(abs(vertDiff / horizDist)))
                    // "%%" in the format prints a literal percent sign.
                    showResult("坡面计算结果", String.format(
                        "水平距离: %.3f m\n垂直高差: %.3f m\n─────────────────\n" +
                        "坡度(i%%): %.2f %%\n坡率(1:m): 1:%.2f\n坡角(α):  %.2f°",
                        horizDist, vertDiff, slopePercent, slopeRatio, slopeAngle))
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // ═══════════════════════════════════════════════════════
    //  反算计算
    // ═══════════════════════════════════════════════════════
    private fun showInverseCalcDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_inverse_calc, null)
        AlertDialog.Builder(requireContext())
            .setTitle("坐标反算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank fields count as 0.0, so all blanks give a distance of 0 and an azimuth
                    // of 0.
                    val n1 = getText(v, R.id.et_start_n)
                    val e1 = getText(v, R.id.et_start_e)
                    val n2 = getText(v, R.id.et_end_n)
                    val e2 = getText(v, R.id.et_end_e)
                    val dn = n2 - n1;  val de = e2 - e1
                    val dist = sqrt(dn * dn + de * de)
                    // East goes first in atan2, so the angle is measured clockwise from north. For
                    // example, ΔN=0 and ΔE=10 gives 90°.
                    var azimuth = Math.toDegrees(atan2(de, dn))
                    // atan2 returns (-180°, 180°], and this shift maps it into [0°, 360°). For
                    // example, ΔN=-10 and ΔE=-10 gives -135°, which becomes 225°.
                    if (azimuth < 0) azimuth += 360.0
                    showResult("反算结果", String.format(
                        "起点: N=%.4f  E=%.4f\n终点: N=%.4f  E=%.4f\n" +
                        "───────────────────────\n" +
                        "水平距离(D): %.4f m\n方位角(α):  %.4f° (%s)\n" +
                        "坐标增量 ΔN: %+.4f m\n坐标增量 ΔE: %+.4f m",
                        n1, e1, n2, e2, dist, azimuth, toDMS(azimuth), dn, de))
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }

    // ═══════════════════════════════════════════════════════
    //  角度转换
    // ═══════════════════════════════════════════════════════
    private fun showAngleConvertDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_angle_convert, null)
        AlertDialog.Builder(requireContext())
            .setTitle("角度转换")
            .setView(v)
            .setPositiveButton("转换") { _, _ ->
                try {
                    val deg = getText(v, R.id.et_angle_degrees)
                    // A full circle is 400 gon, so gon is 200·deg/180. For example, 90° gives
                    // 1.5707963268 rad and 100 gon.
                    showResult("角度转换结果", String.format(
                        "十进制度(DEC): %.8f°\n弧度(RAD):     %.10f\n" +
                        "梯度(GON):     %.6f gon\n度分秒(DMS):   %s",
                        deg, Math.PI * deg / 180.0, 200.0 * deg / 180.0, toDMS(deg)))
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null).show()
    }

}
