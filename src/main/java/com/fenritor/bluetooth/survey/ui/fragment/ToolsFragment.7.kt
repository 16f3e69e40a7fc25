package com.fenritor.bluetooth.survey.ui.fragment

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

// This excerpt of ToolsFragment holds the dialogs for map correction parameters and for
// perimeter and area calculation, with their input fields and result handling.
// Members it uses that are declared elsewhere in the class:
//   private fun computePerimeterArea(count: Int, fragment: ToolsFragment, ctx: Context, nList: List<EditText>, eList: List<EditText>, di: DialogInterface, i: Int)
//   private fun showResult(title: String, message: String)
//   private fun toDMS(deg: Double): String
class ToolsFragment : Fragment() {

    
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
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 24, 48, 0)
        }

        // 实测坐标（已知点1和点2）
        val tvReal1 = android.widget.TextView(ctx).apply { text = "── 已知点1(实测坐标) ──"; setPadding(0, 0, 0, 4); textSize = 14f }
        layout.addView(tvReal1)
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

        // The eight fields plus headers can exceed the screen height, hence the ScrollView.
        AlertDialog.Builder(ctx)
            .setTitle("底图校正参数")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { _, _ ->
                try {
                    // Blank or unparsable fields silently become 0.0 instead of throwing, so a
                    // missing value yields a result rather than an error.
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
                    val realDist = Math.sqrt(realDN * realDN + realDE * realDE)

                    // 图上两点距离
                    val mapDN = sn2 - sn1
                    val mapDE = se2 - se1
                    val mapDist = Math.sqrt(mapDN * mapDN + mapDE * mapDE)

                    // This guards the division for scale below. A zero real distance is not
                    // rejected and simply gives scale 0.
                    if (mapDist < 1e-10) {
                        android.widget.Toast.makeText(ctx, "图上两点距离不能为0", android.widget.Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }

                    val scale = realDist / mapDist

                    // 真实方位角
                    val realAz = Math.atan2(realDE, realDN)
                    // 图上方位角
                    val mapAz = Math.atan2(mapDE, mapDN)
                    // atan2(ΔE, ΔN) gives an azimuth measured from north toward east, so rotation
                    // is how far the map must turn to match the ground. It is not normalized and
                    // lies in (-360°, 360°). For example, realAz 170° and mapAz -170° give 340°.
                    // With real points (0,0) and (0,10) and map points (0,0) and (5,0), scale is 2
                    // and rotation is 90°.
                    val rotation = (realAz - mapAz) * 180.0 / Math.PI

                    // 计算平移量（用第一个点校正图上原点）
                    // 系数公式：N' = ΔN + s*(N_map*cosθ - E_map*sinθ)
                    //           E' = ΔE + s*(N_map*sinθ + E_map*cosθ)
                    val ΔN = n1 - sn1 * scale * Math.cos(rotation * Math.PI / 180.0) + se1 * scale * Math.sin(rotation * Math.PI / 180.0)
                    // ΔN and ΔE are the shift that makes map point 1 land exactly on real point 1
                    // under the formula above. Because scale and rotation come from the two
                    // difference vectors, map point 2 then lands on real point 2 as well.
                    val ΔE = e1 - sn1 * scale * Math.sin(rotation * Math.PI / 180.0) - se1 * scale * Math.cos(rotation * Math.PI / 180.0)

                    val result = buildString {
                        appendLine("实测点1: N=${"%.4f".format(n1)}  E=${"%.4f".format(e1)}")
                        // trimMargin() strips the leading spaces and '|' from these lines and
                        // drops the blank line left by the final appendLine. The first line has no
                        // margin and is kept as written.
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
                    // Any exception from parsing or formatting ends up here, and its message is
                    // shown as a short toast.
                    android.widget.Toast.makeText(ctx, "输入错误: ${e.message}", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Returns the inner EditText, which is the widget the caller reads. The label goes on the
     * TextInputLayout and the hint on the EditText.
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
            setText(android.text.Editable.Factory.getInstance().newEditable("4"))
        }
        tilCount.addView(etCount)
        layout.addView(tilCount)

        AlertDialog.Builder(ctx)
            .setTitle("周长面积 - 顶点数")
            .setView(layout)
            .setPositiveButton("下一步") { _, _ ->
                val count = etCount.text?.toString()?.toIntOrNull()?.coerceAtLeast(3) ?: 4
                // Non-numeric input falls back to 4, the same as the prefilled value. Any number
                // below 3 is raised to 3, and there is no upper limit.
                showPerimeterAreaInputDialog(count)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun showPerimeterAreaInputDialog(count: Int) {
        val ctx = requireContext()
        val layout = android.widget.LinearLayout(ctx).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setPadding(48, 16, 48, 0)
        }

        val nFields = mutableListOf<EditText>()
        val eFields = mutableListOf<EditText>()

        // Both lists are filled in vertex order, so index i-1 of nFields and eFields always holds
        // vertex i. computePerimeterArea relies on this pairing.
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

        AlertDialog.Builder(ctx)
            .setTitle("周长面积 - 坐标输入(${count}个顶点)")
            .setView(android.widget.ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("计算") { di, i ->
                computePerimeterArea(count, this@ToolsFragment, ctx, nFields, eFields, di, i)
            }
            .setNegativeButton("取消", null)
            .show()
    }

}
