package com.fenritor.bluetooth.survey.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.fenritor.bluetooth.R

// This excerpt is one part of the ToolsFragment class. It holds the dialogs for the
// survey calculations: point-to-line distance, eccentric point, deflection angle,
// rotation, forward intersection and equal-angle division. The members it uses but
// does not declare, which sit in other parts of the class, are:
//   private fun getText(view: View, id: Int): Double
//   private fun showResult(title: String, message: String)
//   private fun toDMS(deg: Double): String
class ToolsFragment : Fragment() {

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
                    // The squared length is compared, so A and B closer than about 1e-5 m are
                    // treated as the same point. Returning from the lambda only skips the result;
                    // the builder's button has already closed the dialog.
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
                    // With N as the first axis and E as the second, a positive cross product puts
                    // P to the right of A→B. For the worked example it is 10*3 − 0*5 = 30, so
                    // "右侧". A point exactly on the line gives 0 and is reported as "左侧".
                    val side = if (cross > 0) "右侧" else "左侧"

                    // trimMargin strips everything up to and including each leading "|" before
                    // format() fills the placeholders, so the margin marks never reach the
                    // formatted text.
                    val result = """
                        |直线端点A: N=%.4f  E=%.4f
                        |直线端点B: N=%.4f  E=%.4f
                        |待求点P:   N=%.4f  E=%.4f
                        |────────────────────────
                        |垂距(d):     %.4f m (%s)
                        |沿线里程(L): %.4f m
                        |投影点:      N=%.4f  E=%.4f""".trimMargin()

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
                    // Azimuth runs clockwise from north, so north takes the cosine and east the
                    // sine. Example: 90° and 10 m give ΔN ≈ 0 and ΔE = 10.
                    val dN = offsetDist * kotlin.math.cos(azRad)
                    val dE = offsetDist * kotlin.math.sin(azRad)
                    val pN = stN + dN
                    val pE = stE + dE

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

                    var angle = az2 - az1
                    // 规范化到 -180 ~ 180
                    while (angle > 180) angle -= 360
                    // The loops accept any multiple of 360. The result lies in −180..180, and
                    // exactly 180 or −180 is kept as entered.
                    while (angle < -180) angle += 360

                    // Both values lie in 0..360 and add up to 360 unless angle is 0. Example: α1 =
                    // 30°, α2 = 350° gives angle −40, left 320, right 40.
                    val leftDeflect = if (angle >= 0) angle else 360 + angle
                    val rightDeflect = if (angle <= 0) -angle else 360 - angle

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
                    val angle = getText(v, R.id.et_rotation_angle)

                    val rad = Math.PI * angle / 180.0
                    // 相对于旋转中心的坐标
                    val dn = pN - cN
                    val de = pE - cE
                    // 旋转
                    val rotN = dn * kotlin.math.cos(rad) - de * kotlin.math.sin(rad)
                    val rotE = dn * kotlin.math.sin(rad) + de * kotlin.math.cos(rad)
                    // 加回中心
                    val newN = cN + rotN
                    val newE = cE + rotE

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
                    val nA = getText(v, R.id.et_line1_a_n)
                    val eA = getText(v, R.id.et_line1_a_e)
                    val nB = getText(v, R.id.et_line2_b_n)
                    val eB = getText(v, R.id.et_line2_b_e)
                    val az1 = getText(v, R.id.et_line1_azimuth)  // A点方位角
                    val az2 = getText(v, R.id.et_line2_azimuth)  // B点方位角

                    val a1Rad = az1 * Math.PI / 180.0
                    val a2Rad = Math.PI * az2 / 180.0

                    // 两条直线: P = A + t*(sin(a1), cos(a1))
                    //          P = B + s*(sin(a2), cos(a2))
                    // 解方程求 t, s
                    val sinA1 = kotlin.math.sin(a1Rad)
                    val cosA1 = kotlin.math.cos(a1Rad)
                    val sinA2 = kotlin.math.sin(a2Rad)
                    val cosA2 = kotlin.math.cos(a2Rad)

                    // det equals sin(α1 − α2). It is near zero when the azimuths are equal or
                    // differ by 180°, i.e. the two rays are parallel.
                    val det = sinA1 * cosA2 - cosA1 * sinA2
                    if (kotlin.math.abs(det) < 1e-10) {
                        Toast.makeText(requireContext(), "两线平行或重合，无交点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    val dN = nB - nA
                    val dE = eB - eA
                    // Solves A + t·(sinα1, cosα1) = B + s·(sinα2, cosα2) in (E, N) by Cramer's
                    // rule; only t is needed. Example: A(0,0) at 45°, B(N=0, E=10) at 315° gives
                    // det = 1, t ≈ 7.071 and P(5, 5).
                    val t = (dE * cosA2 - dN * sinA2) / det

                    val intN = nA + t * cosA1
                    val intE = eA + t * sinA1

                    // 计算到A和B的距离
                    val distA = kotlin.math.sqrt((intN - nA) * (intN - nA) + (intE - eA) * (intE - eA))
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
                    // The count is truncated to an integer and forced to at least 2, so 0, 1 or
                    // negative input still divides the angle in two.
                    val n = getText(v, R.id.et_divide_count).toInt().coerceAtLeast(2)

                    // 计算两个方向线的方位角
                    var az1 = kotlin.math.atan2(dir1E - vE, dir1N - vN) * 180 / Math.PI
                    var az2 = kotlin.math.atan2(dir2E - vE, dir2N - vN) * 180 / Math.PI
                    if (az1 < 0) az1 += 360
                    if (az2 < 0) az2 += 360

                    // 始终从az1顺时针旋转到az2
                    var angle = az2 - az1
                    if (angle < 0) angle += 360
                    // 如果角度大于180°，反向等分
                    if (angle > 180) {
                        // 翻转：起点变az2，再顺时针(360-angle)
                        val temp = az1
                        az1 = az2
                        az2 = temp
                        angle = 360 - angle
                    }
                    val total = angle / n
                    val result = StringBuilder()
                    result.appendLine("顶点(V): N=%.4f  E=%.4f".format(vN, vE))
                    result.appendLine("起始方位: %.4f° (%s)".format(az1, toDMS(az1)))
                    result.appendLine("终止方位: %.4f° (%s)".format(az2, toDMS(az2)))
                    result.appendLine("等分数: $n  每份: %.4f°".format(total))
                    result.appendLine("─────────────────")
                    // Only the n − 1 inner division lines are listed; the two bounding directions
                    // are printed above.
                    for (i in 1 until n) {
                        // az is not wrapped back below 360. Example: 350° to 10° in two parts
                        // lists 360°.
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

}
