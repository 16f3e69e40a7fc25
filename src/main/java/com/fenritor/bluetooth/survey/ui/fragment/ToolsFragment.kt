/*
 * Hosts a grid of surveying calculators, each opening its own dialog that reads numbers, computes,
 * and reports through showResult. onViewCreated fills functionItems and then binds it to a
 * 4-column RecyclerView, so a tile tap runs that item's lambda. Most tools inflate an XML layout
 * and read it with getText, while the rest build TextInputLayout fields in code. Perimeter-area
 * and leveling closure take two steps: a count dialog first, then an input dialog with that many
 * field groups. Every angle is printed through toDMS, and no state is shared between dialogs
 * beyond functionItems.
 */
package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenritor.bluetooth.R
import com.fenritor.bluetooth.survey.coord.AngleUtils
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 工具计算界面
 */
class ToolsFragment : Fragment() {

    /**
     * Filled only by initFunctions; reading it before that call throws
     * UninitializedPropertyAccessException, which is why setupGrid runs after initFunctions.
     */
    private lateinit var functionItems: List<FunctionItem>

    /**
     * Inflates with attachToRoot = false because the fragment manager itself attaches the returned
     * view to the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_grid_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before setupGrid, which hands functionItems to the adapter; swapping the two
        // calls would read the lateinit list before it is set.
        initFunctions()
        setupGrid()
    }

    private fun initFunctions() {
        // List order is grid order: with 4 columns these 15 entries fill rows of 4, 4, 4 and 3
        // tiles. Each lambda captures this fragment and only opens a dialog, so nothing runs until
        // a tile is tapped. The last entry opens a second-level list instead of a calculator.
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
        // The safe call on view means nothing happens if the fragment has no view; from
        // onViewCreated the view is already set.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            // The adapter only gets a callback; running it.action() invokes the lambda stored in
            // the tapped FunctionItem.
            adapter = FunctionGridAdapter(functionItems) { it.action() }
        }
    }

    // Reads a number from an EditText; missing view or unparsable text yields 0.0
    private fun getText(view: View, id: Int): Double =
        view.findViewById<EditText>(id)?.text?.toString()?.toDoubleOrNull() ?: 0.0

    // ═══════════════════════════════════════════════════════
    //  土方计算（平均断面法）
    // ═══════════════════════════════════════════════════════
    private fun showEarthworkCalcDialog() {
        // The pattern shared by the XML-based tools: inflate without a parent, wrap in an
        // AlertDialog, and compute in the positive-button listener. The builder's positive button
        // closes the dialog after the listener returns, so a validation toast appears after the
        // inputs are gone.
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_earthwork_calc, null)
        AlertDialog.Builder(requireContext())
            .setTitle("土方计算（平均断面法）")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank or non-numeric fields read as 0.0 through getText, so a blank area
                    // counts as zero rather than failing.
                    val a1 = getText(v, R.id.et_area_a1)
                    val a2 = getText(v, R.id.et_area_a2)
                    val l  = getText(v, R.id.et_distance_l)
                    // return@setPositiveButton leaves only the click lambda; the dialog is still
                    // dismissed by the framework.
                    if (l <= 0) { Toast.makeText(requireContext(), "间距必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                    val avgArea = (a1 + a2) / 2.0
                    // Average-end-area volume. Example: A1 = 10 m², A2 = 20 m², L = 5 m gives
                    // average 15 m² and volume 75 m³. Negative areas are not rejected and pass
                    // straight into the average.
                    val volume  = avgArea * l
                    // String.format with no Locale argument formats with the device default
                    // locale, so the decimal separator follows the system setting.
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
                    // Both inputs fall back to 0.0 when blank, which is why horizontal distance
                    // alone is checked next.
                    val horizDist = getText(v, R.id.et_horizontal_dist)
                    val vertDiff  = getText(v, R.id.et_vertical_diff)
                    if (horizDist <= 0) { Toast.makeText(requireContext(), "水平距离必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                    // Percent grade uses the absolute ratio, so downhill and uphill give the same
                    // value. Example: 100 m horizontal and 5 m vertical gives 5.00 %.
                    val slopePercent = abs(vertDiff / horizDist) * 100.0
                    // Same example gives 1:20.00. With a zero height difference this is a double
                    // division by zero, which yields Infinity rather than an exception, so the
                    // catch block is not reached.
                    val slopeRatio   = horizDist / abs(vertDiff)
                    // atan of the absolute ratio gives 0..90°; the 5 % example yields about 2.86°.
                    val slopeAngle   = Math.toDegrees(atan(abs(vertDiff / horizDist)))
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
                    val n1 = getText(v, R.id.et_start_n)
                    val e1 = getText(v, R.id.et_start_e)
                    val n2 = getText(v, R.id.et_end_n)
                    val e2 = getText(v, R.id.et_end_e)
                    // Differences are end minus start, so the signs of ΔN and ΔE in the report
                    // describe the direction from start to end.
                    val dn = n2 - n1;  val de = e2 - e1
                    val dist = sqrt(dn * dn + de * de)
                    // atan2 takes east as the first argument and north as the second, so the angle
                    // is measured clockwise from north. Examples: ΔN = 0, ΔE = 10 gives 90°; ΔN =
                    // −10, ΔE = 0 gives 180°.
                    var azimuth = Math.toDegrees(atan2(de, dn))
                    // atan2 returns −180..180; adding 360 maps it to 0..360. Example: ΔN = 0, ΔE =
                    // −10 gives −90°, which becomes 270°.
                    if (azimuth < 0) azimuth += 360.0
                    // %+.4f forces a sign on ΔN and ΔE so the direction of each increment is
                    // always visible.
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
                    // A blank field reads as 0.0, so the dialog then reports every unit as zero
                    // instead of showing an error.
                    val deg = getText(v, R.id.et_angle_degrees)
                    // Radians are deg·π/180 and gon are deg·200/180. Example: 90° gives
                    // 1.5707963268 rad and 100 gon; the DMS text comes from toDMS.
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


    // ═══════════════════════════════════════════════════════════
    //  点线距离
    // ═══════════════════════════════════════════════════════════

    private fun showPointLineDistDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_point_line_dist, null)

        AlertDialog.Builder(requireContext())
            .setTitle("点线距离")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Each of the six coordinates falls back to 0.0 when blank, so a missing field
                    // moves that point to the origin.
                    val n1 = getText(v, R.id.et_line_n1)
                    val e1 = getText(v, R.id.et_line_e1)
                    val n2 = getText(v, R.id.et_line_n2)
                    val e2 = getText(v, R.id.et_line_e2)
                    val pN = getText(v, R.id.et_point_n)
                    val pE = getText(v, R.id.et_point_e)

                    // 方法：求P到直线AB的垂距
                    // AB向量
                    val abN = n2 - n1
                    val abE = e2 - e1
                    // AP向量
                    val apN = pN - n1
                    val apE = pE - e1

                    val abLenSq = abN * abN + abE * abE
                    // Compares the squared length, so 1e-10 corresponds to about 1e-5 m; closer
                    // endpoints define no direction and would make t divide by nearly zero.
                    if (abLenSq < 1e-10) {
                        Toast.makeText(requireContext(), "两点不能重合", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    // 投影点T = A + t*AB, t = (AP·AB) / |AB|²
                    val t = (apN * abN + apE * abE) / abLenSq
                    val tN = n1 + t * abN
                    val tE = e1 + t * abE

                    // 垂距
                    val perpDist = kotlin.math.sqrt((pN - tN) * (pN - tN) + (pE - tE) * (pE - tE))
                    // 沿线里程（从A到T的距离）
                    val chainage = kotlin.math.sqrt(abLenSq) * t

                    // 左右判断
                    val cross = abN * apE - abE * apN
                    // The 2-D cross product of AB and AP is positive when P lies east of a
                    // north-pointing AB, which is to the right of the walking direction. A point
                    // exactly on the line (cross = 0) is reported as left.
                    val side = if (cross > 0) "右侧" else "左侧"

                    // trimMargin removes each line's indentation up to the leading '|' so the
                    // template can stay indented in source. It still holds %-placeholders, which
                    // format fills in afterwards.
                    val result = """
                        |直线端点A: N=%.4f  E=%.4f
                        |直线端点B: N=%.4f  E=%.4f
                        |待求点P:   N=%.4f  E=%.4f
                        |────────────────────────
                        |垂距(d):     %.4f m (%s)
                        |沿线里程(L): %.4f m
                        |投影点:      N=%.4f  E=%.4f""".trimMargin()

                    // Argument order must match the placeholder order in the template: six
                    // coordinates, the distance with its side label, the chainage, then the
                    // projected point.
                    showResult("点线距离结果",
                        result.format(n1, e1, n2, e2, pN, pE, perpDist, side, chainage, tN, tE))
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ═══════════════════════════════════════════════════════════
    //  偏心点计算
    // ═══════════════════════════════════════════════════════════

    private fun showEccentricPointDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_eccentric_point, null)

        AlertDialog.Builder(requireContext())
            .setTitle("偏心点计算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val stN = getText(v, R.id.et_station_n)
                    val stE = getText(v, R.id.et_station_e)
                    val azimuth = getText(v, R.id.et_azimuth)
                    val offsetDist = getText(v, R.id.et_offset_distance)

                    // 方位角转弧度，从正北顺时针
                    val azRad = Math.PI * azimuth / 180.0
                    // Azimuth is clockwise from north, so north takes the cosine and east the
                    // sine. Example: station (100, 200), azimuth 90°, distance 10 gives ΔN ≈ 0 and
                    // ΔE = 10, point (100, 210).
                    val dN = offsetDist * kotlin.math.cos(azRad)
                    val dE = offsetDist * kotlin.math.sin(azRad)
                    val pN = stN + dN
                    val pE = stE + dE

                    // The azimuth is printed exactly as typed; it is not reduced into 0..360
                    // before toDMS formats it.
                    val result = String.format(
                        "测站点(S): N=%.4f  E=%.4f\n" +
                        "方位角(α): %.4f° (%s)\n" +
                        "偏心距离:  %.4f m\n" +
                        "──────────────────────\n" +
                        "偏心点(P): N=%.4f  E=%.4f\n" +
                        "ΔN:       %+.4f m\n" +
                        "ΔE:       %+.4f m",
                        stN, stE, azimuth, toDMS(azimuth),
                        offsetDist, pN, pE, dN, dE)

                    showResult("偏心点结果", result)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ═══════════════════════════════════════════════════════════
    //  偏转角计算
    // ═══════════════════════════════════════════════════════════

    private fun showDeflectionAngleDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_deflection_angle, null)

        AlertDialog.Builder(requireContext())
            .setTitle("偏转角计算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val az1 = getText(v, R.id.et_start_azimuth)  // 起始边方位角
                    val az2 = getText(v, R.id.et_end_azimuth)    // 终止边方位角

                    // Raw difference of end minus start azimuth. The two loops below bring it into
                    // −180..180, so an input pair far outside 0..360 still ends up in range.
                    var angle = az2 - az1
                    // 规范化到 -180 ~ 180
                    while (angle > 180) angle -= 360
                    // Example: α1 = 10°, α2 = 200° gives 190, reduced to −170, which then yields a
                    // left deflection of 170° and a right deflection of 190°.
                    while (angle < -180) angle += 360

                    // Both values lie in 0..360 and add up to 360 unless angle is 0. Example: α1 =
                    // 30°, α2 = 350° gives angle −40, left 40, right 320.
                    val rightDeflect = if (angle >= 0) angle else 360 + angle
                    val leftDeflect = if (angle <= 0) -angle else 360 - angle

                    // β is printed with %+ so its sign shows whether the turn from α1 to α2 was
                    // clockwise (positive) or counterclockwise (negative).
                    val result = String.format(
                        "起始方位角(α1): %.4f° (%s)\n" +
                        "终止方位角(α2): %.4f° (%s)\n" +
                        "──────────────────────────\n" +
                        "夹角(β):       %+.4f°\n" +
                        "左偏转角:      %.4f° (%s)\n" +
                        "右偏转角:      %.4f° (%s)",
                        az1, toDMS(az1),
                        az2, toDMS(az2),
                        angle,
                        leftDeflect, toDMS(leftDeflect),
                        rightDeflect, toDMS(rightDeflect))

                    showResult("偏转角结果", result)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ═══════════════════════════════════════════════════════════
    //  旋转计算
    // ═══════════════════════════════════════════════════════════

    private fun showRotationCalcDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rotation_calc, null)

        AlertDialog.Builder(requireContext())
            .setTitle("旋转计算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val cN = getText(v, R.id.et_center_n)
                    val cE = getText(v, R.id.et_center_e)
                    val pN = getText(v, R.id.et_rotate_n)
                    val pE = getText(v, R.id.et_rotate_e)
                    // The angle is in decimal degrees; a blank field is 0.0 and leaves the point
                    // unchanged.
                    val angle = getText(v, R.id.et_rotation_angle)

                    val rad = Math.PI * angle / 180.0
                    // 相对于旋转中心的坐标
                    val dn = pN - cN
                    // Rotating the offset from the centre by θ in the N/E frame: positive θ turns
                    // north toward east, which is clockwise on a north-up map. Example: centre
                    // (0,0), point (10,0), θ = 90° gives (0, 10).
                    val de = pE - cE
                    // 旋转
                    val rotN = dn * kotlin.math.cos(rad) - de * kotlin.math.sin(rad)
                    val rotE = dn * kotlin.math.sin(rad) + de * kotlin.math.cos(rad)
                    // 加回中心
                    val newN = cN + rotN
                    val newE = cE + rotE

                    // toDMS keeps the sign of θ, so a negative rotation shows as a negative DMS
                    // string.
                    val result = String.format(
                        "旋转中心(O): N=%.4f  E=%.4f\n" +
                        "待旋转点(P): N=%.4f  E=%.4f\n" +
                        "旋转角度(θ): %+.4f° (%s)\n" +
                        "────────────────────────\n" +
                        "旋转后(P'): N=%.4f  E=%.4f",
                        cN, cE, pN, pE, angle, toDMS(angle), newN, newE)

                    showResult("旋转计算结果", result)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ═══════════════════════════════════════════════════════════
    //  交汇点计算（前方交会）
    // ═══════════════════════════════════════════════════════════

    private fun showIntersectionDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_intersection, null)

        AlertDialog.Builder(requireContext())
            .setTitle("交汇点计算（前方交会）")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Two known points, each with an azimuth pointing toward the unknown point;
                    // blank fields become 0.0.
                    val nA = getText(v, R.id.et_line1_a_n)
                    val eA = getText(v, R.id.et_line1_a_e)
                    val nB = getText(v, R.id.et_line2_b_n)
                    val eB = getText(v, R.id.et_line2_b_e)
                    val az1 = getText(v, R.id.et_line1_azimuth)  // A点方位角
                    val az2 = getText(v, R.id.et_line2_azimuth)  // B点方位角

                    // The two conversions are written in different orders but are the same
                    // degrees-to-radians formula.
                    val a1Rad = az1 * Math.PI / 180.0
                    val a2Rad = Math.PI * az2 / 180.0

                    // 两条直线: P = A + t*(sin(a1), cos(a1))
                    //          P = B + s*(sin(a2), cos(a2))
                    // 解方程求 t, s
                    val sinA1 = kotlin.math.sin(a1Rad)
                    val cosA1 = kotlin.math.cos(a1Rad)
                    val sinA2 = kotlin.math.sin(a2Rad)
                    val cosA2 = kotlin.math.cos(a2Rad)

                    // det equals sin(α1 − α2), so it vanishes when the rays are parallel or
                    // antiparallel, with α1 and α2 equal or 180° apart.
                    val det = sinA1 * cosA2 - cosA1 * sinA2
                    // Near-zero det means the two bearings give no unique crossing; the listener
                    // stops here to avoid a huge or infinite t.
                    if (kotlin.math.abs(det) < 1e-10) {
                        Toast.makeText(requireContext(), "两线平行或重合，无交点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    val dN = nB - nA
                    val dE = eB - eA
                    // Solving A + t·(sin α1, cos α1) = B + s·(sin α2, cos α2) by Cramer's rule for
                    // t only. Example: A(0,0) at 45°, B(N=0, E=10) at 315° gives det = 1 and t ≈
                    // 7.071.
                    val t = (dE * cosA2 - dN * sinA2) / det

                    // Continuing the example, the intersection is N = 5, E = 5. A negative t
                    // places it behind A along the opposite bearing.
                    val intN = nA + t * cosA1
                    val intE = eA + t * sinA1

                    // 计算到A和B的距离
                    val distA = kotlin.math.sqrt((intN - nA) * (intN - nA) + (intE - eA) * (intE - eA))
                    // distA equals |t| because the direction vector is a unit vector; both
                    // distances are recomputed from the coordinates anyway.
                    val distB = kotlin.math.sqrt((intN - nB) * (intN - nB) + (intE - eB) * (intE - eB))

                    val result = String.format(
                        "已知点A: N=%.4f  E=%.4f  α1=%.4f°\n" +
                        "已知点B: N=%.4f  E=%.4f  α2=%.4f°\n" +
                        "───────────────────────────────\n" +
                        "交点(P): N=%.4f  E=%.4f\n" +
                        "A→P距离: %.4f m\n" +
                        "B→P距离: %.4f m",
                        nA, eA, az1, nB, eB, az2, intN, intE, distA, distB)

                    showResult("交汇点结果", result)
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ═══════════════════════════════════════════════════════════
    //  等分角计算
    // ═══════════════════════════════════════════════════════════

    private fun showEqualAngleDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_equal_angle, null)

        AlertDialog.Builder(requireContext())
            .setTitle("等分角计算")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val vN = getText(v, R.id.et_vertex_n)
                    val vE = getText(v, R.id.et_vertex_e)
                    val dir1N = getText(v, R.id.et_dir1_n)
                    val dir1E = getText(v, R.id.et_dir1_e)
                    val dir2N = getText(v, R.id.et_dir2_n)
                    val dir2E = getText(v, R.id.et_dir2_e)
                    // The count is parsed as a double and truncated; blank or values below 2 are
                    // raised to 2, so there is always at least one dividing line.
                    val n = getText(v, R.id.et_divide_count).toInt().coerceAtLeast(2)

                    // 计算两个方向线的方位角
                    var az1 = kotlin.math.atan2(dir1E - vE, dir1N - vN) * 180 / Math.PI
                    // Both direction azimuths are taken from the vertex with atan2(east, north),
                    // clockwise from north, as in the inverse calculation.
                    var az2 = kotlin.math.atan2(dir2E - vE, dir2N - vN) * 180 / Math.PI
                    if (az1 < 0) az1 += 360
                    // Maps atan2's −180..180 output into 0..360.
                    if (az2 < 0) az2 += 360

                    // 始终从az1顺时针旋转到az2
                    var angle = az2 - az1
                    // Measures the clockwise sweep from az1 to az2 in 0..360.
                    if (angle < 0) angle += 360
                    // 如果角度大于180°，反向等分
                    if (angle > 180) {
                        // 翻转：起点变az2，再顺时针(360-angle)
                        val temp = az1
                        // For a sweep over 180° the start and end are swapped, so the smaller
                        // angle is divided. Example: az1 = 100°, az2 = 10° gives sweep 270°,
                        // becomes start 10°, end 100°, sweep 90°.
                        az1 = az2
                        az2 = temp
                        angle = 360 - angle
                    }
                    // Size of each part; 90° with n = 3 gives 30° per part.
                    val total = angle / n
                    val result = StringBuilder()
                    result.appendLine("顶点(V): N=%.4f  E=%.4f".format(vN, vE))
                    result.appendLine("起始方位: %.4f° (%s)".format(az1, toDMS(az1)))
                    result.appendLine("终止方位: %.4f° (%s)".format(az2, toDMS(az2)))
                    result.appendLine("等分数: $n  每份: %.4f°".format(total))
                    result.appendLine("─────────────────")
                    // Prints n − 1 interior lines, since the two boundary directions are already
                    // listed. Example: start 10°, 30° per part, n = 3 gives 40° and 70°.
                    for (i in 1 until n) {
                        val az = az1 + total * i
                        val azRad = az * Math.PI / 180.0
                        val len = 10.0 // 按10米延长线计算坐标
                        val pN = vN + len * kotlin.math.cos(azRad)
                        val pE = vE + len * kotlin.math.sin(azRad)
                        result.appendLine("第${i}等分线: α=%.4f° (%s)".format(az, toDMS(az)))
                    }

                    showResult("等分角结果", result.toString())
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── 划分线段 ──
    private fun showDivideLineDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_divide_line, null)
        AlertDialog.Builder(requireContext())
            .setTitle("划分线段")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    val n1 = getText(v, R.id.et_start_point_n)
                    val e1 = getText(v, R.id.et_start_point_e)
                    val n2 = getText(v, R.id.et_end_point_n)
                    val e2 = getText(v, R.id.et_end_point_e)
                    // Segment count is truncated and raised to at least 2, as in the equal-angle
                    // tool.
                    val segs = getText(v, R.id.et_segment_count).toInt().coerceAtLeast(2)

                    // Per-segment coordinate step; P_i is the start plus i steps, so P_segs would
                    // equal the end point exactly.
                    val dn = (n2 - n1) / segs
                    val de = (e2 - e1) / segs
                    // Chainage is i·(total/segs). Example: (0,0) to (10,0) with 4 segments gives
                    // P1..P3 at N = 2.5, 5, 7.5 and chainages 2.5, 5, 7.5 m.
                    val totalLen = sqrt((n2 - n1) * (n2 - n1) + (e2 - e1) * (e2 - e1))
                    val segLen = totalLen / segs

                    val sb = StringBuilder()
                    sb.appendLine("起点(P0): N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}")
                    // The end point is labelled with the segment count, so with 4 segments it
                    // appears as P4, matching the numbering of the interior points below.
                    sb.appendLine("终点(P$segs): N=${"%.4f".format(n2)}  E=${"%.4f".format(e2)}")
                    sb.appendLine("总长度: ${"%.4f".format(totalLen)} m  分${segs}段  每段: ${"%.4f".format(segLen)} m")
                    sb.appendLine("────────────────────")
                    for (i in 1 until segs) {
                        val ni = n1 + i * dn; val ei = e1 + i * de
                        sb.appendLine("P$i: N=${"%.4f".format(ni)}  E=${"%.4f".format(ei)}  里程: ${"%.3f".format(i * segLen)}m")
                    }
                    showResult("划分线段结果", sb.toString())
                } catch (e: Exception) { Toast.makeText(requireContext(), "输入错误", Toast.LENGTH_SHORT).show() }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── 测点平均值 ──
    private fun showPointAverageDialog() {
        val v = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_point_average, null)
        AlertDialog.Builder(requireContext())
            .setTitle("测点平均值")
            .setView(v)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // 收集所有有效点
                    val points = mutableListOf<Triple<Double, Double, Double>>()
                    // Exactly four fixed input slots; any other number of points would need new
                    // layout IDs listed here.
                    val pointIds = listOf(
                        Triple(R.id.et_pt1_n, R.id.et_pt1_e, R.id.et_pt1_h),
                        Triple(R.id.et_pt2_n, R.id.et_pt2_e, R.id.et_pt2_h),
                        Triple(R.id.et_pt3_n, R.id.et_pt3_e, R.id.et_pt3_h),
                        Triple(R.id.et_pt4_n, R.id.et_pt4_e, R.id.et_pt4_h)
                    )
                    for ((nId, eId, hId) in pointIds) {
                        // Parses directly instead of through getText so a blank field becomes null
                        // and the point can be skipped, rather than counted as 0.
                        val n = v.findViewById<EditText>(nId)?.text?.toString()?.toDoubleOrNull()
                        val e = v.findViewById<EditText>(eId)?.text?.toString()?.toDoubleOrNull()
                        val h = v.findViewById<EditText>(hId)?.text?.toString()?.toDoubleOrNull()
                        // A point counts only when both N and E parse; a missing height becomes
                        // 0.0 and still enters the height average.
                        if (n != null && e != null) points.add(Triple(n, e, h ?: 0.0))
                    }

                    // Fewer than two usable points is rejected before averaging.
                    if (points.size < 2) {
                        Toast.makeText(requireContext(), "请至少输入2个有效点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    val avgN = points.map { it.first }.average()
                    val avgE = points.map { it.second }.average()
                    val avgH = points.map { it.third }.average()
                    // Spread uses the population form, dividing by the point count rather than
                    // count − 1. Example: N values 1 and 3 give mean 2 and Mx = sqrt((1 + 1)/2) =
                    // 1.
                    val mn = sqrt(points.map { (it.first - avgN) * (it.first - avgN) }.average())
                    val me = sqrt(points.map { (it.second - avgE) * (it.second - avgE) }.average())

                    val sb = StringBuilder()
                    sb.appendLine("参与计算的点数: ${points.size}")
                    points.forEachIndexed { i, (n, e, h) ->
                        sb.appendLine("P${i + 1}: N=${"%.4f".format(n)}  E=${"%.4f".format(e)}  H=${"%.3f".format(h)}")
                    }
                    sb.appendLine("───────────────────────")
                    sb.appendLine("平均值: N=${"%.4f".format(avgN)}  E=${"%.4f".format(avgE)}  H=${"%.3f".format(avgH)}")
                    sb.appendLine("中误差: Mx=${"%.4f".format(mn)}  My=${"%.4f".format(me)}")
                    showResult("测点平均值结果", sb.toString())
                } catch (e: Exception) {
                    Toast.makeText(requireContext(), "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ── 更多工具菜单 ──
    private fun showMoreToolsMenu() {
        val items = arrayOf("坐标正算", "高斯投影", "曲线要素", "水准闭合")
        AlertDialog.Builder(requireContext())
            .setTitle("更多工具")
            .setItems(items) { _, which ->
                when (which) {
                    // Indices follow the items array order; changing that array requires changing
                    // these branches to match.
                    0 -> showForwardCalcDialog()
                    1 -> showGaussProjectionDialog()
                    2 -> showCurveElementDialog()
                    3 -> showLevelingClosureDialog()
                }
            }
            .show()
    }

    // ========== 坐标正算 ==========

    private fun showForwardCalcDialog() {
        // This tool builds its fields in code instead of inflating a layout; the local addField
        // appends each one to layout in call order.
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        // 带浮动标签的输入框，加入 layout 后返回其中的 EditText
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        // Fields appear top to bottom in the order these calls run.
        val etN1 = addField("起点N(X)", "输入起点北坐标")
        val etE1 = addField("起点E(Y)", "输入起点东坐标")
        val etDist = addField("距离(m)", "输入水平距离")
        val etAz = addField("方位角(°)", "输入方位角(十进制度)")
        // Wrapping the column in a ScrollView keeps the button row reachable when the keyboard
        // covers part of the dialog.
        AlertDialog.Builder(ctx).setTitle("坐标正算").setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try { val n1 = etN1.text?.toString()?.toDoubleOrNull()?:0.0; val e1 = etE1.text?.toString()?.toDoubleOrNull()?:0.0; val dist = etDist.text?.toString()?.toDoubleOrNull()?:0.0; val az = etAz.text?.toString()?.toDoubleOrNull()?:0.0
                    // Forward calculation: north += dist·cos α, east += dist·sin α. Example: start
                    // (0,0), 100 m at 30° gives N ≈ 86.6025, E = 50.
                    val azRad = Math.PI * az / 180.0; val n2 = n1 + cos(azRad) * dist; val e2 = e1 + sin(azRad) * dist
                    showResult("坐标正算结果", "起点:  N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}\n距离:  ${"%.4f".format(dist)} m\n方位角: ${"%.4f".format(az)}° (${toDMS(az)})\n───────────────────\n终点:  N=${"%.4f".format(n2)}  E=${"%.4f".format(e2)}\nΔN:   ${"%+.4f".format(n2-n1)} m\nΔE:   ${"%+.4f".format(e2-e1)} m")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    // ========== 高斯投影 ==========

    private fun showGaussProjectionDialog() {
        val ctx = requireContext()
        val items = arrayOf("经纬度 → 平面坐标", "平面坐标 → 经纬度")
        // Item 0 runs the latitude/longitude-to-grid direction; any other index runs the reverse
        // direction.
        AlertDialog.Builder(ctx).setTitle("高斯投影")
            .setItems(items) { _, which ->
                if (which == 0) showGaussLatLngToXY() else showGaussXYToLatLng()
            }.show()
    }

    /**
     * Forward Gauss-Krüger style projection using series in latitude and longitude offset, with a
     * fixed ellipsoid defined by a and f below.
     */
    private fun showGaussLatLngToXY() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        // Local helper identical to the one in showForwardCalcDialog; it takes two arguments, so
        // it does not clash with the four-argument member addField.
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etLat = addField("纬度(°)", "如: 30.5 或 30 30 00")
        val etLng = addField("经度(°)", "如: 114.3 或 114 18 00")
        val etZoneWidth = addField("带宽(3或6)", "3度带或6度带")
        AlertDialog.Builder(ctx).setTitle("经纬度 → 平面坐标")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Input goes through AngleUtils.parseDmsString; a null result is replaced by
                    // 0.0, so an unreadable latitude becomes the equator.
                    val B = AngleUtils.parseDmsString(etLat.text.toString())?:0.0
                    val L = AngleUtils.parseDmsString(etLng.text.toString())?:0.0
                    // Any width other than 6, including a blank or unparsable field that defaults
                    // to 3, takes the 3° branch.
                    val zoneWidth = etZoneWidth.text?.toString()?.toIntOrNull()?:3
                    // Zone number from longitude. For 6° zones, L=114.3 gives (120.3/6)=20.05, so
                    // zone 20; for 3° zones, 38.1+0.5 gives zone 38. toInt() truncates toward
                    // zero, so it only floors for non-negative values.
                    val n = if (zoneWidth == 6) ((6+L)/6).toInt() else ((L/3)+0.5).toInt()
                    // Central meridian: 6° zones use 6n − 3 and 3° zones use 3n. Example: L =
                    // 114.3 gives L0 = 117° for 6° zones and 114° for 3° zones.
                    val L0 = if (zoneWidth == 6) n*6.0-3.0 else n*3.0
                    // a is the semi-major axis and f the flattening used throughout; the inverse
                    // dialog repeats the same values, and the two must stay equal for round trips
                    // to agree.
                    val a = 6378245.0; val f = 1/298.3
                    // e2 is the first eccentricity squared (2f − f²) and ep2 the second, e2/(1 −
                    // e2).
                    val e2 = 2*f - f*f; val ep2 = e2/(1-e2)
                    // Lrad is the longitude offset from the central meridian in radians, which
                    // drives every series term below.
                    val Brad = B * Math.PI/180; val Lrad = (L-L0) * Math.PI/180
                    val sinB = sin(Brad); val cosB = cos(Brad); val tanB = tan(Brad)
                    // Chained coefficients for the meridian-arc expansion: each af term is the
                    // previous one times e2 and a fixed factor, starting from a(1 − e2).
                    val ac = (1-e2)*a; val af1 = 1.5*e2*ac; val af2 = 1.25*e2*af1; val af3 = (7.0/6)*e2*af2; val af4 = 1.125*e2*af3
                    // a0..a8 regroup those terms into coefficients of B and of sin 2B, 4B, 6B and
                    // 8B used by the arc formula on the next line.
                    val a0 = ac+af1/2+3*af2/8+5*af3/16+35*af4/128; val a2 = af1/2+af2/2+15*af3/32+7*af4/16; val a4 = af2/8+3*af3/16+7*af4/32; val a6 = af3/32+af4/16; val a8 = af4/128
                    // Meridian arc length from the equator to latitude B, the base value for the
                    // northing.
                    val Xval = a0*Brad-a2/2*sin(2*Brad)+a4/4*sin(4*Brad)-a6/6*sin(6*Brad)+a8/8*sin(8*Brad)
                    // Prime-vertical radius of curvature at latitude B.
                    val Nval = a/ sqrt(1-e2*sinB*sinB)
                    // t is tan B, eta2 is ep2·cos²B and m is the scaled longitude offset; all
                    // three feed both series.
                    val t = tanB; val eta2 = ep2*cosB*cosB; val m = Lrad*cosB
                    // X and Y are power series in m, the longitude offset from L0 in radians times cos B.
                    // Accuracy falls off as the point moves away from the central meridian.
                    val Xfinal = Xval+Nval*t*(m*m/2+(5-t*t+9*eta2+4*eta2*eta2)*m.pow(4)/24+(61-58*t*t+t.pow(4)+270*eta2-330*eta2*t*t)*m.pow(6)/720)
                    val Yfinal = Nval*(m+(1-t*t+eta2)*m.pow(3)/6+(5-18*t*t+t.pow(4)+14*eta2-58*eta2*t*t)*m.pow(5)/120+(61-479*t*t+179*t.pow(4)-t.pow(6))*m.pow(7)/5040)
                    // Adds the zone number times 1,000,000 and a 500,000 m offset. Example:
                    // natural Y = −12,345.6 in zone 38 gives 38,487,654.4.
                    val Yall = n*1000000.0+500000.0+Yfinal
                    showResult("高斯投影结果(正算)", "纬度(B): ${"%.8f".format(B)}°\n经度(L): ${"%.8f".format(L)}°\n中央子午线(L0): ${"%.1f".format(L0)}°\n${zoneWidth}度带带号: $n\n─────────────────────\nX(自然值): ${"%.4f".format(Xfinal)} m\nY(自然值): ${"%.4f".format(Yfinal)} m\nY(通用值): ${"%.4f".format(Yall)} m")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    /**
     * Inverse of the projection above, from a full Y that includes the zone prefix back to
     * latitude and longitude.
     */
    private fun showGaussXYToLatLng() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(48,24,48,0) }
        fun addField(label: String, hint: String): EditText {
            val til = TextInputLayout(ctx).apply { this.hint = label; isHintEnabled = true }
            val et = EditText(ctx).apply { this.hint = hint }
            til.addView(et)
            layout.addView(til)
            return et
        }
        val etX = addField("X坐标(m)", "输入X坐标")
        val etY = addField("Y坐标(m)", "输入通用Y(含带号)")
        val etZoneWidth = addField("带宽(3或6)", "3度带或6度带")
        AlertDialog.Builder(ctx).setTitle("平面坐标 → 经纬度")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank X or Y reads as 0.0, as in the other code-built dialogs.
                    val X = etX.text?.toString()?.toDoubleOrNull()?:0.0
                    val Yall = etY.text?.toString()?.toDoubleOrNull()?:0.0
                    val zoneWidth = etZoneWidth.text?.toString()?.toIntOrNull()?:3
                    // The zone is the millions part of Y. Example: 38,487,654.4 gives n = 38 and
                    // natural Y = −12,345.6. A Y entered without the prefix gives n = 0 and so L0
                    // = 0 or −3.
                    val n = (Yall/1000000).toInt(); val Y = Yall - n*1000000.0 - 500000.0
                    // Must use the same central-meridian rule as the forward direction, or round
                    // trips shift by whole zones.
                    val L0 = if (zoneWidth == 6) n*6.0-3.0 else n*3.0
                    val a = 6378245.0; val f = 1/298.3
                    val e2 = 2*f - f*f; val ep2 = e2/(1-e2)
                    // Same arc coefficients as the forward projection, needed so the footpoint
                    // iteration inverts the forward arc formula.
                    val ac = (1-e2)*a; val af1 = 1.5*e2*ac; val af2 = 1.25*e2*af1; val af3 = (7.0/6)*e2*af2; val af4 = 1.125*e2*af3
                    val a0 = ac+af1/2+3*af2/8+5*af3/16+35*af4/128; val a2 = af1/2+af2/2+15*af3/32+7*af4/16; val a4 = af2/8+3*af3/16+7*af4/32; val a6 = af3/32+af4/16; val a8 = af4/128
                    // 迭代求底点纬度
                    val bi = X/a0; var B1 = bi
                    // The footpoint latitude starts at X/a0 and runs a fixed five correction
                    // steps, each adding the arc-length residual divided by a0. There is no
                    // convergence test.
                    for(j in 1..5) { B1 += (X - (a0*B1-a2/2*sin(2*B1)+a4/4*sin(4*B1)-a6/6*sin(6*B1)+a8/8*sin(8*B1)))/a0 }
                    // B1 is now the footpoint latitude in radians; its sine, cosine and tangent
                    // feed all remaining terms.
                    val sf = sin(B1); val cf = cos(B1); val tf = tan(B1)
                    // Yf is the natural Y divided by the radius at the footpoint, the small
                    // quantity the series below are expanded in.
                    val Nf = a/ sqrt(1-e2*sf*sf); val eta2f = ep2*cf*cf; val Yf = Y/Nf
                    // Cubic term of the longitude series; ent below is the fifth-power term.
                    val Lball = (1+2*tf*tf+eta2f)*Yf.pow(3)/6
                    val ent = (5+28*tf*tf+24*tf.pow(4)+6*eta2f+8*eta2f*tf*tf)*Yf.pow(5)/120
                    // Latitude is the footpoint latitude minus a series in even powers of Yf.
                    val B = B1-tf*(1+eta2f)/2*(Yf*Yf-(5+3*tf*tf+eta2f-9*eta2f*tf*tf)*Yf.pow(4)/12+(61+90*tf*tf+45*tf.pow(4))*Yf.pow(6)/360)
                    // Longitude offset from L0 in radians, from odd powers of Yf divided by cos of
                    // the footpoint latitude.
                    val Lval = 1/cf*(Yf-Lball+ent)
                    // Converts both results to degrees and adds back the central meridian.
                    val Bd = B*180/Math.PI; val Ld = L0+180*Lval/Math.PI
                    showResult("高斯投影结果(反算)", "X: ${"%.4f".format(X)} m\nY(通用): ${"%.4f".format(Yall)} m\nY(自然): ${"%.4f".format(Y)} m\n中央子午线(L0): ${"%.1f".format(L0)}°\n${zoneWidth}度带带号: $n\n─────────────────────\n纬度(B): ${"%.8f".format(Bd)}°\n经度(L): ${"%.8f".format(Ld)}°\n纬度(DMS): ${toDMS(Bd)}\n经度(DMS): ${toDMS(Ld)}")
                } catch (e: Exception) { Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("取消", null).show()
    }

    // 高斯坐标反算对话框的输入框
    private fun addGaussField(ctx: android.content.Context, layout: LinearLayout, label: String, hint: String): EditText {
        // Same TextInputLayout-plus-EditText pattern as addField and addCurveField: the EditText
        // is added to the layout and returned so the caller can read it later.
        val til = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            this.hint = label
            isHintEnabled = true
        }
        val et = EditText(ctx).apply { this.hint = hint }
        til.addView(et)
        layout.addView(til)
        return et
    }

    // ── 曲线要素计算 ──
    private fun showCurveElementDialog() {
        // Horizontal curve elements for a circular curve, with symmetric transition curves of
        // length ls on both sides when ls > 0.
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        // Field order here sets display order: deflection, radius, transition length.
        val etAlpha = addCurveField(ctx, layout, "偏角α(°)", "路线转角(十进制度)")
        val etR = addCurveField(ctx, layout, "半径R(m)", "圆曲线半径")
        val etLs = addCurveField(ctx, layout, "缓和曲线ls(m)", "缓和曲线长度(0=无缓和曲线)")

        // Built in two steps so the ScrollView can be created before setView; the result is the
        // same as one chained call.
        val builder = androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("曲线要素计算")

        val scrollView = android.widget.ScrollView(ctx).apply { addView(layout) }
        builder.setView(scrollView)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank deflection reads as 0, which gives zero-length elements rather than an
                    // error.
                    val alpha = etAlpha.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val R = etR.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val ls = etLs.text?.toString()?.toDoubleOrNull() ?: 0.0
                    // A radius of zero or less would divide by zero in p, q and β0 and make every
                    // element meaningless, so it is rejected.
                    if (R <= 0) { Toast.makeText(ctx, "半径必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }

                    // Deflection in radians, used by tan and cos of half the angle below.
                    val aRad = alpha * PI / 180.0
                    val sb = StringBuilder()

                    // A transition length of zero or less takes the pure circular branch.
                    if (ls > 0) {
                        // 有缓和曲线
                        val p = ls * ls / (24.0 * R)           // 内移距
                        // Same example: q = 10 − 8000/2,400,000 ≈ 9.9967 m.
                        val q = ls / 2.0 - ls.pow(3.0) / (240.0 * R * R)      // 切线增值
                        // Tangent length uses the shifted radius R + p and adds the shift q along
                        // the tangent.
                        val T = (R + p) * tan(aRad / 2.0) + q  // 切线长
                        // ls/R is twice the transition angle in radians, so this equals α·R − ls.
                        // With α = 90°, R = 100 and ls = 20 it gives about 137.08 m.
                        val Ly = (aRad - 2.0 * ls / (2.0 * R)) * R   // 圆曲线长
                        // Adds both transitions; the example totals about 177.08 m.
                        val L = Ly + 2 * ls                    // 曲线全长
                        // External distance also uses the shifted radius R + p.
                        val E = (R + p) / cos(aRad / 2.0) - R // 外矢距
                        // Difference between the two tangents and the curve length; it is never
                        // negative for a valid curve.
                        val D = 2.0 * T - L                   // 切曲差
                        // Transition angle ls/(2R) in degrees; ls = 20, R = 100 gives 0.1 rad ≈
                        // 5.7296°.
                        val beta0 = ls / (2.0 * R) * 180.0 / PI
                        // Series for the coordinates at the transition's end point. Example: ls =
                        // 20, R = 100 gives x0 ≈ 19.98 m.
                        val x0 = ls - ls.pow(3.0) / (40 * R * R) + ls.pow(5.0) / (3456 * R.pow(4.0))
                        // Same example gives y0 ≈ 0.6662 m.
                        val y0 = ls.pow(2.0) / (6 * R) - ls.pow(4.0) / (336 * R.pow(3.0))
                        sb.appendLine("偏角α: ${String.format("%.4f", alpha)}° (${toDMS(alpha)})")
                        sb.appendLine("半径R: ${String.format("%.4f", R)} m")
                        sb.appendLine("缓和曲线ls: ${String.format("%.4f", ls)} m")
                        sb.appendLine("─────────────────────")
                        sb.appendLine("【缓和曲线参数】")
                        sb.appendLine("内移距p: ${String.format("%.6f", p)} m")
                        sb.appendLine("切线增值q: ${String.format("%.6f", q)} m")
                        sb.appendLine("缓和角β0: ${String.format("%.4f", beta0)}° (${toDMS(beta0)})")
                        sb.appendLine("HY点坐标: x0=${String.format("%.4f", x0)} m  y0=${String.format("%.6f", y0)} m")
                        sb.appendLine("─────────────────────")
                        sb.appendLine("【曲线要素】")
                        sb.appendLine("切线长T: ${String.format("%.4f", T)} m")
                        sb.appendLine("曲线长L: ${String.format("%.4f", L)} m")
                        sb.appendLine("  圆曲线长Ly: ${String.format("%.4f", Ly)} m")
                        sb.appendLine("  缓和曲线长: ${String.format("%.4f", ls)} m×2")
                        sb.appendLine("外矢距E: ${String.format("%.4f", E)} m")
                        sb.appendLine("切曲差D: ${String.format("%.4f", D)} m")
                    } else {
                        // 纯圆曲线
                        val aRad2 = alpha * PI / 180.0
                        // Pure circle example: R = 100 and α = 90° give T = 100 m.
                        val T = R * tan(aRad2 / 2.0)   // 切线长
                        // Same example: L = 100·π/2 ≈ 157.0796 m.
                        val L = R * aRad2               // 曲线长
                        // Same example: E = 100·(√2 − 1) ≈ 41.4214 m, so D ≈ 42.9204 m.
                        val E = R * (1.0 / cos(aRad2 / 2.0) - 1.0)   // 外矢距
                        val D = 2 * T - L
                        sb.appendLine("偏角α: ${String.format("%.4f", alpha)}° (${toDMS(alpha)})")
                        sb.appendLine("半径R: ${String.format("%.4f", R)} m")
                        sb.appendLine("缓和曲线ls: 0 (纯圆曲线)")
                        sb.appendLine("─────────────────────")
                        sb.appendLine("【曲线要素】")
                        sb.appendLine("切线长T: ${String.format("%.4f", T)} m")
                        sb.appendLine("曲线长L: ${String.format("%.4f", L)} m")
                        sb.appendLine("外矢距E: ${String.format("%.4f", E)} m")
                        sb.appendLine("切曲差D: ${String.format("%.4f", D)} m")
                    }
                    showResult("曲线要素结果", sb.toString())
                } catch (e: Exception) {
                    Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Same pattern as addField; returns the EditText after it has been placed inside its
     * TextInputLayout.
     */
    private fun addCurveField(ctx: android.content.Context, layout: LinearLayout, label: String, hint: String): EditText {
        val til = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            this.hint = label
            isHintEnabled = true
        }
        val et = EditText(ctx).apply { this.hint = hint }
        til.addView(et)
        layout.addView(til)
        return et
    }

    // ── 水准闭合差计算 ──
    private fun showLevelingClosureDialog() {
        // First step of the leveling tool: ask for a section count, then build the data dialog
        // with that many field pairs.
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        // 先输入测段数量
        val til = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            this.hint = "测段数量"
            isHintEnabled = true
        }
        // Pre-filled with 3 so pressing the next button at once gives a three-section form.
        val etCount = EditText(ctx).apply { this.hint = "输入测段数(≥2)" ; setText("3") }
        til.addView(etCount)
        layout.addView(til)

        androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("水准闭合差 - 测段数")
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                val count = etCount.text?.toString()?.toIntOrNull()?.coerceAtLeast(2) ?: 3
                showLevelingInputDialog(count)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Builds count height-difference fields and count distance fields in code, keeping them in two
     * lists by section index.
     */
    private fun showLevelingInputDialog(count: Int) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0)
        }

        // Index i in dhList and distList both belong to section i + 1; the result loop relies on
        // the two lists staying the same length.
        val dhList = mutableListOf<EditText>()
        val distList = mutableListOf<EditText>()

        // Each pass adds a header, a height field and a distance field, in that order, to the
        // scrolling column.
        for (i in 1..count) {
            layout.addView(TextView(ctx).apply {
                text = "── 第${i}测段 ──"
                setPadding(0, 12, 0, 4)
                textSize = 14f
            })
            val tilH = TextInputLayout(ctx).apply {
                hint = "高差h$i(m)"; isHintEnabled = true
            }
            val etH = EditText(ctx).apply { hint = "高差" }
            tilH.addView(etH)
            layout.addView(tilH)
            dhList.add(etH)

            val tilD = TextInputLayout(ctx).apply {
                hint = "距离L$i(km)"; isHintEnabled = true
            }
            val etD = EditText(ctx).apply { hint = "距离(km)" }
            tilD.addView(etD)
            layout.addView(tilD)
            distList.add(etD)
        }

        // 已知高程差
        layout.addView(TextView(ctx).apply {
            text = "── 已知数据 ──"
            setPadding(0, 12, 0, 4)
            textSize = 14f
        })
        // The known difference is end minus start height, matching how closure is computed below.
        val tilKnown = TextInputLayout(ctx).apply {
            hint = "已知高程差(m)"; isHintEnabled = true
        }
        val etKnown = EditText(ctx).apply { hint = "终点高程-起点高程" }
        tilKnown.addView(etKnown)
        layout.addView(tilKnown)

        AlertDialog.Builder(ctx)
            .setTitle("水准闭合差 - 数据输入")
            .setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank entries count as 0.0, so an unfilled section still takes part in the
                    // sums.
                    val dhs = dhList.map { it.text?.toString()?.toDoubleOrNull() ?: 0.0 }
                    val dists = distList.map { it.text?.toString()?.toDoubleOrNull() ?: 0.0 }
                    val knownDiff = etKnown.text?.toString()?.toDoubleOrNull() ?: 0.0

                    val measuredSum = dhs.sum()
                    val totalDist = dists.sum()
                    // Closure in metres: measured sum minus known difference.
                    val closure = measuredSum - knownDiff
                    // Tolerances are k·√L with L in kilometres and the result in millimetres,
                    // which is why closure is converted to mm before comparing. Example: ΣL = 4 km
                    // gives ±24 and ±40 mm.
                    val tol12 = sqrt(totalDist) * 12.0
                    val tol20 = sqrt(totalDist) * 20.0

                    // 按距离比例分配闭合差，总距离为零时平均分配
                    val corrections = if (totalDist > 0) {
                        // Each correction is proportional to its distance and opposite in sign, so
                        // they add up to −closure. Example: distances 1, 2, 1 km with closure
                        // 0.008 m give −0.002, −0.004, −0.002 m.
                        dists.map { d -> -d * closure / totalDist }
                    } else {
                        // With a total distance of zero the closure is split equally across the
                        // count sections.
                        dists.map { _ -> -closure / count }
                    }

                    // Converts closure to millimetres for comparison with the √L tolerances.
                    val closureMm = closure * 1000

                    val sb = StringBuilder()
                    sb.appendLine("测段数: $count")
                    sb.appendLine("─────────────────────")
                    sb.appendLine("各测段数据:")
                    dhs.forEachIndexed { i, dh ->
                        sb.appendLine("  第${i + 1}段: h=${"%.4f".format(dh)}m  L=${"%.3f".format(dists[i])}km  改正=${"%.4f".format(corrections[i])}m")
                    }
                    sb.appendLine("─────────────────────")
                    sb.appendLine("Σh: ${"%.4f".format(measuredSum)} m")
                    sb.appendLine("已知高程差: ${"%.4f".format(knownDiff)} m")
                    sb.appendLine("ΣL: ${"%.3f".format(totalDist)} km")
                    sb.appendLine("─────────────────────")
                    sb.appendLine("闭合差: ${"%.4f".format(closureMm)} mm")
                    sb.appendLine("容许闭合差(12√L): ±${"%.2f".format(tol12)} mm")
                    sb.appendLine("容许闭合差(20√L): ±${"%.2f".format(tol20)} mm")
                    // Grades against the tighter 12√L first, then 20√L; anything beyond both is
                    // out of tolerance. The 8 mm, 4 km example passes the first test.
                    sb.appendLine("精度评定: ${if (abs(closureMm) <= tol12) "合格(≤12√L)" else if (abs(closureMm) <= tol20) "合格(≤20√L)" else "超限"}")

                    showResult("水准闭合差结果", sb.toString())
                } catch (e: Exception) {
                    Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Opens the stakeout activity; any exception from starting it falls back to the two-point
     * parameter dialog.
     */
    private fun showMapCorrectionDialog() {
        // 从布点放样页面进入地图校正
        try {
            val intent = Intent(requireContext(), CadStakeoutActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            // 无法打开 CadStakeoutActivity 时改用参数输入对话框
            showMapCorrectionParamDialog()
        }
    }

    // ========== 底图校正参数计算（两点法）==========
    /**
     * 已知两个点（实测坐标 N1,E1 和 N2,E2），
     * 加上底图上对应的两个点（图上坐标 N1',E1' 和 N2',E2'），
     * 计算投影变换的比例因子和旋转角度。
     *
     * 使用方法：
     * 1. 在底图上标记两个点，测量两点的图上坐标
     * 2. 在真实场景中找到对应的两点，获取实测坐标
     * 3. 将这些参数填入，软件会自动计算校正参数
     */
    private fun showMapCorrectionParamDialog() {
        // Builds a form with two measured points and the same two points as read from the base
        // map.
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }

        // 实测坐标（已知点1和点2）
        val tvReal1 = android.widget.TextView(ctx).apply { text = "── 已知点1(实测坐标) ──"; setPadding(0, 0, 0, 4); textSize = 14f }
        layout.addView(tvReal1)
        // Calls the four-argument member addField; labelled TextView headers separate the four
        // coordinate groups.
        val etN1 = addField(ctx, layout, "N1(北坐标)", "实测N1")
        val etE1 = addField(ctx, layout, "E1(东坐标)", "实测E1")

        val tvReal2 = android.widget.TextView(ctx).apply { text = "── 已知点2(实测坐标) ──"; setPadding(0, 8, 0, 4); textSize = 14f }
        layout.addView(tvReal2)
        val etN2 = addField(ctx, layout, "N2(北坐标)", "实测N2")
        val etE2 = addField(ctx, layout, "E2(东坐标)", "实测E2")

        // 图上坐标（底图上的同一地点）
        val tvMap1 = android.widget.TextView(ctx).apply { text = "── 图上点1(底图坐标) ──"; setPadding(0, 8, 0, 4); textSize = 14f }
        layout.addView(tvMap1)
        val etSN1 = addField(ctx, layout, "图上N1", "底图N1")
        val etSE1 = addField(ctx, layout, "图上E1", "底图E1")

        val tvMap2 = android.widget.TextView(ctx).apply { text = "── 图上点2(底图坐标) ──"; setPadding(0, 8, 0, 4); textSize = 14f }
        layout.addView(tvMap2)
        val etSN2 = addField(ctx, layout, "图上N2", "底图N2")
        val etSE2 = addField(ctx, layout, "图上E2", "底图E2")

        AlertDialog.Builder(ctx)
            .setTitle("底图校正参数")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Every blank or non-numeric field becomes 0.0.
                    val n1 = etN1.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val e1 = etE1.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val n2 = etN2.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val e2 = etE2.text?.toString()?.toDoubleOrNull() ?: 0.0

                    val sn1 = etSN1.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val se1 = etSE1.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val sn2 = etSN2.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val se2 = etSE2.text?.toString()?.toDoubleOrNull() ?: 0.0

                    // 真实两点距离
                    val realDN = n2 - n1
                    val realDE = e2 - e1
                    // Real-world distance between the two points, the numerator of the scale
                    // factor.
                    val realDist = Math.sqrt(realDN * realDN + realDE * realDE)

                    // 图上两点距离
                    val mapDN = sn2 - sn1
                    val mapDE = se2 - se1
                    val mapDist = Math.sqrt(mapDN * mapDN + mapDE * mapDE)

                    // Coincident map points give no scale or direction, so they are rejected
                    // before dividing.
                    if (mapDist < 1e-10) {
                        android.widget.Toast.makeText(ctx, "图上两点距离不能为0", android.widget.Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    // Scale from map units to real units. Example: map points (0,0) and (0,1) with
                    // real points (100,200) and (100,210) give scale 10.
                    val scale = realDist / mapDist

                    // 真实方位角
                    val realAz = Math.atan2(realDE, realDN)
                    // 图上方位角
                    val mapAz = Math.atan2(mapDE, mapDN)
                    // Rotation is the difference of the two azimuths in degrees, not reduced into
                    // a range, so it can fall anywhere in −360..360. The example above gives 0°.
                    val rotation = (realAz - mapAz) * 180.0 / Math.PI

                    // 计算平移量（用第一个点校正图上原点）
                    // 系数公式：N' = ΔN + s*(N_map*cosθ - E_map*sinθ)
                    //           E' = ΔE + s*(N_map*sinθ + E_map*cosθ)
                    val ΔN = n1 - sn1 * scale * Math.cos(rotation * Math.PI / 180.0) + se1 * scale * Math.sin(rotation * Math.PI / 180.0)
                    // Translation is chosen so map point 1 maps exactly onto real point 1 under
                    // the printed formula; with matching scale and rotation, map point 2 then
                    // lands on real point 2. The example gives ΔN = 100 and ΔE = 200.
                    val ΔE = e1 - sn1 * scale * Math.sin(rotation * Math.PI / 180.0) - se1 * scale * Math.cos(rotation * Math.PI / 180.0)

                    val result = buildString {
                        appendLine("实测点1: N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}")
                        appendLine("           |实测点2: N=${"%.4f".format(n2)}  E=${"%.4f".format(e2)}")
                        appendLine("           |图上点1: N=${"%.4f".format(sn1)}  E=${"%.4f".format(se1)}")
                        appendLine("           |图上点2: N=${"%.4f".format(sn2)}  E=${"%.4f".format(se2)}")
                        appendLine("           |────────────────────────")
                        appendLine("           |比例因子: ${"%.8f".format(scale)}")
                        appendLine("           |旋转角度: ${"%.6f".format(rotation)}° (${toDMS(rotation)})")
                        appendLine("           |平移ΔN:  ${"%.4f".format(ΔN)} m")
                        appendLine("           |平移ΔE:  ${"%.4f".format(ΔE)} m")
                        appendLine("           |────────────────────────")
                        appendLine("           |校正公式:")
                        appendLine("           |N' = ΔN + s*(N图*cosθ - E图*sinθ)")
                        appendLine("           |E' = ΔE + s*(N图*sinθ + E图*cosθ)")
                    }.trimMargin()

                    showResult("底图校正参数", result)
                } catch (e: Exception) {
                    android.widget.Toast.makeText(ctx, "输入错误: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Creates a floating-label field, appends it to the given layout and returns the EditText for
     * later reading.
     */
    private fun addField(ctx: android.content.Context, layout: android.widget.LinearLayout, label: String, hint: String): EditText {
        val til = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            this.hint = label
            isHintEnabled = true
        }
        val et = EditText(ctx).apply {
            this.hint = hint
        }
        til.addView(et)
        layout.addView(til)
        return et
    }

    // ========== 周长面积计算 ==========
    private fun showPerimeterAreaDialog() {
        // First step of perimeter-area: ask for a vertex count, then open the coordinate dialog
        // with that many pairs.
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }

        val tilCount = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            hint = "顶点数量"
            isHintEnabled = true
        }
        val etCount = EditText(ctx).apply {
            hint = "输入多边形顶点数(≥3)"
            // Pre-fills 4 so the form defaults to a quadrilateral.
            setText(android.text.Editable.Factory.getInstance().newEditable("4"))
        }
        tilCount.addView(etCount)
        layout.addView(tilCount)

        AlertDialog.Builder(ctx)
            .setTitle("周长面积 - 顶点数")
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                val count = etCount.text?.toString()?.toIntOrNull()?.coerceAtLeast(3) ?: 4
                showPerimeterAreaInputDialog(count)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Builds count N/E field pairs; index i in nFields and eFields both belong to vertex P(i + 1).
     */
    private fun showPerimeterAreaInputDialog(count: Int) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
        }

        val nFields = mutableListOf<EditText>()
        val eFields = mutableListOf<EditText>()

        for (i in 1..count) {
            val tilN = com.google.android.material.textfield.TextInputLayout(ctx).apply {
                hint = "P$i N(X)"
                isHintEnabled = true
            }
            val etN = EditText(ctx).apply { hint = "北坐标" }
            tilN.addView(etN)
            layout.addView(tilN)
            nFields.add(etN)

            val tilE = com.google.android.material.textfield.TextInputLayout(ctx).apply {
                hint = "P$i E(Y)"
                isHintEnabled = true
            }
            val etE = EditText(ctx).apply { hint = "东坐标" }
            tilE.addView(etE)
            layout.addView(tilE)
            eFields.add(etE)
        }

        // The dialog interface and button index from the click are forwarded to
        // computePerimeterArea together with the field lists.
        AlertDialog.Builder(ctx)
            .setTitle("周长面积 - 坐标输入(${count}个顶点)")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { di, i ->
                computePerimeterArea(count, this@ToolsFragment, ctx, nFields, eFields, di, i)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Reads count vertices, closes the ring back to the first vertex, and reports perimeter, each
     * edge and area.
     */
    private fun computePerimeterArea(count: Int, fragment: ToolsFragment, ctx: Context, nList: List<EditText>, eList: List<EditText>, di: DialogInterface, i: Int) {
        try {
            // Blank coordinates read as 0.0, so every vertex is always present, possibly at the
            // origin.
            val points = (0 until count).map { i ->
                val n = nList[i].text?.toString()?.toDoubleOrNull() ?: 0.0
                val e = eList[i].text?.toString()?.toDoubleOrNull() ?: 0.0
                n to e
            }
            // 周长
            var perim = 0.0
            for (i in points.indices) {
                // The modulo wraps the last vertex back to the first so the closing edge is
                // included.
                val j = (i + 1) % points.size
                val dn = points[j].first - points[i].first
                val de = points[j].second - points[i].second
                perim += sqrt(dn * dn + de * de)
            }
            // 鞋带公式
            var areaSum = 0.0
            for (i in points.indices) {
                val j = (i + 1) % points.size
                // Shoelace cross terms. Example: the square (0,0), (0,10), (10,10), (10,0) sums to
                // −200, giving area 100 m².
                areaSum += points[i].first * points[j].second -
                           points[j].first * points[i].second
            }
            // Taking the absolute value makes the area independent of whether vertices were
            // entered clockwise or counterclockwise.
            val area = abs(areaSum) / 2.0
            val sb = StringBuilder()
            sb.appendLine("顶点数: $count")
            sb.appendLine("─────────────────────")
            points.forEachIndexed { idx, (n, e) ->
                sb.appendLine("P${idx + 1}: N=${"%.4f".format(n)}  E=${"%.4f".format(e)}")
            }
            sb.appendLine("─────────────────────")
            sb.appendLine("各边长:")
            // Edge lengths are recomputed here only for listing; they add up to perim.
            for (i in points.indices) {
                val j = (i + 1) % points.size
                val dn = points[j].first - points[i].first
                val de = points[j].second - points[i].second
                val d = sqrt(dn * dn + de * de)
                sb.appendLine("  P${i + 1}→P${j + 1}: ${"%.4f".format(d)} m")
            }
            sb.appendLine("─────────────────────")
            sb.appendLine("周长: ${"%.4f".format(perim)} m")
            sb.appendLine("面积: ${"%.4f".format(area)} m²")
            // 10,000 m² per hectare and 1,000,000 m² per km²; the 100 m² example gives 0.01 ha.
            sb.appendLine("面积: ${"%.6f".format(area / 10000)} 公顷")
            sb.appendLine("面积: ${"%.8f".format(area / 1e6)} km²")
            showResult("周长面积结果", sb.toString())
        } catch (e: Exception) {
            Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    // ─── 结果展示 ──────────────────────────────────────────────────────────

    private fun showResult(title: String, message: String) {
        // Every tool ends here: a plain message dialog with a single close button and no further
        // action.
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", null)
            .show()
    }

    // ─── 坐标转换辅助 ──────────────────────────────────────────────────────

    private fun toDMS(deg: Double): String {
        val total = Math.round(abs(deg) * 360000) // hundredths of a second, rounded before the split
        // Rounding to hundredths of a second before the split keeps seconds below 60. Example:
        // 30.5° becomes 10,980,000 hundredths, so 30 degrees.
        val d = total / 360000
        // Remaining 180,000 hundredths divided by 6,000 per minute gives 30 minutes.
        val m = total % 360000 / 6000
        // The leftover below one minute, in seconds with two decimals; the 30.5° example gives
        // 30°30'0.00".
        val s = total % 6000 / 100.0
        // The sign comes from the original value because the split works on its absolute value, so
        // −0.5° prints as -0°30'0.00".
        val sign = if (deg >= 0) "" else "-"
        return "${sign}%d°%02d'%.2f\"".format(d, m, s)
    }
}
