package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.sqrt

class ToolsFragment : Fragment() {

    private fun showPerimeterAreaInputDialog(ctx: Context) {
        val countInput = EditText(ctx).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            setText("4")
        }
        // The vertex count is clamped to 3..20, and empty or non-numeric input falls back to 4.
        AlertDialog.Builder(ctx)
            .setTitle("面积计算 - 输入顶点数")
            .setView(countInput)
            .setPositiveButton("下一步") { _, _ ->
                val count = countInput.text?.toString()?.toIntOrNull()?.coerceIn(3, 20) ?: 4
                val container = LinearLayout(ctx).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(32, 16, 32, 16)
                }
                // Both lists stay index-aligned with the vertex order, and point i reads entry i
                // from each.
                val nList = mutableListOf<EditText>()
                val eList = mutableListOf<EditText>()
                for (i in 0 until count) {
                    container.addView(TextView(ctx).apply { text = "P${i + 1}" })
                    val nEdit = EditText(ctx).apply {
                        inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                                android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or
                                android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
                        hint = "北坐标 N"
                        setText("0")
                    }
                    nList.add(nEdit)
                    container.addView(nEdit)
                    val eEdit = EditText(ctx).apply {
                        inputType = android.text.InputType.TYPE_CLASS_NUMBER or
                                android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL or
                                android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
                        hint = "东坐标 E"
                        setText("0")
                    }
                    eList.add(eEdit)
                    container.addView(eEdit)
                }
                AlertDialog.Builder(ctx)
                    .setTitle("输入各点坐标")
                    .setView(container)
                    .setPositiveButton("计算") { _, _ ->
                        try {
                            val points = (0 until count).map { i ->
                                val n = nList[i].text?.toString()?.toDoubleOrNull() ?: 0.0
                                // A blank or unparsable field becomes 0.0 instead of throwing, so
                                // a bad entry puts the point on an axis.
                                val e = eList[i].text?.toString()?.toDoubleOrNull() ?: 0.0
                                n to e
                            }
                            // 周长
                            var perim = 0.0
                            for (i in points.indices) {
                                // Wrapping to index 0 adds the closing edge from the last vertex
                                // back to the first, so an n-gon has n edges.
                                val j = (i + 1) % points.size
                                val dn = points[j].first - points[i].first
                                val de = points[j].second - points[i].second
                                // N and E are treated as plane coordinates in one unit, and the
                                // edge lengths are reported as metres.
                                perim += sqrt(dn * dn + de * de)
                            }
                            // 鞋带公式
                            var areaSum = 0.0
                            for (i in points.indices) {
                                val j = (i + 1) % points.size
                                areaSum += points[i].first * points[j].second -
                                           points[j].first * points[i].second
                            }
                            // The shoelace sum is twice the signed area, and its sign depends on
                            // vertex order, so abs makes clockwise and counter-clockwise input
                            // give the same result. For example, the points (0,0), (0,10),
                            // (10,10), (10,0) sum to -200, giving an area of 100.
                            val area = abs(areaSum) / 2.0
                            val sb = StringBuilder()
                            sb.appendLine("顶点数: $count")
                            sb.appendLine("─────────────────────")
                            points.forEachIndexed { idx, (n, e) ->
                                sb.appendLine("P${idx + 1}: N=${"%.4f".format(n)}  E=${"%.4f".format(e)}")
                            }
                            sb.appendLine("─────────────────────")
                            sb.appendLine("各边长:")
                            for (i in points.indices) {
                                val j = (i + 1) % points.size
                                val dn = points[j].first - points[i].first
                                val de = points[j].second - points[i].second
                                val d = sqrt(dn * dn + de * de)
                                sb.appendLine("  P${i + 1}→P${if (j == 0) count else j + 1}: ${"%.4f".format(d)} m")
                            }
                            sb.appendLine("─────────────────────")
                            sb.appendLine("周长: ${"%.4f".format(perim)} m")
                            sb.appendLine("面积: ${"%.4f".format(area)} m²")
                            // One hectare is 10,000 m² and one km² is 1e6 m², so 100 m² shows as
                            // 0.010000 ha.
                            sb.appendLine("面积: ${"%.6f".format(area / 10000)} 公顷")
                            sb.appendLine("面积: ${"%.8f".format(area / 1e6)} km²")
                            showResult("周长面积结果", sb.toString())
                        } catch (e: Exception) {
                            Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
                    .setNegativeButton("取消", null)
                    .show()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    // ─── 结果展示 ──────────────────────────────────────────────────────────

    private fun showResult(title: String, message: String) {
        // requireContext throws if the fragment is no longer attached.
        AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("确定", null)
            .show()
    }

    // ─── 坐标转换辅助 ──────────────────────────────────────────────────────

    private fun toDMS(deg: Double): String {
        // The degrees, minutes and seconds are split from the absolute value and the sign is added
        // back once. For example, 12.5125 becomes 12°30'45.00" and -12.5125 becomes -12°30'45.00".
        val d = floor(abs(deg)).toInt()
        val m = floor((abs(deg) - d) * 60).toInt()
        val s = ((abs(deg) - d) * 3600 - m * 60)
        val sign = if (deg >= 0) "" else "-"
        return "${sign}%d°%02d'%.2f\"".format(d, m, s)
    }
}
