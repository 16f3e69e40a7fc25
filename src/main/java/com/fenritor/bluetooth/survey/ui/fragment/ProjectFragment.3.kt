package com.fenritor.bluetooth.survey.ui.fragment

import android.content.Context
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.fenritor.bluetooth.survey.model.HorizontalCurve
import com.fenritor.bluetooth.survey.model.RoadData
import com.fenritor.bluetooth.survey.model.StakeoutLine
import com.fenritor.bluetooth.survey.model.VerticalCurve
import kotlinx.coroutines.launch
import kotlin.math.atan2
import kotlin.math.sqrt

class ProjectFragment : Fragment() {

    // ── 线路增删改 ──────────────────────────────────────────

    private fun showSelectTwoPointsDialog(prefill: StakeoutLine) {
        val ctx = requireContext()
        // The context and project are read before launching, so the coroutine uses the values from
        // when the call was made. It is cancelled if the view is destroyed.
        val project = getCurrentProject()
        viewLifecycleOwner.lifecycleScope.launch {
            runSelectTwoPointsDialog(ctx, this@ProjectFragment, prefill, project)
        }
    }


    fun saveLine(name: String, sn: Double, se: Double, sh: Double, en: Double, ee: Double, eh: Double, existingId: Long) {
        val ctx = requireContext()
        val project = getCurrentProject()
        viewLifecycleOwner.lifecycleScope.launch {
            runSaveLine(existingId, project, name, sn, se, en, ee, sh, eh, ctx, this@ProjectFragment)
        }
    }

    fun showLineDetail(line: StakeoutLine) {
        val ctx = requireContext()
        val len = lineLength(line)
        val az = lineAzimuth(line)
        val info = """
            名称：${line.name}
            起点：N=${"%.4f".format(line.startNorth)}  E=${"%.4f".format(line.startEast)}  H=${"%.3f".format(line.startElevation)}
            终点：N=${"%.4f".format(line.endNorth)}  E=${"%.4f".format(line.endEast)}  H=${"%.3f".format(line.endElevation)}
            长度：${"%.3f".format(len)}m
            方位角：${"%.2f".format(az)}°
        """.trimIndent()
        AlertDialog.Builder(ctx)
            .setTitle("线段详情")
            .setMessage(info)
            .setPositiveButton("编辑") { _, _ -> showAddLineDialogWithCoords(line) }
            .setNeutralButton("删除") { _, _ ->
                AlertDialog.Builder(ctx).setTitle("确认删除")
                    .setMessage("确定删除线段 '${line.name}'？")
                    .setPositiveButton("删除") { _, _ ->
                        viewLifecycleOwner.lifecycleScope.launch {
                            runLineDelete(ctx, this@ProjectFragment, line)
                        }
                    }
                    .setNegativeButton("取消", null).show()
            }
            .setNegativeButton("关闭", null).show()
    }

    /**
     * This is the plan (horizontal) distance only; the elevation difference is ignored.
     */
    fun lineLength(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        return sqrt(dn * dn + de * de)
    }

    fun lineAzimuth(line: StakeoutLine): Double {
        val dn = line.endNorth - line.startNorth
        val de = line.endEast - line.startEast
        // atan2 takes the east offset first, so 0° is north and angles run clockwise. For example
        // dn=0, de=10 gives 90°, and dn=-10, de=0 gives 180°.
        var az = Math.toDegrees(atan2(de, dn))
        // atan2 returns values in (-180°, 180°], so negatives are shifted to keep the result in
        // [0, 360). A zero-length line gives 0°.
        if (az < 0) az += 360.0
        return az
    }

    // ── 道路数据编辑 ────────────────────────────────────────

    private fun showRoadEditDialog() {
        val ctx = requireContext()
        val project = getCurrentProject()
        viewLifecycleOwner.lifecycleScope.launch {
            runRoadEditDialog(ctx, this@ProjectFragment, project)
        }
    }


    // ── 添加道路对话框 ──────────────────────────────────────

    fun showAddRoadDialog() {
        val ctx = requireContext()
        val dp = resources.displayMetrics.density
        val padding = (16 * dp).toInt()
        val etName = EditText(ctx).apply { hint = "道路名称" }
        val etChainage = EditText(ctx).apply { hint = "起始桩号(如：0.0 表示K0+000)"; inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL }
        val tvHCurves = TextView(ctx).apply { text = "平曲线数据（每行一个: 半径,缓和曲线长,曲线长,方位角,左偏0/右偏1）"; setPadding(0, padding, 0, 0) }
        val etHCurves = EditText(ctx).apply { hint = "如: 500,80,200,45.0,0\n2000,0,150,90.0,1"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3 }
        val tvVCurves = TextView(ctx).apply { text = "竖曲线数据（每行一个: 桩号,高程,半径,前坡%,后坡%）"; setPadding(0, padding / 2, 0, 0) }
        val etVCurves = EditText(ctx).apply { hint = "如: 200,25.5,5000,2.0,-1.5\n500,30.0,8000,-1.5,3.0"; inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE; minLines = 3 }
        val layout = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; setPadding(padding, padding, padding, 0); addView(etName); addView(etChainage); addView(tvHCurves); addView(etHCurves); addView(tvVCurves); addView(etVCurves) }
        AlertDialog.Builder(ctx).setTitle("添加道路").setView(ScrollView(ctx).apply { addView(layout) })
            .setPositiveButton("保存") { _, _ ->
                val name = etName.text.toString().trim().ifEmpty { "道路_${System.currentTimeMillis() % 10000}" }
                // A blank or invalid start chainage defaults to 0.0, which is K0+000.
                val startChainage = etChainage.text.toString().toDoubleOrNull() ?: 0.0
                val hCurves = parseHorizontalCurves(etHCurves.text.toString())
                val vCurves = parseVerticalCurves(etVCurves.text.toString())
                val road = RoadData(0, getCurrentProject(), name, startChainage, hCurves, vCurves)
                viewLifecycleOwner.lifecycleScope.launch {
                    runAddRoad(ctx, name, hCurves, vCurves, this@ProjectFragment, road)
                }
            }.setNegativeButton("取消", null).show()
    }

    private fun parseHorizontalCurves(text: String): List<HorizontalCurve> {
        val result = mutableListOf<HorizontalCurve>()
        // The index i counts every non-blank line, including ones dropped below. A skipped line
        // still uses up a number, so names can jump, as in HC1 then HC3.
        text.trim().lines().filter { it.isNotBlank() }.forEachIndexed { i, line ->
            val parts = line.split(",").map { it.trim() }
            // Lines with fewer than five fields are dropped without notice. Fields past the fifth
            // are ignored, and any field that won't parse becomes 0.0.
            if (parts.size >= 5) result.add(HorizontalCurve(
                roadId = i.toLong(), name = "HC${i + 1}",
                direction = parts[3].toDoubleOrNull() ?: 0.0,
                radius = parts[0].toDoubleOrNull() ?: 0.0,
                spiralInLength = parts[1].toDoubleOrNull() ?: 0.0,
                curveLength = parts[2].toDoubleOrNull() ?: 0.0,
                isLeft = parts[4].toIntOrNull() == 0
            ))
        }
        return result
    }

    private fun parseVerticalCurves(text: String): List<VerticalCurve> {
        val result = mutableListOf<VerticalCurve>()
        text.trim().lines().filter { it.isNotBlank() }.forEach { line ->
            val parts = line.split(",").map { it.trim() }
            // Grades are stored as typed, so 2.0 in the input is kept as 2.0.
            if (parts.size >= 5) result.add(VerticalCurve(
                stationStart = parts[0].toDoubleOrNull() ?: 0.0,
                elevation = parts[1].toDoubleOrNull() ?: 0.0,
                radius = parts[2].toDoubleOrNull() ?: 0.0,
                prevGrade = parts[3].toDoubleOrNull() ?: 0.0,
                nextGrade = parts[4].toDoubleOrNull() ?: 0.0
            ))
        }
        return result
    }

}
