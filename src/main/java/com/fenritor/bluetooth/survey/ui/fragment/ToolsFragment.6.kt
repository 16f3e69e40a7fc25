package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.fenritor.bluetooth.survey.ui.CadStakeoutActivity
import kotlin.math.abs
import kotlin.math.sqrt

class ToolsFragment : Fragment() {

    private fun showLevelingInputDialog(count: Int) {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL; setPadding(48, 16, 48, 0)
        }

        val dhList = mutableListOf<EditText>()
        val distList = mutableListOf<EditText>()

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
            // Index i-1 in dhList and distList belongs to the same segment.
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
                    // A blank or non-numeric field reads as 0.0 rather than failing, so an empty
                    // segment adds nothing.
                    val dhs = dhList.map { it.text?.toString()?.toDoubleOrNull() ?: 0.0 }
                    val dists = distList.map { it.text?.toString()?.toDoubleOrNull() ?: 0.0 }
                    val knownDiff = etKnown.text?.toString()?.toDoubleOrNull() ?: 0.0

                    val measuredSum = dhs.sum()
                    val totalDist = dists.sum()
                    val closure = measuredSum - knownDiff
                    // Tolerances are in mm from the total length in km. For L = 4 km, 12√L gives
                    // 24 mm and 20√L gives 40 mm.
                    val tol12 = sqrt(totalDist) * 12.0
                    val tol20 = sqrt(totalDist) * 20.0

                    // 按距离比例分配闭合差，总距离为零时平均分配
                    val corrections = if (totalDist > 0) {
                        // Each correction has the opposite sign to the closure and is weighted by
                        // segment length, so together they sum to -closure. For closure 0.006 and
                        // L = 1, 2 km, they are -0.002 and -0.004.
                        dists.map { d -> -d * closure / totalDist }
                    } else {
                        // The even split uses count, which equals dists.size because both lists
                        // get one field per segment.
                        dists.map { _ -> -closure / count }
                    }

                    val closureMm = closure * 1000

                    val sb = StringBuilder()
                    sb.appendLine("测段数: $count")
                    sb.appendLine("─────────────────────")
                    sb.appendLine("各测段数据:")
                    dhs.forEachIndexed { i, dh ->
                        sb.appendLine("  第${i + 1}段: h=${"%.4f".format(dh)}m  L=${"%.3f".format(dists[i])}km  改正=${"%.4f".format(corrections[i])}mm")
                    }
                    sb.appendLine("─────────────────────")
                    sb.appendLine("Σh: ${"%.4f".format(measuredSum)} m")
                    sb.appendLine("已知高程差: ${"%.4f".format(knownDiff)} m")
                    sb.appendLine("ΣL: ${"%.3f".format(totalDist)} km")
                    sb.appendLine("─────────────────────")
                    sb.appendLine("闭合差: ${"%.4f".format(closureMm)} mm")
                    sb.appendLine("容许闭合差(12√L): ±${"%.2f".format(tol12)} mm")
                    sb.appendLine("容许闭合差(20√L): ±${"%.2f".format(tol20)} mm")
                    // The tighter 12√L limit is checked first, and both checks use the closure in
                    // mm.
                    sb.appendLine("精度评定: ${if (abs(closureMm) <= tol12) "合格(≤12√L)" else if (abs(closureMm) <= tol20) "合格(≤20√L)" else "超限"}")

                    showResult("水准闭合差结果", sb.toString())
                } catch (e: Exception) {
                    Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showMapCorrectionDialog() {
        // 从布点放样页面进入地图校正
        try {
            // If the activity cannot be started, the catch below opens the parameter dialog
            // instead.
            val intent = Intent(requireContext(), CadStakeoutActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            // 无法打开 CadStakeoutActivity 时改用参数输入对话框
            showMapCorrectionParamDialog()
        }
    }

}
