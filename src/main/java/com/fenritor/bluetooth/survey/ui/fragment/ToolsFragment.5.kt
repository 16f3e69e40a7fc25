package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.tan

/**
 * 工具计算界面
 */
class ToolsFragment : Fragment() {

    // 高斯坐标反算对话框的输入框
    private fun addGaussField(ctx: android.content.Context, layout: LinearLayout, label: String, hint: String): EditText {
        val til = com.google.android.material.textfield.TextInputLayout(ctx).apply {
            this.hint = label
            isHintEnabled = true
        }
        // The layout's hint acts as the floating label, and the field's own hint gives the longer
        // explanation.
        val et = EditText(ctx).apply { this.hint = hint }
        til.addView(et)
        layout.addView(til)
        return et
    }

    // ── 曲线要素计算 ──
    private fun showCurveElementDialog() {
        val ctx = requireContext()
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }
        val etAlpha = addCurveField(ctx, layout, "偏角α(°)", "路线转角(十进制度)")
        val etR = addCurveField(ctx, layout, "半径R(m)", "圆曲线半径")
        val etLs = addCurveField(ctx, layout, "缓和曲线ls(m)", "缓和曲线长度(0=无缓和曲线)")

        val builder = androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("曲线要素计算")

        // The form is wrapped in a ScrollView so it can scroll when it is taller than the dialog.
        val scrollView = android.widget.ScrollView(ctx).apply { addView(layout) }
        builder.setView(scrollView)
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank or non-numeric input becomes 0.0 instead of an error. Only R is
                    // checked, so α = 0 gives all-zero elements.
                    val alpha = etAlpha.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val R = etR.text?.toString()?.toDoubleOrNull() ?: 0.0
                    val ls = etLs.text?.toString()?.toDoubleOrNull() ?: 0.0
                    // The return leaves only this click handler, so nothing is computed and the
                    // dialog still closes.
                    if (R <= 0) { Toast.makeText(ctx, "半径必须大于0", Toast.LENGTH_SHORT).show(); return@setPositiveButton }

                    val aRad = alpha * PI / 180.0
                    val sb = StringBuilder()

                    // Any ls that is zero, negative or unparsable takes the pure circular-curve
                    // branch.
                    if (ls > 0) {
                        // 有缓和曲线
                        val p = ls * ls / (24.0 * R)           // 内移距
                        val q = ls / 2.0 - ls.pow(3.0) / (240.0 * R * R)      // 切线增值
                        val T = (R + p) * tan(aRad / 2.0) + q  // 切线长
                        // With a spiral, the circular arc loses 2β0 = ls/R radians. For example, α
                        // = 30°, R = 500 and ls = 100 give Ly = 261.799 − 100 = 161.799 and L =
                        // 361.799.
                        val Ly = (aRad - 2.0 * ls / (2.0 * R)) * R   // 圆曲线长
                        val L = Ly + 2 * ls                    // 曲线全长
                        val E = (R + p) / cos(aRad / 2.0) - R // 外矢距
                        val D = 2.0 * T - L                   // 切曲差
                        // β0 is ls/(2R) radians converted to degrees, so 100/(2·500) gives 0.1
                        // rad, about 5.7296°.
                        val beta0 = ls / (2.0 * R) * 180.0 / PI
                        // HY coordinates come from series expansions cut off after the ls⁵ term
                        // for x0 and the ls⁴ term for y0.
                        val x0 = ls - ls.pow(3.0) / (40 * R * R) + ls.pow(5.0) / (3456 * R.pow(4.0))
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
                        // For example, α = 90° and R = 100 give T = 100, L = 157.0796, E = 41.4214
                        // and D = 42.9204.
                        val T = R * tan(aRad2 / 2.0)   // 切线长
                        val L = R * aRad2               // 曲线长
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
                    // Exceptions from the calculation or formatting end as a short toast instead
                    // of crashing the fragment.
                    Toast.makeText(ctx, "输入错误: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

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
        // The field is prefilled with 3, which matches the fallback used on invalid input.
        val etCount = EditText(ctx).apply { this.hint = "输入测段数(≥2)" ; setText("3") }
        til.addView(etCount)
        layout.addView(til)

        androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setTitle("水准闭合差 - 测段数")
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                val count = etCount.text?.toString()?.toIntOrNull()?.coerceAtLeast(2) ?: 3
                // The count is raised to at least 2, and blank or non-integer input falls back to
                // 3.
                showLevelingInputDialog(count)
            }
            .setNegativeButton("取消", null)
            .show()
    }

}
