package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText
import android.widget.Toast
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.fenritor.bluetooth.R
import kotlin.math.sqrt

class ToolsFragment : Fragment() {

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
                    // Counts below 2 are raised to 2; non-integer text throws, and the catch below
                    // shows the input-error toast.
                    val segs = getText(v, R.id.et_segment_count).toInt().coerceAtLeast(2)

                    // Per-segment step. For example, N from 0 to 100 with 4 segments gives dn=25,
                    // so P1 is at N=25.
                    val dn = (n2 - n1) / segs
                    val de = (e2 - e1) / segs
                    val totalLen = sqrt((n2 - n1) * (n2 - n1) + (e2 - e1) * (e2 - e1))
                    val segLen = totalLen / segs

                    val sb = StringBuilder()
                    sb.appendLine("起点(P0): N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}")
                    sb.appendLine("终点(P$segs): N=${"%.4f".format(n2)}  E=${"%.4f".format(e2)}")
                    sb.appendLine("总长度: ${"%.4f".format(totalLen)} m  分${segs}段  每段: ${"%.4f".format(segLen)} m")
                    sb.appendLine("────────────────────")
                    // Only interior points are listed, because P0 and P$segs are printed above.
                    // For example, segs=4 gives P1 to P3.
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
                    val pointIds = listOf(
                        Triple(R.id.et_pt1_n, R.id.et_pt1_e, R.id.et_pt1_h),
                        Triple(R.id.et_pt2_n, R.id.et_pt2_e, R.id.et_pt2_h),
                        Triple(R.id.et_pt3_n, R.id.et_pt3_e, R.id.et_pt3_h),
                        Triple(R.id.et_pt4_n, R.id.et_pt4_e, R.id.et_pt4_h)
                    )
                    for ((nId, eId, hId) in pointIds) {
                        // The safe calls let a missing field count as blank instead of throwing.
                        val n = v.findViewById<EditText>(nId)?.text?.toString()?.toDoubleOrNull()
                        val e = v.findViewById<EditText>(eId)?.text?.toString()?.toDoubleOrNull()
                        val h = v.findViewById<EditText>(hId)?.text?.toString()?.toDoubleOrNull()
                        // A point needs both N and E. A blank or unparsable H is taken as 0.0 and
                        // still enters the height average.
                        if (n != null && e != null) points.add(Triple(n, e, h ?: 0.0))
                    }

                    // Averaging needs at least 2 points. The return leaves only the click handler,
                    // so no result is shown.
                    if (points.size < 2) {
                        Toast.makeText(requireContext(), "请至少输入2个有效点", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    val avgN = points.map { it.first }.average()
                    val avgE = points.map { it.second }.average()
                    val avgH = points.map { it.third }.average()
                    // Divides by the point count, not count-1. For example, N values 10 and 12
                    // give avg 11, mean squared deviation 1, so Mx=1.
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
                    // Branch indices follow the order of items, so reordering one requires
                    // reordering the other.
                    0 -> showForwardCalcDialog()
                    1 -> showGaussProjectionDialog()
                    2 -> showCurveElementDialog()
                    3 -> showLevelingClosureDialog()
                }
            }
            .show()
    }
}
